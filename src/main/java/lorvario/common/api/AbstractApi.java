/*
 * Base for singleton API beans. It gives subclasses bean lookup through the shared context and a
 * default exception handler that delegates to LangHelper.handleRuntime.
 */
package lorvario.common.api;

import lorvario.context.annotations.Bean;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;

@Bean(singleton = true)
public abstract class AbstractApi extends GenericBean implements Api {

    protected void handle(Exception e){
        LangHelper.handleRuntime(e);
    }

    public <T> T getBean(Class<T> c) {
        return context.getBean(c);
    }

}
