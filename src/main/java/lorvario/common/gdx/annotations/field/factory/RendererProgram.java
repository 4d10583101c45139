/*
 * Fills a field annotated with @Renderer with a renderer built from a resource path derived from
 * the annotation value, either at runtime through createRenderer or as a generated field
 * assignment.
 */
package lorvario.common.gdx.annotations.field.factory;

import lorvario.common.gdx.annotations.Renderer;
import lorvario.common.gdx.annotations.field.AbtractGdxFieldAnnotationProgram;
import lorvario.common.gdx.annotations.gen.GdxGeneratedAnnotationManager;
import lorvario.context.reflect.annot.ReflectionLayer;

public class RendererProgram extends AbtractGdxFieldAnnotationProgram<Renderer> {

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_FACTORY;
	}

	@Override
	public void process(Object target) throws Exception {
		String info = getInfoResource();
		Object renderer = GdxGeneratedAnnotationManager.createRenderer(getInfoApi(), getRenderApi(), info);
		setFieldValue(target, renderer);
	}

	@Override
	protected void generateCode() {
		addFieldAssign("createRenderer", getInfoResource());
	}

	/**
	 * Builds the resource path, so a value of hud gives renderers/hud.renderer; process and
	 * generateCode both use it and so load the same file.
	 */
	String getInfoResource() {
		return "renderers/" + getAnnot().value() + ".renderer";
	}

	@Override
	public Class<Renderer> getAnnotType() {
		return Renderer.class;
	}

}
