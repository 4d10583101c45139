/*
 * Exposes renderer hierarchies to generic tree code: a node's parent is its parent field, and only
 * CompositeRenderer nodes have children.
 */
package lorvario.common.gdx.api.render.model;

import lorvario.util.lang.Filter;
import lorvario.util.lang.tree.TreeApi;

public class RendererTreeApi implements TreeApi<AbstractGdxRenderer> {

	@Override
	public AbstractGdxRenderer getParent(AbstractGdxRenderer node) {
		return node.parent;
	}

	@Override
	public int getSize(AbstractGdxRenderer node) {
		return node instanceof CompositeRenderer ? ((CompositeRenderer) node).renderers.size : 0;
	}

	@Override
	public AbstractGdxRenderer getChild(AbstractGdxRenderer node, int index) {
		// The caller must pass a CompositeRenderer; all other nodes report size 0.
		return ((CompositeRenderer) node).renderers.get(index);
	}

	public CompositeRenderer removeAll(AbstractGdxRenderer root, Filter<AbstractGdxRenderer> filter, CompositeRenderer result) {
		// Matching nodes are moved into result, which is created on the first match, so null comes
		// back when nothing matches and none was passed in. Children are walked from last to
		// first, so moving one out keeps the remaining indices valid.
		if (filter.accept(root)) {
			if (result == null) {
				result = new CompositeRenderer();
			}
			root.remove();
			result.add(root);
		}

		int size = getSize(root);
		if (size > 0) {
			for (int i = size - 1; i >= 0; i--) {
				AbstractGdxRenderer child = getChild(root, i);
				result = removeAll(child, filter, result);
			}
		}

		return result;
	}

	@Override
	public boolean isClosed(AbstractGdxRenderer node) {
		return false;
	}

}
