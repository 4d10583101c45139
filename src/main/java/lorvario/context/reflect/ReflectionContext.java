package lorvario.context.reflect;

import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.Api;
import lorvario.common.api.time.model.Time;
import lorvario.common.api.time.model.TimeLog;
import lorvario.context.AbstractContext;
import lorvario.context.IContextAware;
import lorvario.context.reflect.annot.AbstractAnnotationHandler;
import lorvario.context.reflect.def.BeanDef;
import lorvario.context.reflect.def.ContextDef;
import lorvario.context.reflect.def.ParserDef;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.BeanFactory;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.text.TextParser;

/**
 * A refined type of {@link AbstractContext} that uses reflection to instantiate beans.
 */
public class ReflectionContext extends AbstractContext {
    /**
     * Skip types while process {@link BeanDef} instances.
     */
    public static final Class<?>[] SKIP_TYPES = {
            Object.class, Api.class, AbstractApi.class,
            GenericBean.class, Bindable.class, AbstractEntity.class,
            IContextAware.class,
            AbstractAnnotationHandler.class,
            Callable.CR.class, Callable.CP.class,
            Callable.CRP.class, Callable.CRP2.class,
            Callable.CP2.class,
            Time.Listener.class};

    /**
     * Map of mapped {@link BeanDef} instances by bean classes and their parents.
     */
    final Map<Class<?>, BeanDef> beanDefMap = new HashMap<Class<?>, BeanDef>();

    /**
     * Resolves the requested type through beanDefMap, so an interface or a parent class finds the
     * def of the concrete bean registered for it.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <T> T createBean(Class<T> type) {
        BeanDef def = beanDefMap.get(type);
        if (def == null) {
            // With no def, a new non-singleton instance of the requested type itself is created on
            // every call.
            return (T) createBean(type, false, null);
        }
        // Instantiates the def's own type, not the requested one, so asking for an interface
        // yields its implementation.
        return (T) createBean(def.getType(), def.singleton, def);
    }

    /**
     * Create bean of given class.
     *
     * @param type      Class of bean.
     * @param singleton <code>true</code> if bean is registered as singleton.
     * @param def       {@link BeanDef} instance or <code>null</code> if not found.
     * @return Instance of bean of given type.
     */
    Object createBean(Class<?> type, boolean singleton, BeanDef def) {
        Object o = ReflectHelper.newInstance(type);
        if (singleton) {
            registerBean(type, o);
            if (def != null) {
                // A singleton is also registered under every other key mapped to the same def
                // (compared by identity), so lookups by interface or parent return this one
                // instance. This scans the whole map on each singleton creation.
                for (Map.Entry<Class<?>, BeanDef> it : beanDefMap.entrySet()) {
                    if (it.getValue() == def) {
                        Class<?> clazz = it.getKey();
                        if (clazz != type) {
                            registerBean(clazz, o);
                        }
                    }
                }
            }
        }
        return o;
    }

    /**
     * Creates context by given context definition.
     *
     * @param def Context definition.
     */
    public void create(ContextDef def) {
        init();
        TimeLog.Event event = TimeLog.begin(this, "create");
        try {
            // beans
            Array<BeanDef> eagers = new Array<BeanDef>();

            // All defs are mapped before any bean is created, so parsers and eager beans can be
            // resolved through their interfaces or parents.
            for (BeanDef beanDef : def.beans) {
                registerBeanDef(beanDef, beanDef.getType());
                // lazy is a Boolean: only an explicit false makes a bean eager, and null counts as
                // lazy.
                if (beanDef.lazy != null && !beanDef.lazy) {
                    eagers.add(beanDef);
                }
            }

            // parsers (created before other beans)
            if (def.parsers != null) {
                for (ParserDef parserDef : def.parsers) {
                    if (parserDef.ref != null) {
                        // The ref is matched by id against the bean defs of this same context
                        // definition.
                        BeanDef beanDef = AbstractIdEntity.getEntity(def.beans, parserDef.ref);
                        registerValueParser((TextParser) getBean(beanDef.getType()));
                    }
                    if (parserDef.type != null) {
                        registerValueParser(getBean(parserDef.type));
                    }
                }
            }

            // Eager beans are created after the parsers are registered.
            for (BeanDef beanDef : eagers) {
                getBean(beanDef.getType());
            }

        } finally {
            // The timing event is closed even when creation fails.
            TimeLog.end(event);
        }
    }

    /**
     * Registers {@link BeanDef} for given class and recursively for all parents of given class.
     *
     * @param beanDef {@link BeanDef} instance.
     * @param clazz   Class of bean.
     */
    void registerBeanDef(BeanDef beanDef, Class<?> clazz) {
        // skip base types
        if (LangHelper.contains(SKIP_TYPES, clazz)) {
            // Returning here also skips the interfaces and parents of a skip type, so none of them
            // get an entry.
            return;
        }
        // A later def that shares a class or an ancestor overwrites the earlier entry, so the last
        // def in the list wins for that key.
        beanDefMap.put(clazz, beanDef);

        // register for interfaces

        Class<?>[] interfaces = clazz.getInterfaces();
        if (interfaces != null) {
            for (Class<?> c : interfaces) {
                registerBeanDef(beanDef, c);
            }
        }

        // register for superclasses

        Class<?> superClazz = clazz.getSuperclass();
        // getSuperclass() is null for interfaces, so recursion stops there.
        if (superClazz != null) {
            // check for Object.class to avoid overhead
            if (Object.class != superClazz) {
                registerBeanDef(beanDef, superClazz);
            }
        }
    }

    public static ReflectionContext create(BeanFactory beanFactory, String defFilepath) {
        // The context definition is obtained from the bean factory, keyed by the given file path.
        ContextDef def = beanFactory.getBean(ContextDef.class, defFilepath);
        ReflectionContext context = new ReflectionContext();
        context.create(def);
        return context;
    }

}
