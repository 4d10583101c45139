/*
 * Renderer description that adds a vertex array.
 */
package lorvario.common.gdx.api.render.model.info;

public class ShapeRendererInfo extends AbstractRendererInfo {
	public float[] vertices;

}
