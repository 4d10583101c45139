package lorvario.common.gdx.api.render.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.LangHelper;
import lorvario.util.math.AffineTransformHelper;
import lorvario.util.math.RectFloat;

/**
 * Special renderer which manages visibility of its child renderers according to visible viewport.
 */
public class ViewportOptimizedRenderer extends CompositeRenderer {

	public ViewportOptimizedRendererListener listener;
	private RectFloat viewport;

	/**
	 * represents all flatten renderer's children: child of children and so on
	 */
	final Array<AbstractGdxRenderer> flatChildren = LangHelper.array();
	RectFloat prevViewport = new RectFloat();

	final AffineTransformHelper txHelper = new AffineTransformHelper();

	public void init(AbstractGdxRenderer renderer, RectFloat viewport) {
		this.viewport = viewport;
		add(renderer);
		if (renderer instanceof CompositeRenderer) {
			// flatten all children:
			// collect leaf renderers into flatChildren
			CompositeRenderer crenderer = (CompositeRenderer) renderer;
			// Always takes the first child; the loop ends only because flatten detaches each child
			// from crenderer, so that must stay true.
			for (; crenderer.renderers.size > 0;) {
				flatten(crenderer.renderers.get(0), null);
			}
			crenderer.renderers.clear();
			crenderer.dispose();
			// flatChildren stays fixed after init, so its backing array is trimmed to its size.
			flatChildren.shrink();
		} else {
			add(renderer);
		}
	}

	public void clear() {
		for (int i = 0; i < flatChildren.size; i++) {
			AbstractGdxRenderer child = flatChildren.get(i);
			child.dispose();
		}
		flatChildren.clear();
		renderers.clear();
		viewport = null;
		remove();
	}

	/**
	 * Bake parent transforms and colors into leaf renderers and collect them into flatChildren
	 */
	private void flatten(AbstractGdxRenderer renderer, CompositeRenderer parent) {
		// The renderer's own transform is saved before calculateTransform overwrites it with the
		// combined one. It is restored further down so the local transform survives.
		if (parent == null) {
			// save renderer's own transform
			tmp.setTransform(renderer.transform);
		} else {
			// save renderer's own transform in parent's temporary transform
			parent.tmp.setTransform(renderer.transform);
			// chain to parent transform
			renderer.parentTransform = parent.transform;
		}
		renderer.calculateTransform(null);

		if (renderer instanceof CompositeRenderer) {
			CompositeRenderer crenderer = (CompositeRenderer) renderer;
			for (; crenderer.renderers.size > 0;) {
				// recursive call
				flatten(crenderer.renderers.get(0), crenderer);
			}
			crenderer.renderers.clear();
			crenderer.dispose();
		} else {
			renderer.remove();

			// cascade colors
			if (parent != null) {
				// The parent's color is inherited only when the leaf has no tint of its own. A
				// non-white leaf color wins and is not combined with the parent's.
				if (isEmpty(renderer.color) && !isEmpty(parent.color))
					renderer.setColor(parent.color);
			}

			flatChildren.add(renderer);

			// The combined parent and local transform is baked into postTransform. The parent
			// chain is then cut, so it is applied once and not again at render time.
			if (parent != null) {
				// assure transform will be applied properly (and only once).
				renderer.postTransform.setTransform(renderer.transform);
				renderer.preTransform.setToIdentity();
			}
		}
		if (parent == null) {
			renderer.transform.setTransform(tmp);
		} else {
			renderer.transform.setTransform(parent.tmp);
		}

		// detach from parent transform
		renderer.parentTransform = null;

	}

	/**
	 * Null and white both count as "no tint".
	 */
	private boolean isEmpty(Color color) {
		return color == null || color.equals(Color.WHITE);
	}

	@Override
	public void _render(GdxRenderContext context) {
		// viewport might change, so viewport-filtering is performed again
		if (!prevViewport.equals(viewport)) {
			validate(context);
			prevViewport.set(viewport);
		}

		super._render(context);
	}

	/**
	 * renderers is kept as an ordered subset of flatChildren, and renderer is the next shown child
	 * to match. Example: flatChildren A,B,C with shown [A,C]; B becomes visible. A matches,
	 * shownNdx=1, renderer=C. B differs from C, so it is inserted at 1 giving [A,B,C]. Then C
	 * matches.
	 */
	private void validate(GdxRenderContext context) {
		// visible renderers are kept in the same order as flatChildren,
		// so children are inserted or removed in place

		AbstractGdxRenderer renderer = null;

		// read 'first' child
		if (renderers.size > 0)
			renderer = renderers.get(0);

		int shownNdx = 0;
		for (int ndx = 0, size = flatChildren.size; ndx < size; ndx++) {
			AbstractGdxRenderer child = flatChildren.get(ndx);

			// The local transform is saved because calculateTransform with a context overwrites it
			// for bounds. It is restored at the end of the iteration.
			tmp.setTransform(child.transform);
			child.calculateTransform(context);

			if (isVisible(child)) {

				if (renderer != child) {
					// insert new visible child
					if (renderer == null) {
						renderers.add(child);

					} else {
						renderers.insert(shownNdx, child);
					}

					if (listener != null) {
						listener.rendererShown(child);
					}

					shownNdx++;// increase until next ndx inside renderers
				} else {
					shownNdx++;
					// skip existing visible child
					if (renderers.size > shownNdx) {
						renderer = renderers.get(shownNdx);
					} else {
						renderer = null;
					}
				}
			} else {
				if (renderer == child) {
					// remove current renderer
					renderers.removeIndex(shownNdx);
					// not increasing shownNdx

					if (listener != null) {
						listener.rendererHidden(child);
					}

					if (renderers.size > shownNdx) {
						renderer = renderers.get(shownNdx);
					} else {
						renderer = null;
					}
				}
			}
			child.transform.setTransform(tmp);
		}
	}

	boolean isVisible(AbstractGdxRenderer renderer) {
		RectFloat abs = renderer.getBounds(txHelper);
		// A renderer with no bounds is treated as visible, so it is never culled.
		if (abs == null)
			return true;

		return abs.intersects(viewport);
	}

}
