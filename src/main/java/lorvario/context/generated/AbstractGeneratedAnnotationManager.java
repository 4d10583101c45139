/*
 * Dispatches annotation processing for generated code: subclasses register classes with integer
 * ids, and a single shared program looks up each processed object's class in classIdMap and, when
 * an id is found, hands the object and id to the subclass's process. It also gives generated code
 * helpers that fetch beans, context values, pools and info through the inherited context, either
 * at once or through lazy proxies. The binding helpers attach HolderListeners to model holders and
 * keep one listener per Bindable in holderBindings, so that unbinding can remove the same
 * listener. The layout and preferences APIs are fetched on first use and cached in fields.
 */
package lorvario.context.generated;

import com.badlogic.gdx.utils.ObjectMap;

import java.io.FileNotFoundException;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.info.model.InfoSet;
import lorvario.common.api.layout.LayoutApi;
import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.preferences.PreferencesApi;
import lorvario.context.LazyProxy;
import lorvario.context.reflect.annot.AbstractAnnotationManager;
import lorvario.context.reflect.annot.AbstractAnnotationProgram;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.map.ClassMap;
import lorvario.util.lang.registry.impl.PooledRegistry;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;

/**
 * Base class for generated annotation managers
 *
 */
public abstract class AbstractGeneratedAnnotationManager extends AbstractAnnotationManager {

    /**
     * findId returns this value when a class has no registered id, so an object whose class was
     * registered with -1 is skipped just like an unregistered one.
     */
    public static final int VOID_ID = -1;

    /**
     * Stays null until the first createLayout call and is reused after that.
     */
    LayoutApi layoutApi;

    /**
     * Stays null until the first getPreferences call and is reused after that.
     */
    PreferencesApi preferencesApi;

    final ClassMap classIdMap = new ClassMap();
    public final ObjectMap<Bindable, HolderListener> holderBindings = new ObjectMap<Bindable, HolderListener>();

    protected void register(Class c, int id) {
        classIdMap.register(c, id);
    }

    protected int getId(Class c) {
        return classIdMap.getId(c);
    }

    protected abstract void process(Object object, int id);

    /**
     * getProgram returns this same instance for every class, so the filtering happens per object
     * inside process and not per class.
     */
    final AbstractAnnotationProgram program = new AbstractAnnotationProgram() {

        @Override
        public void process(Object object) throws Exception {
            Class cls = object.getClass();
            // Objects whose class has no id get VOID_ID and are skipped without any report.
            int id = classIdMap.findId(cls, VOID_ID);
            if (id != VOID_ID) {
                AbstractGeneratedAnnotationManager.this.process(object, id);
            }
        }

        @Override
        public String toString() {
            return AbstractGeneratedAnnotationManager.this.getSimpleName() + ":program";
        }
    };

    @Override
    public AbstractAnnotationProgram getProgram(Class cls) {
        return program;
    }

    /**
     * Looks up the PoolApi bean on every call; nothing is cached here.
     */
    protected <X> Pool<X> getPool(Class cls) {
        return context.getBean(PoolApi.class).getPool(cls);
    }

    public <X> PooledRegistry<X> getPooledRegistry(Class<X> cls) {
        // A new registry is built on each call and only its pool is set; the raw type makes the
        // return unchecked.
        PooledRegistry pr = new PooledRegistry();
        pr.pool = getPool(cls);
        return pr;
    }

    @SuppressWarnings("unchecked")
    protected <X> X getValue(Class cls, String path) {
        return (X) context.getValue(cls, path);
    }

    public <X> X getBean(Class<X> cls) {
        return context.getBean(cls);
    }

    /**
     * Defers the getBean call until the proxy calls create, instead of fetching the bean when the
     * proxy is built.
     */
    protected <X> LazyProxy<X> createBeanProxy(final Class<X> type) {
        return new LazyProxy.Adapter<X>() {

            @Override
            protected X create() {
                return getBean(type);
            }
        };
    }

    /**
     * Resolves valuePath through getValue only when the proxy calls create.
     */
    protected <X> LazyProxy<X> createValueProxy(final Class<X> type, final String valuePath) {
        return new LazyProxy.Adapter<X>() {

            @Override
            protected X create() {
                return getValue(type, valuePath);
            }
        };
    }

    /**
     * Returns the loaded info, or null after any failure. Example: optional=true with a missing
     * file returns null quietly; optional=false with the same file reports through handle, and if
     * handle returns, null comes back.
     */
    @SuppressWarnings("unchecked")
    protected <X> X loadInfo(Class<X> cls, String path, boolean optional) {
        InfoApi infoApi = getBean(InfoApi.class);
        X info = null;
        try {
            info = infoApi.loadInfo(cls, path);
        } catch (Exception e) {
            if (optional) {
                // Only a FileNotFoundException found by findCause lets an optional load end
                // quietly; any other exception still reaches handle, even when optional is true.
                FileNotFoundException fnf = LangHelper.findCause(FileNotFoundException.class, e);
                if (fnf != null) {
                    // skip optional
                    return null;
                }
            }
            handle(e, "loadInfo(%s, %s, %s) failed", cls.getName(), path, optional);
        }
        return info;
    }

    /**
     * Sets name and optional on the InfoSet bean returned by the context and loads nothing itself.
     */
    protected <X extends AbstractIdEntity> InfoSet<X> getInfoSet(String path, boolean optional) {
        InfoSet<X> set = getBean(InfoSet.class);
        set.name = path;
        set.optional = optional;
        return set;
    }

    protected <X> LazyProxy<X> createInfoProxy(final Class<?> type, final String path, final boolean optional) {
        return new LazyProxy.Adapter<X>() {

            @SuppressWarnings("unchecked")
            @Override
            protected X create() {
                return (X) loadInfo(type, path, optional);
            }
        };
    }

    public static boolean isEmpty(String s) {
        return StringHelper.isEmpty(s);
    }

    public void createLayout(Object object, String layoutName) {
        // The context must already be usable when the first call arrives, because the API is
        // fetched from it here.
        if (layoutApi == null) {
            layoutApi = getBean(LayoutApi.class);
        }
        layoutApi.createLayout(object, layoutName);
    }

    public <X extends AbstractPrefs> X getPreferences(Class<X> cls, String group) {
        if (preferencesApi == null) {
            preferencesApi = getBean(PreferencesApi.class);
        }

        return preferencesApi.get(cls, group);
    }

    public void addListener(Bindable bindable, HolderListener listener) {
        bindable.getModelHolder().addListener(listener);
    }

    /**
     * One listener reports both directions: a non-null new model means bind with that model, and a
     * null new model means unbind with the previous one. Example: setting model A and then null
     * calls onBindUnbind(obj, typeId, A, true) and then onBindUnbind(obj, typeId, A, false).
     */
    public void addBindListener(final Bindable obj, final int typeId) {
        HolderListener bindListener = new HolderListener.Adapter() {

            @Override
            public void afterSet(HolderView source, Object newModelObject, Object oldModelObject) {
                boolean bind = newModelObject != null;
                Object modelObject = bind ? newModelObject : oldModelObject;
                onBindUnbind(obj, typeId, modelObject, bind);

            }
        };

        obj.getModelHolder().addListener(bindListener);
    }

    protected abstract void onBindUnbind(Bindable obj, int typeId, Object modelObject, boolean bind);

    public abstract Object getTransformedValue(Object value, int transformId);

    public boolean getBoolean(HolderView<Boolean> holder) {
        Boolean b = holder.get();
        // A holder that holds null counts as false.
        if (b == null) {
            return false;
        }
        return b;
    }

    public boolean getBoolean(MBooleanHolder v) {
        return v.getBoolean();
    }

    public boolean getBoolean(Holder<String> v) {
        return StringHelper.isEmpty(v.get()) == false;
    }

    public boolean getBoolean(MFloatHolder v) {
        // Both 0 and NaN count as false, and every other value counts as true, including negatives
        // and infinity. Example: -1.5f gives true, while Float.NaN gives false.
        float fv = v.getFloat();
        return fv != 0 && Float.isNaN(fv) == false;
    }

    public boolean getBoolean(CharSequence s) {
        return StringHelper.isEmpty(s) == false;
    }

    /**
     * Binds to v directly, or unbinds with unbindSafe and ignores v; no listener is kept.
     */
    public <M, V extends Bindable<M>, X extends M> void bindBindable(X v, V bindable, boolean bind) {
        if (bind) {
            bindable.bind(v);
        } else {
            bindable.unbindSafe();
        }
    }

    public <M, V extends Bindable<M>, X extends M> void bindBindable(HolderView<X> holder, V bindable, boolean bind) {
        if (bind) {
            // Tracks every later holder value, binding on non-null and unbinding on null.
            HolderListener<X> listener = new HolderListener.Adapter<X>() {

                @Override
                public void afterSet(HolderView<X> holder, X newModelObject, X oldModelObject) {
                    if (newModelObject != null) {
                        bindable.bind(newModelObject);
                    } else {
                        bindable.unbindSafe();
                    }
                }
            };
            holder.addListener(listener, true);
            // Kept per bindable, so the unbind call can look up this exact listener by the same
            // bindable.
            holderBindings.put(bindable, listener);
        } else {
            // The bindable is unbound before its listener is detached. ObjectMap.remove returns
            // null for a bindable that has no stored listener, and that null is passed on to
            // removeListener.
            bindable.unbindSafe();
            holder.removeListener(holderBindings.remove(bindable));
        }
    }
}
