/*
 * Pairs an annotation found on a method with the method's descriptor and the info of its declaring
 * type, handing all three to the shared base; it reports the method subject kind and prints as
 * type simple name plus method name.
 */
package lorvario.context.reflect.annot.method;

import java.lang.annotation.Annotation;

import lorvario.context.reflect.annot.AbstractAnnotationInfo;
import lorvario.context.reflect.annot.ReflectionSubject;
import lorvario.context.reflect.annot.type.TypeInfo;

public final class MethodAnnotationInfo<T extends Annotation> extends AbstractAnnotationInfo<T, MethodInfo>
{

    public MethodAnnotationInfo(T annot, TypeInfo typeInfo, MethodInfo subjectInfo)
    {
        super(annot, typeInfo, subjectInfo);
    }

    @Override
    public final ReflectionSubject getSubject()
    {
        return ReflectionSubject.method;
    }

    @Override
    public final String toString()
    {
        return String.format("type=%s, method=%s", subjectInfo.typeInfo.type.getSimpleName(), subjectInfo.methodName);
    }

}
