/*
 * Exposes an annotated method of a ModelAwareHtmlAdapter as a named HTTP handler. At setup,
 * process finds the method by name, records each parameter that carries RequestParam, and
 * registers a handler under the method name. On each request, handleBy converts request parameters
 * into arguments in the recorded order and invokes the method on the adapter, reading the request
 * and response from the adapter's fields.
 */
package lorvario.context.reflect.annot.method.program;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.lang.ArrayFilter;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.RangeInt;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;
import lorvario.util.net.http.RequestMethod;
import lorvario.util.net.http.RequestParam;
import lorvario.util.reflect.ReflectHelper;

public class RequestMethodProgram extends AbstractMethodAnnotationProgram<RequestMethod>
{

    class AnnotatedParam
    {
        RequestParam annot;
        String name;
        Class<?> type;
    }

    @Override
    public Class<RequestMethod> getAnnotType()
    {
        return RequestMethod.class;
    }

    @Override
    public void process(final Object target) throws Exception
    {
        // The target must be a ModelAwareHtmlAdapter; any other type fails here with a
        // ClassCastException.
        final ModelAwareHtmlAdapter adapter = (ModelAwareHtmlAdapter) target;

        final String methodName = annotInfo.subjectInfo.methodName;

        Method method = ReflectHelper.findMethod(target, methodName, -1);
        LangHelper.validate(method != null, "method %s not found for type %s", methodName, target.getClass().getName());

        final Array<AnnotatedParam> params = LangHelper.array();

        Class<?>[] parameterTypes = method.getParameterTypes();
        int length = parameterTypes.length;
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        // Only annotated parameters are collected, in declaration order; a parameter without
        // RequestParam gets no entry and no argument slot.
        if (parameterAnnotations != null)
        {
            for (int i = 0; i < length; i++)
            {
                RequestParam annot = ReflectHelper.findAnnotation(RequestParam.class, parameterAnnotations[i]);

                if (annot != null)
                {
                    AnnotatedParam param = new AnnotatedParam();

                    String name = annot.value();

                    Class<?> type = parameterTypes[i];

                    param.type = type;
                    param.name = name;
                    param.annot = annot;

                    params.add(param);
                }
            }
        }

        HttpHandler handler = new HttpHandler()
        {
            @Override
            public void handle(HttpRequest request, HttpResponse response) throws IOException
            {
                handleBy(adapter, params);
            }

        };
        // The parameter list is built once at setup and shared by every request this handler
        // serves.
        adapter.addHandler(methodName, handler);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    void handleBy(ModelAwareHtmlAdapter adapter, Array<AnnotatedParam> params)
    {
        HttpResponse response = adapter.response;
        HttpRequest request = adapter.request;


        String contentType = getAnnot().contentType();
        // The content type is set only when the annotation gives a non-empty one; otherwise the
        // response keeps whatever it already had.
        if (!StringHelper.isEmpty(contentType))
        {
            response.setContentType(contentType);
        }


        Object[] args = new Object[params.size];
        int argIndex = 0;

        for (AnnotatedParam param : params)
        {
            Object v;
            String param_name = param.name;
            Class type = param.type;
            
            // A RangeInt reads two integer parameters derived from the name: for a parameter named
            // price, these are price.min and price.max.
            if (type == RangeInt.class)
            {
                RangeInt range = new RangeInt();
                v = range;
                range.min = request.getInteger(param_name + ".min");
                range.max = request.getInteger(param_name + ".max");
            }
            else if (type == ArrayFilter.class)
            {
                // An ArrayFilter is sized to the number of values sent under the name and is
                // filled with them together with the annotation's element type.
                List<String> values = request.getParameterValues(param_name);
                int length = values.size();
                ArrayFilter filter = new ArrayFilter(length);

                RequestParam annot = param.annot;
                
                filter.addValues(values, annot.elementType());
                
                v = filter;
            }
            else
            {
                // Other types go through the context's value parser for that type, which is given
                // the raw request string for the name.
                v = getContext().getValueParser(type).getValue(request.get(param_name), type);
            }            
            
            // Reflection cannot pass null to a primitive parameter, so a missing value for, say,
            // an int is replaced with LangHelper's default for that type.
            if (type.isPrimitive() && v == null)
            {
                v = LangHelper.getDefaultValue(type);
            }

            args[argIndex++] = v;
        }

        Method method = annotInfo.subjectInfo.method;
        try
        {
            // Any failure is rethrown as a runtime exception that names the adapter, the method
            // and the arguments.
            ReflectHelper.invokeQuiet(method, adapter, args);
        } catch (Exception e)
        {
            LangHelper.throwRuntime(e, "Failed to invoke, target=%s, method=%s, args=%s", adapter, method, args);
        }
    }

}
