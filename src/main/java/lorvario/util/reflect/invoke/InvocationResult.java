/*
 * Carries the outcome of one invocation: the returned value, the key it was registered under, or
 * the failure as text.
 */
package lorvario.util.reflect.invoke;

import lorvario.util.lang.AbstractEntity;

public class InvocationResult extends AbstractEntity {
    public int resultRef;

    /**
     * invocation result, registered in invoker map under resultRef if requested
     */
    public Object result;

    /**
     * Stack trace text of the failure, null on success; a proxy from AbstractBeanIOInvoker
     * rethrows it as a RuntimeException.
     */
    public String error;

    public InvocationResult() {
    }
}
