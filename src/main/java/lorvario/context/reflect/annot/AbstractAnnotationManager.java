/*
 * Connects annotation programs to the bean lifecycle. Once setContext registers the listener, each
 * bean the context reports as created goes to the program that getProgram returns for its class.
 * Each bean about to be destroyed goes to that program's onBeanDestroy. addHandler attaches
 * handlers, links them back to this manager and lets them register their programs; htmlReport
 * lists the handlers.
 */
package lorvario.context.reflect.annot;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;

import lorvario.context.ContextEvent;
import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.util.html.HtmlReportWriter;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.event.PayloadEvent;

/**
 * Base class for annotation manager.
 */
public abstract class AbstractAnnotationManager<T extends AbstractAnnotationHandler> extends GenericBean implements
        IContextAware, HtmlReportWriter {
    /**
     * The event type is cast to ContextEvent, so only ContextEvent-typed events may reach this
     * listener. Types other than the two handled below are ignored.
     */
    final Callable.CP<PayloadEvent> contextEventListener = new Callable.CP<PayloadEvent>() {
        @Override
        public void call(PayloadEvent event) {
            ContextEvent ce = (ContextEvent) event.getType();
            switch (ce) {
                case afterCreateBean:
                    Object bean = event.getPayload();
                    AbstractAnnotationManager.this.process(bean);
                    break;

                case beforeDestroyBean:
                    bean = event.getPayload();
                    AbstractAnnotationManager.this.onBeanDestroy(bean);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * List of all registered handlers.
     */
    public final Array<T> handlers = new Array<T>();


    @Override
    public void setContext(IContext context) {
        this.context = context;
        // Beans created before this call are never passed to the listener.
        context.getEvents().addListener(contextEventListener);
    }

    /**
     * Returns program for given bean class.
     *
     * @param beanClass Bean class.
     * @return {@link AbstractAnnotationProgram} instance or <code>null</code> if no program found.
     */
    public abstract AbstractAnnotationProgram getProgram(Class beanClass);

    public void addHandler(T h) {
        handlers.add(h);
        // The back-reference is set before registerPrograms because handlers register their
        // programs through manager.
        h.manager = this;
        h.registerPrograms();
    }

    public void removeHandler(T h) {
        // Removal is by identity, not equals.
        handlers.removeValue(h, true);
        h.manager = null;
    }

    /**
     * Calls program for given bean object.
     *
     * @param obj Bean object
     */
    public void process(Object obj) {
        // A class with no program is skipped. A program failure is reported through handle instead
        // of propagating to the context.
        AbstractAnnotationProgram list = getProgram(obj.getClass());
        if (list != null) {
            try {
                list.process(obj);
            } catch (Exception e) {
                handle(e, "program %s failed processing %s", list.getClass().getSimpleName(), obj.getClass().getName());
            }
        }
    }

    void onBeanDestroy(Object obj) {
        // Unlike process, exceptions thrown by the program's onBeanDestroy are not caught here.
        AbstractAnnotationProgram list = getProgram(obj.getClass());
        if (list != null) {
            list.onBeanDestroy(obj);
        }
    }

    /**
     * Registers bean.
     *
     * @param bean Bean to register.
     */
    public void registerBean(Object bean) {
        context.registerBean(bean);
    }

    @Override
    public void htmlReport(HtmlWriter html) throws IOException {
        html.h2(getSimpleName());
        if (handlers.size > 0) {
            html.h3("Handlers");
            html.tableHeader(new Object[] {"#", "type"});
            // Pre-incremented, so rows are numbered from 1.
            int ii = 0;
            for (AbstractAnnotationHandler h : handlers) {
                html.tr().td(++ii).td(h.getSimpleName()).endTr();
            }
        }
    }
}
