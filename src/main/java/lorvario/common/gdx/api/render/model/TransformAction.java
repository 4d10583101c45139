/*
 * Per-frame transform hook; returning false makes the renderer stop and drop it.
 */
package lorvario.common.gdx.api.render.model;

public interface TransformAction {

	boolean transform(GdxRenderContext c, AbstractGdxRenderer renderer);

	void stop();

}
