/*
 * Turns one invocation request into a result, whether in this process or across a transport.
 */
package lorvario.util.reflect.invoke;

public interface Invoker {
    InvocationResult invoke(InvocationRequest invoke);
}
