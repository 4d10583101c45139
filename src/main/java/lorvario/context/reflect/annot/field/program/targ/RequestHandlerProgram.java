/*
 * Registers a field's ModelAwareHtmlAdapter value as a named handler on the bean that declares the
 * field, using the field name as the handler name.
 */
package lorvario.context.reflect.annot.field.program.targ;

import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.FieldInfo;
import lorvario.context.reflect.annot.field.program.AbstractFieldAnnotationProgram;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.net.http.RequestHandler;

public class RequestHandlerProgram extends AbstractFieldAnnotationProgram<RequestHandler> {

	@Override
	public Class<RequestHandler> getAnnotType() {
		return RequestHandler.class;
	}

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_TARGET;
	}

	@Override
	public final void process(Object bean) throws Exception {
		String name = ((FieldAnnotationInfo<?>) annotInfo).subjectInfo.fieldName;
		// Both the bean and the field value are cast to ModelAwareHtmlAdapter, so any other bean
		// type fails with ClassCastException.
		ModelAwareHtmlAdapter adapter = (ModelAwareHtmlAdapter) bean;
		ModelAwareHtmlAdapter handler = (ModelAwareHtmlAdapter) getFieldValue(bean);
		adapter.addHandler(name, handler);
	}
}
