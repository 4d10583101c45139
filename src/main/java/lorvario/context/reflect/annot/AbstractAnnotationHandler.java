/*
 * Gives annotation handlers access to the context's platform APIs and a place to register
 * programs. Each getter fetches its API from the context on first call and caches it, so
 * setContext must run before any getter. AbstractAnnotationManager.addHandler sets the manager
 * field before it calls registerPrograms, so implementations can use the manager there.
 */
package lorvario.context.reflect.annot;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.layout.LayoutApi;
import lorvario.common.api.local.LocalApi;
import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.preferences.PreferencesApi;
import lorvario.common.api.system.SystemApi;
import lorvario.common.api.time.model.TimeTaskManager;
import lorvario.common.api.view.ViewApi;
import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.StringHelper;
import lorvario.util.text.TextParser;

/**
 * Base class of custom annotation handler.
 */
public abstract class AbstractAnnotationHandler<T extends AbstractAnnotationManager<?>> extends GenericBean implements IContextAware {
    /**
     * Cached API references, each filled by its getter on first use. A null result from the
     * context is not cached, so the lookup repeats on the next call.
     */
    LayoutApi layoutApi;
    LocalApi localApi;
    /**
     * Annotation manager this handler is registered with.
     */
    public T manager;
    PoolApi poolApi;
    PreferencesApi preferencesApi;
    SystemApi systemApi;
    TimeTaskManager timeTaskManager;
    ViewApi viewApi;
    InfoApi infoApi;

    public SystemApi getSystemApi() {
        if (systemApi == null) {
            systemApi = context.getBean(SystemApi.class);
        }
        return systemApi;
    }

    public PreferencesApi getPreferencesApi() {
        if (preferencesApi == null) {
            preferencesApi = context.getBean(PreferencesApi.class);
        }
        return preferencesApi;
    }

    public LocalApi getLocalApi() {
        if (localApi == null) {
            localApi = context.getBean(LocalApi.class);
        }
        return localApi;
    }

    public PoolApi getPoolApi() {
        if (poolApi == null) {
            poolApi = context.getBean(PoolApi.class);
        }
        return poolApi;
    }

    public InfoApi getInfoApi() {
        if (infoApi == null) {
            infoApi = context.getBean(InfoApi.class);
        }
        return infoApi;
    }

    public ViewApi getViewApi() {
        if (viewApi == null) {
            viewApi = context.getBean(ViewApi.class);
        }
        return viewApi;
    }

    public LayoutApi getLayoutApi() {
        if (layoutApi == null) {
            layoutApi = context.getBean(LayoutApi.class);
        }
        return layoutApi;
    }

    /**
     * Not cached: each call asks the context again for the parser registered for the given class.
     */
    protected TextParser getValueParser(Class<?> clazz) {
        return context.getValueParser(clazz);
    }

    /**
     * Registers programs; called when the handler is added to its manager.
     */
    public abstract void registerPrograms();

    public boolean isEmpty(String value) {
        return StringHelper.isEmpty(value);
    }

    /**
     * Only stores the context; the APIs are fetched later by the getters.
     * ReflectionAnnotationHandler extends this to look up its manager and add itself to it.
     */
    @Override
    public void setContext(IContext context) {
        this.context = context;
    }
}
