/*
 * Attaches to one model at a time and moves the state through BINDING to BOUND, then through
 * UNBINDING back to UNBOUND. Along the way it calls the onBind, onUnbind and afterUnbind hooks for
 * subclasses. Models that are Lockable stay locked, with this object as owner, while bound. The
 * model is also published through a holder, which is set after onBind and cleared before onUnbind,
 * so holder listeners see the model only after the hooks have set it up.
 */
package lorvario.util.lang;

public class BindableImpl<M> extends GenericBean implements Bindable<M> {

    protected transient M model;

    private final transient Holder<M> modelHolder = new Holder.Impl<M>();

    private transient BindableState state = BindableState.UNBOUND;

    @Override
    public M getModel() {
        return model;
    }

    void lock(M model, boolean lock) {
        if (model instanceof Lockable) {
            Lock modelLock = ((Lockable) model).getLock();
            if (lock) {
                modelLock.lock(this);
            } else {
                modelLock.unlock(this);
            }
        }
    }

    @Override
    public final void bind(M m) {
        log.debugMethodBegin();
        // A null model is rejected; bindSafe treats null as an unbind instead.
        validate(m != null);
        // Binding again first unbinds the old model, running its hooks and releasing its lock.
        if (isBound()) {
            unbind();
        }
        state = BindableState.BINDING;

        lock(m, true);
        // From here on isBound reports true, before onBind runs and before the state becomes
        // BOUND.
        this.model = m;

        onBind(m);

        modelHolder.set(m);

        state = BindableState.BOUND;

        log.debugMethodEnd();
    }

    public final void bindSafe(M m) {
        if (m == null) {
            unbindSafe();
        } else {
            bind(m);
        }
    }

    @Override
    public final void unbind() {
        log.debugMethodBegin();
        // Only a fully bound object unbinds; a call during BINDING or during a nested unbind does
        // nothing.
        if (state == BindableState.BOUND) {
            state = BindableState.UNBINDING;
            modelHolder.set(null);
            onUnbind(model);
            lock(model, false);
            this.model = null;
            afterUnbind();
            state = BindableState.UNBOUND;
        }
        log.debugMethodEnd();
    }

    /**
     * Checks the model field rather than the state, so it is also true while the bind hooks run.
     */
    public boolean isBound() {
        return model != null;
    }

    /**
     * The bound model serves as the id; it is null when unbound.
     */
    @Override
    public M getId() {
        return model;
    }

    public void validateBound() {
        if (!isBound()) {
            throw new IllegalStateException("Not bound: " + this);
        }
    }

    public static <M> void bindAll(M model, Bindable<M>... bindables) {
        for (Bindable<M> b : bindables) {
            b.bind(model);
        }
    }

    public static void unbindAll(Bindable<?>... bindables) {
        if (bindables != null) {
            for (Bindable<?> b : bindables) {
                b.unbindSafe();
            }
        }
    }

    protected void onBind(M m) {
    }

    protected void onUnbind(M m) {
    }

    @Override
    public HolderView<M> getModelHolder() {
        return modelHolder;
    }

    @Override
    public void unbindSafe() {
        if (isBound() && !isUnbinding()) {
            unbind();
        }
    }

    public boolean isBinding() {
        return state == BindableState.BINDING;
    }

    public boolean isUnbinding() {
        return state == BindableState.UNBINDING;
    }

    @Override
    public BindableState getState() {
        return state;
    }

    protected void afterUnbind() {
    }

    /**
     * Rebinds the current model; when unbound, this passes null to bind, which rejects it.
     */
    public void rebind() {
        M m = model;
        unbindSafe();
        bind(m);
    }

    @Override
    public void destroy() {
        unbindSafe();
        super.destroy();
    }
}
