/*
 * Base for annotation programs that act on methods: it places them in the method reflection layer
 * and, for diagnostics, describes the current annotation by its method's text, such as Foo.bar().
 */
package lorvario.context.reflect.annot.method.program;

import java.lang.annotation.Annotation;

import lorvario.context.reflect.annot.AbstractReflectionAnnotationProgram;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.method.MethodAnnotationInfo;

public abstract class AbstractMethodAnnotationProgram<A extends Annotation> extends
        AbstractReflectionAnnotationProgram<A, MethodAnnotationInfo<A>>
{

    @Override
    public ReflectionLayer getLayer()
    {
        return ReflectionLayer.METHOD;
    }

    @Override
    protected String getDetails()
    {
        return annotInfo.subjectInfo.toString();
    }

}
