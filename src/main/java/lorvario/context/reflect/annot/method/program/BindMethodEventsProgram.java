/*
 * Makes an annotated method act as a listener on an event manager reached through a binding. The
 * bind comes from the annotation's value, and the property must be a GenericPayloadEventManager.
 * An adapter added to the bind context subscribes on bind and unsubscribes on unbind, so events
 * reach the method only while the binding is active.
 */
package lorvario.context.reflect.annot.method.program;

import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.context.reflect.annot.bind.AbstractBindAdapter;
import lorvario.context.reflect.annot.bind.BindContext;
import lorvario.context.reflect.annot.bind.BindInfo;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.reflect.ReflectHelper;

public class BindMethodEventsProgram extends BindMethodAbstractProgram<BindMethodEvents>
{

    @Override
    public Class<BindMethodEvents> getAnnotType()
    {
        return BindMethodEvents.class;
    }

    @Override
    public Class<?> getRequiredPropertyType()
    {
        return GenericPayloadEventManager.class;
    }

    @Override
    protected Bind getBind()
    {
        return annotInfo.annot.value();
    }

    @Override
    protected void process(final Object target, final BindInfo bindInfo, final BindContext bindContext)
    {
        // One-slot argument array shared by every event this listener receives and refilled before
        // each call, so the target method is invoked with exactly the event as its one argument.
        final Object[] args = new Object[1];

        final Callable.CP<PayloadEvent> eventListener = new Callable.CP<PayloadEvent>()
        {

            @Override
            public void call(PayloadEvent event)
            {
                args[0] = event;
                ReflectHelper.invokeQuiet(annotInfo.subjectInfo.method, target, args);
            }
        };

        AbstractBindAdapter adapter = new AbstractBindAdapter()
        {
            GenericPayloadEventManager events;
            @Override
            public void onBind(Object model)
            {
                // The manager is looked up on each bind and kept in a field so that onUnbind
                // removes the listener from the same instance; onUnbind therefore relies on onBind
                // having run first.
                events = (GenericPayloadEventManager) bindInfo.propertyAccessor.getTargetProperty(bindContext);
                events.addListener(eventListener);
            }

            @Override
            public void onUnbind()
            {
                events.removeListener(eventListener);
                events = null;
            }
        };

        bindContext.addAdapter(adapter);

    }
}
