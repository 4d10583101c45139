/*
 * Sends InvocationRequests as serialized bytes and reads back InvocationResults, leaving the byte
 * transport to subclasses through query. invoke writes the request with beanIO, passes the bytes
 * to query and parses the reply. createProxy builds an interface proxy that turns each method call
 * into such a request.
 */
package lorvario.util.reflect.invoke;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import lorvario.common.api.io.BeanIO;
import lorvario.util.gdx.json.GdxJsonBeanIO;
import lorvario.util.lang.GenericBean;
import lorvario.util.reflect.ReflectHelper;

public abstract class AbstractBeanIOInvoker extends GenericBean implements Invoker {

    public BeanIO beanIO = GdxJsonBeanIO.getInstance();

    public AbstractBeanIOInvoker() {
    }

    /**
     * Any exception, from serializing, transport or parsing, is passed to handle, and null is
     * returned when handle does not rethrow.
     */
    @Override
    public InvocationResult invoke(InvocationRequest invoke) {
        InvocationResult result = null;

        try{
            if (log.isDebugEnabled()){
                log.debug("invoke, request=%s", invoke);
            }

            byte[] responseContent = query(beanIO.write(invoke));
            ByteArrayInputStream inputStream = new ByteArrayInputStream(responseContent);
            result = beanIO.read(InvocationResult.class, inputStream);

            if (log.isDebugEnabled()){
                log.debug("invoke, result=%s", result);
            }
        }
        catch (Exception e){
            handle(e);
        }

        return result;
    }

    protected abstract byte[] query(byte[] request) throws IOException;

    /**
     * Each call sends only the interface type, the method name and the arguments, with no
     * parameter types, so the receiver must pick the method from these; LocalContextInvoker picks
     * by name and argument count. A non-null error string comes back as a RuntimeException.
     */
    public <T> T createProxy(final Class<T> type){
        return ReflectHelper.newProxy(type, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                InvocationRequest invoke = new InvocationRequest();
                invoke.beanType = type;

                invoke.method = method.getName();
                invoke.args = args;

                InvocationResult invocationResult = AbstractBeanIOInvoker.this.invoke(invoke);
                if (invocationResult.error != null){
                    throw new RuntimeException(invocationResult.error);
                }
                return invocationResult.result;
            }
        });
    }
}
