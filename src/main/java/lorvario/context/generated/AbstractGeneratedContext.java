/*
 * Context base for generated code that maps API types to implementation types and creates one
 * shared instance per implementation. register records apiType to implType and implType to itself,
 * and queues implementations that are TextParsers; init then fetches each queued parser as a bean
 * and registers it as a value parser after the base init. createBean reuses an existing
 * implementation instance or creates one and registers it under every key mapped to that
 * implementation. htmlReport adds a table of the type map.
 */
package lorvario.context.generated;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lorvario.context.AbstractContext;
import lorvario.util.html.HtmlWriter;
import lorvario.util.text.TextParser;

/**
 * Base class for generated contexts
 *
 */
public abstract class AbstractGeneratedContext extends AbstractContext {

    public final Map<Class, Class> typeMap = new HashMap<Class, Class>();
    final Array<Class> parserTypes = new Array<Class>();

    @Override
    public void init() {
        super.init();
        for (Class parserCls : parserTypes) {
            TextParser parser = (TextParser) getBean(parserCls);
            registerValueParser(parser);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> T createBean(Class<T> cls) throws Exception {
        T bean;
        Class implType = typeMap.get(cls);

        if (implType != null) {
            // if impl already created?
            bean = (T) findBean(implType);
            // Example: with A and B both mapped to Impl, the first request for A creates Impl and
            // registers it under A, B and Impl, so a later request for B finds it through
            // findBean.
            if (bean == null) {
                bean = (T) implType.newInstance();
                // register bean under all sub keys
                for (Map.Entry<Class, Class> e : typeMap.entrySet()) {
                    if (e.getValue() == implType) {
                        registerBean(e.getKey(), bean);
                    }
                }
                // and under impl type
                registerBean(implType, bean);
            }
        } else {
            // Types that were never registered are created directly through their no-argument
            // constructor.
            bean = cls.newInstance();
        }

        return bean;
    }

    protected void register(Class apiType, Class implType) {
        typeMap.put(apiType, implType);
        typeMap.put(implType, implType);

        if (TextParser.class.isAssignableFrom(implType)) {
            // save parser to register it later in #init;
            parserTypes.add(implType);
        }
    }

    @Override
    public void htmlReport(HtmlWriter w) throws IOException {
        super.htmlReport(w);

        w.h3("typeMap");
        w.tableHeader("#", "key", "value");
        for (Map.Entry<Class, Class> e : typeMap.entrySet()) {
            Class key = e.getKey();
            Class val = e.getValue();
            w.tr().td(1).td(key.getSimpleName()).td(val.getSimpleName()).endTr();
        }
        w.endTable();
    }
}
