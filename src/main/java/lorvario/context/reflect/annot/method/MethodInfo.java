/*
 * Describes one reflected method together with the info of the type it was found on, caching its
 * name and parameter types at construction so the annotation programs can read them without
 * querying the Method again.
 */
package lorvario.context.reflect.annot.method;

import java.lang.reflect.Method;

import lorvario.context.reflect.annot.ReflectionSubject;
import lorvario.context.reflect.annot.ReflectionSubjectInfo;
import lorvario.context.reflect.annot.type.TypeInfo;

public final class MethodInfo extends ReflectionSubjectInfo
{

    public TypeInfo typeInfo;
    public Method method;
    public Class<?>[] methodParameterTypes;
    public String methodName;

    public MethodInfo(TypeInfo typeInfo, Method method)
    {
        super();
        this.typeInfo = typeInfo;
        this.method = method;
        methodName = method.getName();
        // The length of this array sizes the argument arrays that the binding programs build for
        // each call.
        methodParameterTypes = method.getParameterTypes();
    }

    @Override
    public final ReflectionSubject getSubject()
    {
        return ReflectionSubject.method;
    }

    @Override
    public final String toString()
    {
        return method.getDeclaringClass().getSimpleName() + "." + method.getName() + "()";
    }

}
