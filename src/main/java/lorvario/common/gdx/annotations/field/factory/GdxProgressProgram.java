/*
 * Creates a horizontal or vertical progress bar for a field annotated with @GdxProgress, either
 * assigning it in the field at runtime or emitting the equivalent createProgressBar assignment.
 */
package lorvario.common.gdx.annotations.field.factory;

import lorvario.common.gdx.annotations.GdxProgress;
import lorvario.common.gdx.annotations.field.AbtractGdxFieldAnnotationProgram;
import lorvario.common.gdx.annotations.gen.GdxGeneratedAnnotationManager;
import lorvario.context.reflect.annot.ReflectionLayer;

public class GdxProgressProgram extends AbtractGdxFieldAnnotationProgram<GdxProgress> {

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_FACTORY;
	}

	@Override
	public void process(Object target) throws Exception {
		setFieldValue(target, GdxGeneratedAnnotationManager
			.createProgressBar(getGraphicsApi(), getAnnot().skin(), getAnnot()
				.style(), getAnnot().vertical()));
	}

	@Override
	protected void generateCode() {
		// The skin, style, vertical order is the same one the runtime call uses after the graphics
		// API.
		addFieldAssign("createProgressBar", getAnnot().skin(),
			getAnnot().style(), getAnnot().vertical());
	}

	@Override
	public Class<GdxProgress> getAnnotType() {
		return GdxProgress.class;
	}

}
