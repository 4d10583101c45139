/*
 * Registers twelve program classes with the reflection annotation manager. For each one,
 * registerProgram gets it as a bean from the context, gives it this handler and adds it to the
 * manager.
 */
package lorvario.context.reflect.annot;

import lorvario.context.reflect.annot.field.program.factory.AutowiredProgram;
import lorvario.context.reflect.annot.field.program.factory.InfoProgram;
import lorvario.context.reflect.annot.field.program.factory.PreferencesProgram;
import lorvario.context.reflect.annot.field.program.targ.BindFieldBindableProgram;
import lorvario.context.reflect.annot.field.program.targ.BindFieldHolderListenerProgram;
import lorvario.context.reflect.annot.field.program.targ.BindFieldInjectProgram;
import lorvario.context.reflect.annot.field.program.targ.RequestHandlerProgram;
import lorvario.context.reflect.annot.method.program.BindMethodEventsProgram;
import lorvario.context.reflect.annot.method.program.BindMethodHolderProgram;
import lorvario.context.reflect.annot.method.program.RequestMethodProgram;
import lorvario.context.reflect.annot.type.program.BeanProgram;
import lorvario.context.reflect.annot.type.program.LayoutProgram;

/**
 * Default annotation handler for reflection layer.
 */
public class DefaultAnnotationHandler extends ReflectionAnnotationHandler {
    /**
     * Invoked by addHandler when ReflectionAnnotationHandler.setContext adds this handler to the
     * manager, so context and manager are both set by then. Calling it again would repeat every
     * registerProgram call.
     */
    @Override
    public void registerPrograms() {
        // Each class must be obtainable from the context through getBean, and the result must
        // extend AbstractReflectionAnnotationProgram.
        registerProgram(AutowiredProgram.class);
        registerProgram(BeanProgram.class);
        registerProgram(BindFieldHolderListenerProgram.class);
        registerProgram(BindFieldInjectProgram.class);
        registerProgram(BindFieldBindableProgram.class);
        registerProgram(BindMethodEventsProgram.class);
        registerProgram(BindMethodHolderProgram.class);
        registerProgram(InfoProgram.class);
        registerProgram(LayoutProgram.class);
        registerProgram(PreferencesProgram.class);
        registerProgram(RequestMethodProgram.class);
        registerProgram(RequestHandlerProgram.class);
    }
}
