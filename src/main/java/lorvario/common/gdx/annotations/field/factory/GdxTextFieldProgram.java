/*
 * Creates a text-field actor for a field annotated with @GdxTextField and stores it in that field,
 * or emits an equivalent createTextField assignment in generated code. The field name, skin,
 * style, text and key reach the factory in the same order on both paths.
 */
package lorvario.common.gdx.annotations.field.factory;

import lorvario.common.gdx.annotations.GdxTextField;
import lorvario.common.gdx.annotations.field.AbtractGdxFieldAnnotationProgram;
import lorvario.common.gdx.annotations.gen.GdxGeneratedAnnotationManager;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.FieldInfo;

public class GdxTextFieldProgram extends AbtractGdxFieldAnnotationProgram<GdxTextField> {

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_FACTORY;
	}

	@Override
	public void process(Object target) throws Exception {
		// Besides the graphics API, the runtime call passes the API from getLocalApi; the result
		// goes into the field as a plain Object, with no cast.
		Object actor = GdxGeneratedAnnotationManager
			.createTextField(getGraphicsApi(), getLocalApi(),
				((FieldInfo) ((FieldAnnotationInfo) annotInfo).subjectInfo).fieldName,
				getAnnot().skin(), getAnnot().style(), getAnnot().text(),
				getAnnot().key());
		setFieldValue(target, actor);
	}

	@Override
	protected void generateCode() {
		addFieldAssign("createTextField", ((FieldInfo) ((FieldAnnotationInfo) annotInfo).subjectInfo).fieldName, getAnnot().skin(), getAnnot().style(), getAnnot().text(), getAnnot().key());
	}

	@Override
	public Class<GdxTextField> getAnnotType() {
		return GdxTextField.class;
	}

}
