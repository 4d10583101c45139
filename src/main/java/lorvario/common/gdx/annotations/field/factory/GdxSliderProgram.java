/*
 * Creates a slider for a field annotated with @GdxSlider from its skin, style, min, max, step and
 * orientation, either assigning it at runtime or emitting an equivalent createSlider field
 * assignment.
 */
package lorvario.common.gdx.annotations.field.factory;

import lorvario.common.gdx.annotations.GdxSlider;
import lorvario.common.gdx.annotations.field.AbtractGdxFieldAnnotationProgram;
import lorvario.common.gdx.annotations.gen.GdxGeneratedAnnotationManager;
import lorvario.context.reflect.annot.ReflectionLayer;

public class GdxSliderProgram extends AbtractGdxFieldAnnotationProgram<GdxSlider> {

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_FACTORY;
	}

	@Override
	public void process(Object target) throws Exception {
		// The numbers are passed on unchecked, so any check on how min, max and step relate is
		// left to createSlider.
		setFieldValue(target, GdxGeneratedAnnotationManager
			.createSlider(getGraphicsApi(), getAnnot().skin(), getAnnot().style(),
				getAnnot().min(), getAnnot().max(), getAnnot().step(), getAnnot()
					.vertical()));
	}

	@Override
	protected void generateCode() {
		addFieldAssign("createSlider", getAnnot().skin(), getAnnot().style(),
			getAnnot().min(), getAnnot().max(), getAnnot().step(), getAnnot().vertical());
	}

	@Override
	public Class<GdxSlider> getAnnotType() {
		return GdxSlider.class;
	}

}
