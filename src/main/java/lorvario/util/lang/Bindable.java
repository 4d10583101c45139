/*
 * Contract for objects attached to one model at a time, with bind, unbind and state queries; the
 * model also serves as the id.
 */
package lorvario.util.lang;

public interface Bindable<M> extends IdAware<M> {

    void bind(M model);

    void unbind();

    void unbindSafe();

    HolderView<M> getModelHolder();

    BindableState getState();

    boolean isBound();

    boolean isBinding();

    boolean isUnbinding();

    M getModel();

}
