/*
 * Renderer description holding child descriptions, which findChild searches by id.
 */
package lorvario.common.gdx.api.render.model.info;

public class CompositeRendererInfo extends AbstractRendererInfo {

	public AbstractRendererInfo[] renderers;

	@SuppressWarnings("unchecked")
	public <T extends AbstractRendererInfo> T findChild(String id) {
		// Scanning from the end means duplicate ids return the last match; null renderers gives
		// null.
		if (renderers != null)
			for (int i = renderers.length - 1; i >= 0; i--) {
				AbstractRendererInfo r = renderers[i];
				if (id.equals(r.id)) {
					return (T) r;
				}
			}
		return null;
	}

}
