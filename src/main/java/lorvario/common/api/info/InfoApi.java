/*
 * Resolves info beans by resource name and memoizes them. loadInfo checks its cache, then fills a
 * per-thread LoadInfoEvent and fires loadInfoBegin, so listeners may rewrite the resource. It then
 * asks each registered loader in turn until one returns non-null, fires loadInfoEnd and caches the
 * result. The default loader, registered by init, prefixes "info/" and delegates to the static
 * beanFactory, which loadData also reads raw bytes from. The caching proxies sit in front of
 * loadInfo and map short names to full resource names.
 */
package lorvario.common.api.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.info.model.InfoSet;
import lorvario.common.api.time.model.TimeLog;
import lorvario.util.io.DataSerializer;
import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.BeanFactory;
import lorvario.util.lang.Callable;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.ThreadLocalFactory;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.impl.RegistryImpl;

/**
 * Loads info beans by resource name through the registered loaders
 * and caches them by resource.
 */
public class InfoApi extends AbstractApi {

    public static final String RESOURCE_PREFIX = "info/";

    /**
     * Shared by every instance and called directly by the default loader and loadData, so it must
     * be assigned before either runs.
     */
    public static BeanFactory beanFactory;

    /**
     * One reusable event per thread, so a load allocates no payload; it is reset after
     * loadInfoEnd.
     */
    final static ThreadLocalFactory<LoadInfoEvent> localLoadInfoEvent = ThreadLocalFactory.create(LoadInfoEvent.class);

    public final GenericPayloadEventManager<InfoApiEvent> events = GenericPayloadEventManager.create(this);

    /**
     * cache for loaded info beans
     */
    public final Map<String, Object> cache = new HashMap<String, Object>();

    public final Registry<InfoLoader> loaders = new RegistryImpl<InfoLoader>();

    final InfoLoader defaultLoader = new InfoLoader() {
        @Override
        public <T> T load(Class<T> type, String resource) {

            // For example "weapons" is requested from the bean factory as "info/weapons".
            String resourcePath = RESOURCE_PREFIX + resource;

            return beanFactory.getBean(type, resourcePath);
        }
    };

    @Override
    public void init() {
        super.init();
        // Registered only here, so before init runs loadInfo has no built-in loader.
        loaders.add(defaultLoader);
    }

    /**
     * Each proxy keeps its own map keyed by the short name given to getInfo. A repeat lookup
     * therefore skips both resourceFactory and loadInfo, while loadInfo and its cache only see the
     * mapped name.
     */
    public <T> InfoCache<T> createCachingProxy(final Class<T> type, final Callable.CRP<String, String> resourceFactory) {
        return new InfoCache<T>() {
            final Map<String, T> cache = new HashMap<String, T>();

            @Override
            public T call(String resource) {
                return getInfo(resource);
            }

            @SuppressWarnings("unchecked")
            @Override
            public <X extends T> X getInfo(Class<X> infoType, String resource) {
                X info = (X) cache.get(resource);
                // A null load result is stored but still reads back as a miss, so it is retried on
                // the next call.
                if (info == null) {
                    String resourceActual = resourceFactory.call(resource);
                    info = loadInfo(infoType, resourceActual);
                    cache.put(resource, info);
                }
                return info;
            }

            @Override
            public T getInfo(String resource) {
                return getInfo(type, resource);
            }

        };
    }

    /**
     * Creates simple proxy implementation for {@link InfoCache} based on resource prefix and suffix.
     *
     * @param type           info type.
     * @param resourcePrefix prefix appended before resource
     * @param resourceSuffix suffix appended after resource
     * @return InfoCache instance
     */
    public <T> InfoCache<T> createCachingProxy(Class<T> type, final String resourcePrefix, final String resourceSuffix) {
        return createCachingProxy(type, new Callable.CRP<String, String>() {
            StringBuilder sb = new StringBuilder();

            public String call(String resource) {
                // With both null the name passes through unchanged; otherwise the three are
                // joined, e.g. "units/", "tank", ".json" give "units/tank.json". The one builder
                // is cleared and reused on each call.
                if (resourcePrefix == null && resourceSuffix == null) {
                    return resource;
                } else {
                    return StringHelper.clear(sb).append(resourcePrefix).append(resource).append(resourceSuffix)
                            .toString();
                }
            }
        });

    }

    @SuppressWarnings("unchecked")
    public <T> T loadInfo(Class<T> type, String resource) {

        // A null name falls back to the class's simple name, so loadInfo(Config.class) looks up
        // "Config".
        if (resource == null) {
            resource = type.getSimpleName();
        }

        T info = (T) cache.get(resource);

        if (info == null) {

            TimeLog.Event timeEvent = TimeLog.begin(this, "loadInfo", resource);
            try {

                if (log.isDebugEnabled()) {
                    log.debug("Loading data from " + resource);
                }

                LoadInfoEvent event = localLoadInfoEvent.get();

                event.type = type;

                event.resource = resource;

                // Listeners may replace event.resource here; the loaders receive whatever value it
                // holds afterwards.
                events.fireEvent(InfoApiEvent.loadInfoBegin, event);

                String resourceActual = event.resource;

                // Loaders are tried from index 0 and the first non-null result wins; if none
                // succeeds, info stays null.
                for (int i = 0, loadersSize = loaders.size(); i < loadersSize; i++) {
                    InfoLoader loader = loaders.get(i);
                    info = loader.load(type, resourceActual);
                    if (info != null) {
                        break;
                    }
                }

                event.info = info;
                events.fireEvent(InfoApiEvent.loadInfoEnd, event);
                event.reset();

                // Stored under the name the listeners left, which equals the requested name unless
                // a loadInfoBegin listener changed it. A null result is stored too, but it reads
                // back as a miss, so the next call loads again.
                cache.put(resourceActual, info);

            } finally {
                TimeLog.end(timeEvent);
            }

        }

        return info;
    }

    public <T> T loadInfo(Class<T> type) {
        return loadInfo(type, null);
    }

    public <T> List<T> loadEntityList(String resource) {
        // Loaded as a raw ArrayList, so element types are not checked here.
        return loadInfo(ArrayList.class, resource);
    }

    public <T extends AbstractIdEntity> InfoSet<T> loadEntityInfoSet(String resource) {
        List<T> list = loadEntityList(resource);
        return new InfoSet<T>(list);
    }

    /**
     * Loads the bytes of a resource and deserializes them into the given serializer.
     * @param onto serializer to load data into
     * @param resource data resource
     */
    public void loadData(DataSerializer onto, String resource) {
        // Bypasses the loaders, listeners and cache; each call reads fresh bytes from the bean
        // factory under "info/" plus the name.
        String resourcePath = RESOURCE_PREFIX + resource;
        byte[] data = beanFactory.getBean(byte[].class, resourcePath);
        DataIO.loadBytes(onto, data);
    }
}
