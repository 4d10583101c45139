/*
 * Shared flow for programs that connect an annotated method to a bound property: process(Object)
 * resolves bind info from the subclass's Bind, gets the target's bind context from the manager,
 * checks the property type, then delegates to the three-argument process.
 */
package lorvario.context.reflect.annot.method.program;

import java.lang.annotation.Annotation;

import lorvario.context.annotations.Bind;
import lorvario.context.reflect.annot.ReflectionAnnotationManager;
import lorvario.context.reflect.annot.bind.BindContext;
import lorvario.context.reflect.annot.bind.BindInfo;
import lorvario.util.lang.LangHelper;

public abstract class BindMethodAbstractProgram<A extends Annotation> extends AbstractMethodAnnotationProgram<A>
{

    protected abstract void process(Object invoker, BindInfo bindInfo, BindContext bindContext);

    public abstract Class<?> getRequiredPropertyType();

    protected abstract Bind getBind();

    @Override
    public final void process(Object target) throws Exception
    {
        Bind bind = getBind();

        BindInfo bindInfo = annotInfo.getBindInfo(bind);

        ReflectionAnnotationManager manager = handler.manager;

        BindContext bindContext = manager.getBindContext(target);
        Class<?> propertyClass = bindInfo.propertyAccessor.accessor.propertyClass;

        Class<?> requiredClass = getRequiredPropertyType();

        // The property must be the required class or a subtype, so a mismatch fails here before
        // any adapter is registered with the bind context.
        if (!requiredClass.isAssignableFrom(propertyClass))
        {
            LangHelper.throwRuntime("Unexpected property type, required=%s, actual=%s, program=%s", requiredClass,
                    propertyClass, this);
        }

        process(target, bindInfo, bindContext);
    }
}
