/*
 * Renderer description that adds a clip reference string.
 */
package lorvario.common.gdx.api.render.model.info;

public class ClipRendererInfo extends AbstractRendererInfo {

	public String clip;

}
