/*
 * Per-class bean processing step run by the annotation manager; its destroy hook does nothing by
 * default.
 */
package lorvario.context.reflect.annot;

public abstract class AbstractAnnotationProgram {
    public abstract void process(Object obj) throws Exception;

    public void onBeanDestroy(Object bean) {

    }
}
