package lorvario.context.reflect.annot;

import lorvario.context.IContext;

public abstract class ReflectionAnnotationHandler extends
        AbstractAnnotationHandler<ReflectionAnnotationManager> {
    /**
     * Gets and registers given program in manager.
     * <p/>
     * All subclasses must implement {@link #registerPrograms()} and only there to call this method.
     *
     * @param type Program class.
     */
    protected final <T extends AbstractReflectionAnnotationProgram> void registerProgram(Class<T> type) {
        // The program bean is the factory for later copies; its handler is set before the manager
        // receives it.
        AbstractReflectionAnnotationProgram bean = context.getBean(type);
        bean.handler = this;
        manager.addProgram(bean);
    }

    @Override
    public void setContext(IContext context) {
        super.setContext(context);
        // Looked up by the abstract type, so the context must map AbstractAnnotationManager to a
        // concrete manager. addHandler then calls registerPrograms, which needs the context set
        // above.
        manager = (ReflectionAnnotationManager) context.getBean(AbstractAnnotationManager.class);
        manager.addHandler(this);
    }
}
