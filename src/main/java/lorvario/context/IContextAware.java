/*
 * A callback interface through which a context hands itself to a bean.
 */
package lorvario.context;

/**
 * Beans that want their context. The context calls setContext right after creating the bean,
 * before init.
 */
public interface IContextAware {

    void setContext(IContext context);
}
