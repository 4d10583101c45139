/*
 * Creates a check box for a field annotated with @GdxCheckBox from its skin, style and text,
 * either storing it in the field at runtime or emitting a matching createCheckBox field
 * assignment.
 */
package lorvario.common.gdx.annotations.field.factory;

import lorvario.common.gdx.annotations.GdxCheckBox;
import lorvario.common.gdx.annotations.field.AbtractGdxFieldAnnotationProgram;
import lorvario.common.gdx.annotations.gen.GdxGeneratedAnnotationManager;
import lorvario.context.reflect.annot.ReflectionLayer;

public class GdxCheckBoxProgram extends AbtractGdxFieldAnnotationProgram<GdxCheckBox> {

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_FACTORY;
	}

	@Override
	public void process(Object target) throws Exception {
		// The runtime call adds the graphics API in front of the three annotation values that the
		// generated call lists.
		setFieldValue(target, GdxGeneratedAnnotationManager
			.createCheckBox(getGraphicsApi(), getAnnot().skin(), getAnnot()
				.style(), getAnnot().text()));
	}

	@Override
	protected void generateCode() {
		addFieldAssign("createCheckBox", getAnnot().skin(), getAnnot().style(),
			getAnnot().text());
	}

	@Override
	public Class<GdxCheckBox> getAnnotType() {
		return GdxCheckBox.class;
	}
}
