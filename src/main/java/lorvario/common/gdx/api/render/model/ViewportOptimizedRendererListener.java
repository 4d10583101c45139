package lorvario.common.gdx.api.render.model;

/**
 * gets notified when children become visible or hidden during viewport checking
 */
public interface ViewportOptimizedRendererListener {

	/**
	 * Called after the child is inserted into the visible renderers.
	 */
	void rendererShown(AbstractGdxRenderer renderer);

	/**
	 * Called after the child is removed from the visible renderers.
	 */
	void rendererHidden(AbstractGdxRenderer renderer);

}
