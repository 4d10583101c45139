/*
 * Groups child renderers in draw order and renders each one under this node's transform. For every
 * child it points parentTransform at this transform and snapshots the child's transform into tmp.
 * It then renders the child, restores the child's transform and clears parentTransform, because
 * rendering combines transforms in place. add, remove and replace keep each child's parent field
 * pointing at the composite whose list holds it.
 */
package lorvario.common.gdx.api.render.model;

import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.common.gdx.util.debug.batch.BatchOpType;
import lorvario.util.lang.LangHelper;

public class CompositeRenderer extends AbstractGdxRenderer {

	/**
	 * List order is both the draw order and the index used by get(Enum).
	 */
	public final Array<AbstractGdxRenderer> renderers = new Array<AbstractGdxRenderer>(4);

	protected GdxAffineTransform tmp = new GdxAffineTransform();

	public CompositeRenderer() {
	}

	public CompositeRenderer(String id) {
		setId(id);
	}

	@Override
	public void _render(GdxRenderContext c) {
		int size = renderers.size;
		for (int i = 0; i < size; i++) {
			AbstractGdxRenderer subrenderer = renderers.get(i);
			subrenderer.parentTransform = transform;
			// Restoring from tmp after the child renders keeps the child's own transform unchanged
			// between frames; without it, the parent transform would compound every frame.
			tmp.setTransform(subrenderer.transform);
			subrenderer.render(c);
			subrenderer.transform.setTransform(tmp);
			subrenderer.parentTransform = null;
		}
	}

	/**
	 * @return removed element index
	 */
	public int remove(AbstractGdxRenderer renderer) {
		// Compares by identity, so only this exact instance is found.
		int index = renderers.indexOf(renderer, true);
		renderers.removeIndex(index);
		renderer.parent = null;
		return index;
	}

	public void removeAll() {
		for (int i = renderers.size - 1; i >= 0; i--) {
			AbstractGdxRenderer renderer = renderers.get(i);
			renderer.parent = null;
		}

		renderers.clear();
	}

	public Iterable<AbstractGdxRenderer> renderers() {
		return renderers;
	}

	public void add(AbstractGdxRenderer renderer) {
		if (renderer.parent != null) {
			// A renderer that already has a parent is detached first, so it is listed under one
			// parent only.
			renderer.remove();
		}
		add(renderer, this.renderers.size);
	}

	public void add(AbstractGdxRenderer renderer, int index) {
		if (renderer.parent != null) {
			renderer.remove();
		}
		renderer.parent = this;
		renderers.insert(index, renderer);
	}

	public void addAll(AbstractGdxRenderer[] renderers) {
		for (int i = renderers.length - 1; i >= 0; i--) {
			renderers[i].parent = this;
		}
		this.renderers.addAll(renderers);
	}

	public void addAll(Array<AbstractGdxRenderer> renderers) {
		for (int i = renderers.size - 1; i >= 0; i--) {
			renderers.get(i).parent = this;
		}
		this.renderers.addAll(renderers);
	}

	@Override
	public void dispose() {
		disposeChildren();
		if (parent != null) {
			remove();
		}
		super.dispose();
	}

	public void disposeChildren() {
		// Walks from the end because each child's dispose removes that child from renderers, and a
		// backward walk keeps the indices of unvisited children valid.
		for (int i = renderers.size - 1; i >= 0; i--) {
			AbstractGdxRenderer c = renderers.get(i);
			c.dispose();
		}

	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractGdxRenderer> T findChild(String id) {
		for (int i = 0; i < renderers.size; i++) {
			AbstractGdxRenderer c = renderers.get(i);
			// id must be non-null. Returns the first child with a matching id, cast unchecked to
			// the caller's type.
			if (id.equals(c.id)) {
				return (T) c;
			}
		}
		return null;
	}

	public void setSubRendersVisible(boolean f) {
		for (int i = 0; i < renderers.size; i++) {
			AbstractGdxRenderer c = renderers.get(i);
			c.hidden = !f;
		}
	}

	public void setVisible(String groupName, boolean f) {
		for (int i = 0; i < renderers.size; i++) {
			AbstractGdxRenderer c = renderers.get(i);
			// Only children whose groupName matches, as compared by LangHelper.equals, change
			// visibility.
			if (LangHelper.equals(groupName, c.groupName)) {
				c.hidden = !f;
			}
		}
	}

	public <T extends AbstractGdxRenderer> T getChild(String id) {
		T child = findChild(id);
		if (child == null) {
			// Unlike findChild, a missing id is reported through LangHelper.throwRuntime instead
			// of returning null.
			LangHelper.throwRuntime("Child renderer not found: %s", id);
		}
		return child;
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractGdxRenderer> T get(Enum<?> name) {
		// Maps enum constants to children by ordinal, so child order must follow the enum's
		// declaration order; for example, the third constant gets renderers[2].
		int i = name.ordinal();
		return (T) renderers.get(i);
	}

	public void replace(AbstractGdxRenderer oldOne, AbstractGdxRenderer newOne) {
		// newOne takes oldOne's slot, which keeps the draw order.
		int index = remove(oldOne);
		renderers.insert(index, newOne);
		newOne.parent = this;
	}

	@Override
	public BatchOpType getBatchOpType() {
		return null;
	}

	@Override
	public String getBatchOpParam() {
		return null;
	}

}
