/*
 * Executes InvocationRequests against beans in this process and reports the outcome in an
 * InvocationResult. The target is looked up by type from the context, replaced by a remembered
 * result when beanRef is non-zero, and then navigated along targetPath. The method is chosen by
 * name and argument count and invoked reflectively. Results can be kept in beans for later
 * requests, and failures are returned as stack trace text, never thrown.
 */
package lorvario.util.reflect.invoke;

import com.badlogic.gdx.utils.IntMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lorvario.util.lang.GenericBean;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.ReflectHelper;

public class LocalContextInvoker extends GenericBean implements Invoker {

    /**
     * Results kept on request, keyed by their hashCode; entries stay for the invoker's lifetime.
     */
    final IntMap<Object> beans = new IntMap<>();

    public LocalContextInvoker() {
    }

    @Override
    public InvocationResult invoke(InvocationRequest invoke) {
        InvocationResult result = new InvocationResult();

        try {
            if (log.isDebugEnabled()) {
                log.debug("InvocationRequest: %s", invoke);
            }

            Object bean = null;
            if (invoke.beanType != null){
                bean = context.getBean(invoke.beanType);
            }
            // Zero means no reference, so a non-zero beanRef replaces any bean found by type.
            if (invoke.beanRef != 0) {
                bean = beans.get(invoke.beanRef);
            }

            String path = invoke.targetPath;
            if (path != null) {
                bean = PropertyAccessor.$(bean, path).getProperty(bean);
            }

            Class<?> type = bean.getClass();
            Object[] args = invoke.args;

            // A null argument array counts as zero arguments, so a request with method "size" and
            // no args looks up a size method taking none.
            int argsCount = args == null ? 0 : args.length;

            Method m = ReflectHelper.findMethod(type, invoke.method, argsCount);
            Object beanResult = m.invoke(bean, args);

            result.result = beanResult;

            if (invoke.registerResult && beanResult != null) {
                result.resultRef = beanResult.hashCode();
                beans.put(result.resultRef, beanResult);
            }
        } catch (Throwable e) {
            // Reflective calls wrap the method's own exception, so it is unwrapped to report the
            // exception the method itself threw.
            if (e instanceof InvocationTargetException) {
                e = ((InvocationTargetException) e).getTargetException();
            }

            result.error = StringHelper.getStackTrace(e);
        }
        finally {
            if (log.isDebugEnabled()) {
                log.debug("InvocationResult: %s", result);
            }
        }

        return result;
    }
}
