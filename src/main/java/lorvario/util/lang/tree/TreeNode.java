/*
 * Holds one element with its parent link and two child arrays, childNodes and childElements. add,
 * removeChild and replaceElement keep the two aligned index for index, while Tree reads them
 * directly.
 */
package lorvario.util.lang.tree;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.LangHelper;

public class TreeNode<E> extends AbstractEntity implements IdAware<E> {

	E element;
	public int id;

	/**
	 * Null only for the sentinel and for detached nodes, since removeChild clears it.
	 */
	transient TreeNode<E> parent;

	/**
	 * Child nodes and their elements. When modifying childNodes array, also
	 * modify childElements array.
	 */
	transient Array<TreeNode<E>> childNodes;
	transient Array<E> childElements;

	boolean expanded;
	
	boolean populated;

	boolean hasChildren() {
		return childNodes != null && childNodes.size > 0;
	}

	void add(int index, TreeNode<E> node) {
		// Inserts into both arrays at the same index so getElement(i) always matches
		// getNode(i).element.
		childNodes = LangHelper.array(childNodes);
		childNodes.insert(index, node);

		childElements = LangHelper.array(childElements);
		childElements.insert(index, node.element);
		node.parent = this;
	}

	void remove() {
		parent.removeChild(this);
	}

	void removeChild(TreeNode<E> node) {
		// indexOf with true compares by identity, so a different node object never matches.
		int index = childNodes.indexOf(node, true);
		childNodes.removeIndex(index);
		childElements.removeIndex(index);
		node.parent = null;
	}

	void replaceElement(E newElement) {
		element = newElement;
		TreeNode<E> p = parent;
		if (p != null) {
			int idx = p.childNodes.indexOf(this, true);
			parent.childElements.set(idx, newElement);
		}
	}

	/**
	 * Identity comes from the element, not from the numeric id.
	 */
	@Override
	public E getId() {
		return element;
	}

	public int getIndex() {
		return parent.childNodes.indexOf(this, true);
	}

	int size() {
		return childNodes == null ? 0 : childNodes.size;
	}

	public E getElement(int index) {
		return childElements.get(index);
	}

	public TreeNode<E> getNode(int index) {
		return childNodes.get(index);
	}
}
