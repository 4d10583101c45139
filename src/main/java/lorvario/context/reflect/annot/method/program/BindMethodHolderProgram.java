/*
 * Calls an annotated method whenever a bound HolderView changes its value. process registers an
 * adapter with the bind context: on bind it fetches the holder through the property accessor and
 * attaches a listener, and on unbind it detaches that listener. The listener forwards the holder,
 * the new value and the old value as the method's arguments.
 */
package lorvario.context.reflect.annot.method.program;

import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.context.reflect.annot.bind.AbstractBindAdapter;
import lorvario.context.reflect.annot.bind.BindContext;
import lorvario.context.reflect.annot.bind.BindInfo;
import lorvario.context.reflect.annot.bind.BindPropertyAccessor;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public class BindMethodHolderProgram extends BindMethodAbstractProgram<BindMethodHolder>
{

    @Override
    public Class<BindMethodHolder> getAnnotType()
    {
        return BindMethodHolder.class;
    }

    @Override
    protected Bind getBind()
    {
        return annotInfo.annot.value();
    }

    @Override
    public Class<?> getRequiredPropertyType()
    {
        return HolderView.class;
    }

    @Override
    protected void process(final Object target, final BindInfo bindInfo, final BindContext bindContext)
    {
        // Sized to the method's declared parameter count and reused for every change; the
        // arguments go in the order holder, new value, old value, and any slots past the third
        // stay null.
        final Object[] args = new Object[annotInfo.subjectInfo.methodParameterTypes.length];

        final HolderListener listener = new HolderListener.Adapter()
        {
            @Override
            public void afterSet(HolderView holder, Object newValue, Object oldValue)
            {
                set(0, holder);
                set(1, newValue);
                set(2, oldValue);

                // Example: a method declaring (HolderView, Object) receives the holder and the new
                // value, and the old value is dropped because set(2, ...) sees an args length of
                // 2.
                ReflectHelper.invokeQuiet(annotInfo.subjectInfo.method, target, args);
            }

            // fills only as many arguments as the target method declares
            void set(int i, Object value)
            {
                if (args.length > i)
                {
                    args[i] = value;
                }
            }
        };

        AbstractBindAdapter adapter = new AbstractBindAdapter()
        {
            HolderView holder;
            @Override
            public void onBind(Object model)
            {
                try
                {
                    BindPropertyAccessor accessor = bindInfo.propertyAccessor;
                    accessor.getTargetProperty(bindContext);
                    holder = (HolderView) accessor.getTargetProperty(bindContext);

                    holder.addListener(listener, getAnnot().invokeOnBind());
                } catch (Exception e)
                {
                    // Any failure while resolving the holder or subscribing is rethrown as a
                    // runtime exception that carries a short form of the model.
                    LangHelper.throwRuntime(e, "onBind() failed, model=%s, target=%s", StringHelper.toShortString(model), "?");
                }
            }

            @Override
            public void onUnbind()
            {
                // This requires a prior successful onBind, since the holder field is only assigned
                // there; clearing it drops the reference until the next bind.
                holder.removeListener(listener);
                holder = null;
            }
        };

        bindContext.addAdapter(adapter);

    }
}
