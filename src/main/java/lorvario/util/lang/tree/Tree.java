/*
 * Keeps an ordered tree of elements. nodeMap maps each element to its TreeNode, and a hidden
 * rootNode whose element is null stands for the top level, so passing null as a parent means "at
 * the top". Changes made through add, remove and insertBefore update the node links and the map
 * first, then fire elementAdded or elementRemoved through events. The public added* and removed*
 * fields hold the details only while that event runs. getChildren can fill children lazily through
 * builder, and getNext and the iterator walk the tree in pre-order.
 */
package lorvario.util.lang.tree;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;

public class Tree<E> extends GenericBean implements Iterable<E>, TreeApi<E> {

	// EVENT FIELDS

	public E addedElement;
	/**
	 * The added* and removed* fields are set just before their event fires and cleared right
	 * after, with indices set back to -1, so listeners must read them inside the callback.
	 */
	public int addedIndex;
	public E addedParent;
	public E updatedElement;
	public E removedElement;
	public E removedParent;
	public int removedIndex;

	/**
	 * IMPLEMENTATION
	 */
	final Map<E, TreeNode<E>> nodeMap = LangHelper.createMap();

	/**
	 * Taken and incremented once for each node the internal add creates; remove and clear do not
	 * reset it.
	 */
	public int idSeq;

	/**
	 * getChildren calls this with an element whose node is not yet populated; refresh clears that
	 * flag so it runs again.
	 */
	public Callable.CP<E> builder;
	/**
	 * Only add(element, parent) and importTree use it; the indexed add, insertBefore and addTree
	 * place elements at the exact position given.
	 */
	public Comparator<E> comparator;

	/**
	 * Sentinel that is not stored in nodeMap, which is why getNode and findNode handle null before
	 * the map lookup.
	 */
	final TreeNode<E> rootNode = new TreeNode<E>();

	public final GenericPayloadEventManager<TreeEventType> events = GenericPayloadEventManager.create(this);

	public Comparator<E> getComparator() {
		return comparator;
	}

	public void setComparator(Comparator<E> comparator) {
		this.comparator = comparator;
	}

	/**
	 * Maps null to the sentinel and throws for an unknown element, so callers get either a node or
	 * an exception, never null.
	 */
	TreeNode<E> getNode(E element) {
		TreeNode<E> node;
		if (element == null) {
			node = rootNode;
		} else {
			node = nodeMap.get(element);
		}
		if (node == null) {
			throw new IllegalArgumentException("Element not found: " + element);
		}
		return node;
	}

	/**
	 * Does the same lookup without the check: an unknown element yields null, which indexOf and
	 * insertBefore treat as "not in the tree".
	 */
	TreeNode<E> findNode(E element) {
		if (element == null) {
			return rootNode;
		}
		return nodeMap.get(element);
	}

	void assertExists(E element) {
		if (nodeMap.get(element) == null) {
			throw new IllegalArgumentException("Element not found: " + element);
		}
	}

	void assertNotExists(E element) {
		if (nodeMap.get(element) != null) {
			throw new IllegalArgumentException("Element exists: " + element);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(StringHelper.toShortString(this));
		sb.append(", size=" + getSize());
		sb.append("\r\n");
		toString(sb, null, "\r\n");
		return sb.toString();
	}

	/**
	 * The indent starts with the line break and gains one '|' per level, so a top-level element
	 * prints as break, '|', element and a grandchild as break, '||', element.
	 */
	void toString(StringBuilder sb, E parent, String indent) {
		if (parent != null) {
			sb.append(indent);
			sb.append(StringHelper.toShortString(parent));
		}
		int count = getElementCount(parent);
		if (count > 0) {
			String newIdent = indent + "|";
			for (int i = 0; i < count; i++) {
				E child = get(parent, i);
				toString(sb, child, newIdent);
			}
		}
	}

	public int getSize() {
		return getSize(rootNode, true);
	}

	@Override
	public int getSize(E element) {
		TreeNode<E> node = getNode(element);
		return getSize(node, false);
	}

	public int getSizeDeep(E element) {
		TreeNode<E> node = getNode(element);
		return getSize(node, true);
	}

	/**
	 * When deep is set, each child's own deep count is added. For example, two top-level elements,
	 * one of them with three children, give 2 shallow and 5 deep from the root.
	 */
	int getSize(TreeNode<E> node, boolean deep) {
		int result;
		Array<TreeNode<E>> children = node.childNodes;
		if (children == null) {
			result = 0;
		} else {
			result = children.size;
		}
		if (deep && result > 0) {
			for (TreeNode<E> childNode : children) {
				result += getSize(childNode, deep);
			}
		}
		return result;
	}

	public int getElementCount(E element) {
		TreeNode<E> node = getNode(element);
		if (node.childNodes == null) {
			return 0;
		}
		return node.childNodes.size;
	}

	public E get(E element, int index) {
		TreeNode<E> node = getNode(element);
		return node.childNodes.get(index).element;
	}

	public E getNextSibling(E element) {
		E result;
		int index = indexOf(element);
		E parent = getParent(element);
		if (index < getElementCount(parent) - 1) {
			index++;
			result = get(parent, index);
		} else {
			result = null;
		}
		return result;
	}

	public E getPrevSibling(E element) {
		E result;
		int index = indexOf(element);
		E parent = getParent(element);
		if (index > 0) {
			index--;
			result = get(parent, index);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Null is reported as absent here, even though other methods treat it as the sentinel.
	 */
	public boolean contains(E element) {
		if (element == null) {
			return false;
		}
		return nodeMap.get(element) != null;
	}

	@Override
	public E getParent(E element) {
		E result;
		TreeNode<E> node = getNode(element);
		TreeNode<E> parent = node.parent;
		if (parent == null) {
			result = null;
		} else {
			result = parent.element;
		}
		return result;
	}

	public int indexOf(E element) {
		TreeNode<E> node = findNode(element);
		if (node == null) {
			return -1;
		}
		return node.parent.childNodes.indexOf(node, true);
	}

	public void add(E element, E parent, int index) {
		assertNotExists(element);
		TreeNode<E> parentNode = getNode(parent);
		add(element, parentNode, index);
	}

	TreeNode<E> add(E element, TreeNode<E> parent, int index) {
		TreeNode<E> newNode = new TreeNode<E>();
		newNode.id = idSeq++;
		newNode.element = element;
		parent.add(index, newNode);
		// The map entry is made before the event fires, so listeners can already look up the new
		// element.
		nodeMap.put(element, newNode);
		fireAdded(element, parent.element, index);
		return newNode;
	}

	void fireAdded(E element, E parent, int index) {
		addedElement = element;
		addedParent = parent;
		addedIndex = index;
		events.fireEvent(TreeEventType.elementAdded, this);
		addedElement = null;
		addedParent = null;
		addedIndex = -1;
	}

	/**
	 * With a comparator, the scan stops at the first sibling that is not smaller. For siblings [1,
	 * 3, 5], a new 3 gets index 1 and goes in before the existing equal one.
	 */
	public void add(E element, E parent) {
		int index = getElementCount(parent);
		if (comparator != null) {
			index = 0;
			int count = getElementCount(parent);
			for (; index < count; index++) {
				E element2 = get(parent, index);
				int result = comparator.compare(element, element2);
				if (result <= 0) {
					break;
				}
			}
		}
		add(element, parent, index);
	}

	public void add(Collection<E> elements, E parent) {
		if (elements != null) {
			for (E element : elements) {
				add(element, parent);
			}
		}
	}

	/**
	 * Children are removed last to first so the indices still to visit stay valid, and each
	 * descendant fires its own elementRemoved before its parent does.
	 */
	public void remove(E element) {
		assertExists(element);
		int count = getElementCount(element);
		for (int i = count - 1; i >= 0; i--) {
			remove(element, i);
		}

		TreeNode<E> node = getNode(element);

		// Parent and index are read before detaching, because afterwards the node has no parent to
		// search.
		E parent = getParent(element);
		int index = indexOf(element);
		node.remove();
		nodeMap.remove(element);

		fireRemoved(element, parent, index);
	}

	void fireRemoved(E element, E parent, int index) {
		removedElement = element;
		removedParent = parent;
		removedIndex = index;
		events.fireEvent(TreeEventType.elementRemoved, this);
		removedElement = null;
		removedParent = null;
		removedIndex = -1;
	}

	public void remove(E parent, int index) {
		E element = get(parent, index);
		remove(element);
	}

	/**
	 * Removes top-level elements one at a time through remove, so every element fires its own
	 * event.
	 */
	public void clear() {
		while (getElementCount(null) > 0) {
			E element = get(null, 0);
			remove(element);
		}
	}

	/**
	 * Fills result from the top-level ancestor down to the element, leaving out the sentinel; a
	 * supplied array is cleared and reused.
	 */
	public Array<E> getPath(E element, Array<E> result) {
		TreeNode<E> node = getNode(element);
		if (node == null) {
			return null;
		}
		if (result == null) {
			result = LangHelper.array();
		} else {
			result.clear();
		}
		while (node != rootNode) {
			result.insert(0, node.element);
			node = node.parent;
		}
		return result;
	}

	/**
	 * Top-level elements have depth 0, and each level below adds one through recursion on the
	 * parent.
	 */
	public int getDepth(E element) {
		int result;
		E parent = getParent(element);
		if (parent == null) {
			result = 0;
		} else {
			result = getDepth(parent) + 1;
		}
		return result;
	}

	@Override
	public Iterator<E> iterator() {
		return iterator(null);
	}

	public Iterator<E> iterator(E root) {
		return new TreeIterator(this, root);
	}

	/**
	 * Pre-order iterator that works one step ahead: cursor already holds what next() will return,
	 * or null when done. The start element itself is skipped, because the constructor moves past
	 * it.
	 */
	class TreeIterator implements Iterator<E> {

		E cursor;
		Tree<E> tree;
		E root;

		TreeIterator(Tree<E> tree, E root) {
			this.tree = tree;
			this.root = root;
			cursor = root;
			moveCursor();
		}

		void moveCursor() {
			if (cursor == null) {
				cursor = tree.getFirst();
			} else {
				cursor = tree.getNext(cursor);
			}
			if (LangHelper.equals(root, cursor)) {
				// ok, no more elements
				cursor = null;
			}
		}

		@Override
		public boolean hasNext() {
			return cursor != null;
		}

		@Override
		public E next() {
			if (cursor == null) {
				LangHelper.throwNotAllowed();
			}
			E result = cursor;
			moveCursor();
			return result;
		}

		@Override
		public void remove() {
			LangHelper.throwNotAllowed();
		}

	}

	/**
	 * getSize() counts the whole tree, but it is zero exactly when there is no top-level element.
	 */
	public E getFirst() {
		if (getSize() > 0) {
			return get(null, 0);
		} else {
			return null;
		}
	}

	/**
	 * Pre-order successor: the first child, else the next sibling, else the next sibling of the
	 * nearest ancestor that has one. With A holding A1 and A2, and B after A, getNext(A2) climbs
	 * to A and returns B.
	 */
	public E getNext(E element) {
		E result;
		if (element == null) {
			result = getFirst();
		} else if (getElementCount(element) > 0) {
			result = get(element, 0);
		} else {
			result = getNextSibling(element);
			if (result == null) {
				result = getParentNext(element);
			}
		}
		return result;
	}

	/**
	 * Climbs one ancestor per call and ends with null once past the top level, where getParent
	 * reports null.
	 */
	E getParentNext(E element) {
		E result;
		E parent = getParent(element);
		if (parent != null) {
			result = getNextSibling(parent);
			if (result == null) {
				result = getParentNext(parent);
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Returns the child elements, letting the builder populate the node first
	 * if it has not been populated yet.
	 */
	public Array<E> getChildren(E element) {
		TreeNode<E> node = getNode(element);
		if (builder != null) {
			if (!node.populated) {
				builder.call(element);
				// The flag is set only after the builder returns, so a builder that throws leaves
				// the node unpopulated and the next call tries again.
				node.populated = true;
			}
		}
		// Returns the node's own array, kept aligned with childNodes. It stays null if no child
		// was ever added, and changing it directly would break that alignment.
		return node.childElements;
	}

	public E getFirstChild(E element) {
		TreeNode<E> node = getNode(element);
		if (LangHelper.isEmpty(node.childNodes)) {
			return null;
		}
		return node.childNodes.get(0).element;
	}

	/**
	 * Leaves the structure untouched and only notifies listeners about an element that must
	 * already be present.
	 */
	public void elementUpdated(E element) {
		assertExists(element);
		updatedElement = element;
		events.fireEvent(TreeEventType.elementUpdated, this);
		updatedElement = null;
	}

	/**
	 * Each pass removes the current first child together with its descendants, firing their
	 * events.
	 */
	public void removeChildren(E element) {
		for (;;) {
			E firstChild = getFirstChild(element);
			if (firstChild == null) {
				break;
			}
			remove(firstChild);
		}
	}

	public int getLeafCount(E element) {
		TreeNode<E> node = getNode(element);
		return _getLeafCount(node);
	}

	public int getLeafCount() {
		return getLeafCount(null);
	}

	/**
	 * A childless node counts as one leaf, except the sentinel, so an empty tree gives 0. A
	 * holding A1 and A2, plus a childless B, gives 3.
	 */
	int _getLeafCount(TreeNode<E> parent) {
		int result = 0;
		if (!parent.hasChildren()) {
			if (parent != rootNode) {
				result = 1;
			}
		} else {
			for (TreeNode<E> node : parent.childNodes) {
				result += _getLeafCount(node);
			}
		}
		return result;
	}

	public List<E> getLeafElements(E element, List<E> result) {
		if (result == null) {
			result = new ArrayList<E>();
		} else {
			result.clear();
		}
		_getLeafElements(getNode(element), result);
		return result;
	}

	void _getLeafElements(TreeNode<E> parent, List<E> result) {
		if (!parent.hasChildren()) {
			if (parent != rootNode) {
				result.add(parent.element);
			}
		} else {
			for (TreeNode<E> node : parent.childNodes) {
				_getLeafElements(node, result);
			}
		}
	}

	public List<E> getLeafElements(E element) {
		return getLeafElements(element, null);
	}

	public List<E> getLeafElements(List<E> result) {
		return getLeafElements(null, result);
	}

	public List<E> getLeafElements() {
		return getLeafElements(null, null);
	}

	/**
	 * The same node takes the new element, so position, children and flags are kept and no event
	 * fires. replaceElement updates the parent's childElements slot, and the old element must be
	 * present.
	 */
	public void replace(E oldElement, E newElement) {
		TreeNode<E> node = nodeMap.remove(oldElement);
		node.replaceElement(newElement);
		nodeMap.put(newElement, node);
	}

	public static <T> Tree<T> create() {
		return new Tree<T>();
	}

	public static <T> Tree<T> create(T rootElement) {
		Tree<T> result = create();
		result.add(rootElement, null);
		return result;
	}

	/**
	 * Maps the children of element in another tree under parent; a null mapping drops that element
	 * and its whole subtree. getElementCount does not run the other tree's builder, so a source
	 * child is descended into only if it already has child nodes.
	 */
	public <X> void transform(E parent, Tree<X> tree, X element, Callable.CRP<E, X> transformer) {
		Array<X> elements = tree.getChildren(element);
		if (elements != null) {
			for (X element2 : elements) {
				E element3 = transformer.call(element2);
				if (element3 != null) {
					add(element3, parent);
					if (tree.getElementCount(element2) > 0) {
						transform(element3, tree, element2, transformer);
					}
				}
			}
		}
	}

	/**
	 * Checking starts at the descendant's parent, so an element is not its own ancestor, while a
	 * null ancestor (the sentinel) is an ancestor of every element.
	 */
	public boolean isAncestor(E aAncestor, E aDescendant) {
		TreeNode<E> ancestor = getNode(aAncestor);
		TreeNode<E> descendant = getNode(aDescendant);
		while (descendant != null) {
			if (descendant.parent == ancestor) {
				return true;
			}
			descendant = descendant.parent;
		}
		return false;
	}

	public boolean isLeaf(E element) {
		TreeNode<E> node = getNode(element);
		return !node.hasChildren();
	}

	public void updateBegin() {
		events.addLock(this);
	}

	/**
	 * Removes the lock that updateBegin set, then fires changed whether or not anything changed in
	 * between.
	 */
	public void updateEnd() {
		events.removeLock(this);
		events.fireEvent(TreeEventType.changed, this);
	}

	/**
	 * Moves an element already in the tree to just before aBefore, under aBefore's parent, keeping
	 * its subtree and map entry; an element not in the tree is ignored.
	 */
	public void insertBefore(E aElement, E aBefore) {
		final TreeNode<E> pBefore = getNode(aBefore);

		int pTargetIndex = pBefore.getIndex();

		{
			final TreeNode<E> pNode = findNode(aElement);
			if (pNode != null) {
				final E pOldParent = pNode.parent.element;
				final int pIndex = pNode.getIndex();
				// Removing an earlier sibling shifts the target left by one: moving A before C in
				// [A, B, C, D] turns target 2 into 1, and inserting there gives [B, A, C, D].
				if (pNode.parent == pBefore.parent && pIndex < pTargetIndex) {
					pTargetIndex--;
				}
				pNode.remove();
				fireRemoved(aElement, pOldParent, pIndex);

				final TreeNode<E> pParent = pBefore.parent;
				pParent.add(pTargetIndex, pNode);
				final int pNewIndex = pNode.getIndex();

				fireAdded(aElement, pParent.element, pNewIndex);
			}
		}
	}

	/**
	 * The copy shares the element objects but not the comparator or builder, so children are
	 * appended in their original order.
	 */
	public Tree<E> createSubtree(E root) {
		Tree<E> result = new Tree<E>();
		result.add(root, null);
		buildSubtree(getNode(root), result);
		return result;
	}

	void buildSubtree(TreeNode<E> node, Tree<E> result) {
		int childCount = node.size();
		for (int i = 0; i < childCount; i++) {
			TreeNode<E> child = node.getNode(i);
			result.add(child.element, node.element);
			buildSubtree(child, result);
		}
	}

	public void addTree(Tree<E> aTree, E aRef, int aIndex) {
		final TreeNode<E> pRef = getNode(aRef);
		final TreeNode<E> pRef2 = aTree.getNode(null);
		addTree(aTree, pRef2, pRef, aIndex);
	}

	/**
	 * Top-level children go to consecutive positions from aIndex, and each one's children follow
	 * recursively from 0, keeping their order. The internal add used here skips the comparator.
	 */
	void addTree(Tree<E> aTree, TreeNode<E> aRef2, TreeNode<E> aRef, int aIndex) {
		final int pCount = aRef2.size();
		for (int i = 0; i < pCount; i++) {
			TreeNode<E> pChild = aRef2.getNode(i);
			TreeNode<E> pParent = add(pChild.element, aRef, aIndex + i);

			if (pChild.size() > 0) {
				addTree(aTree, pChild, pParent, 0);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public E[] getPath(E aElement, Class<E> aClass) {
		TreeNode<E> node = getNode(aElement);
		if (node == null) {
			return null;
		}

		// Counts the levels up to the sentinel to size an array of aClass, then fills it from the
		// back. C under B under A gives length 3 and [A, B, C].
		int length = 0;
		{
			TreeNode<E> pCursor = node;
			while (pCursor != rootNode) {
				pCursor = pCursor.parent;
				length++;
			}
		}

		Object[] result = (Object[]) java.lang.reflect.Array.newInstance(aClass, length);
		for (int i = 0; i < length; i++) {
			result[length - i - 1] = node.element;
			node = node.parent;
		}
		return (E[]) result;
	}

	public E findLastLeaf() {
		TreeNode<E> node = findLastLeaf(rootNode);
		if (node == null) {
			return null;
		}
		return node.element;
	}

	/**
	 * Follows the last child at each level. On an empty tree it returns the sentinel, so
	 * findLastLeaf() yields its null element.
	 */
	public TreeNode<E> findLastLeaf(TreeNode<E> node) {
		int size = node.size();
		if (size == 0) {
			return node;
		}
		node = node.getNode(size - 1);
		return findLastLeaf(node);
	}

	/**
	 * Uses add(element, parent), so the comparator orders siblings and an element already present
	 * throws.
	 */
	public void importTree(TreeApi<E> aApi, E element, E parent) {
		add(element, parent);
		int count = aApi.getSize(element);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				E child = aApi.getChild(element, i);
				importTree(aApi, child, element);
			}
		}
	}

	// NODE API

	@Override
	public E getChild(E a, int aIndex) {
		return get(a, aIndex);
	}

	@Override
	public boolean isClosed(E aElement) {
		// The sentinel is never closed; other elements stay closed until expand sets the flag,
		// which starts false on every node.
		if (aElement == null) {
			return false;
		}
		TreeNode<E> pNode = getNode(aElement);
		return !pNode.expanded;
	}

	public void expand(E a, boolean aExpand) {
		TreeNode<E> pNode = getNode(a);
		pNode.expanded = aExpand;
	}

	public void expand(E a) {
		expand(a, true);
	}

	public void collapse(E a) {
		expand(a, false);
	}

	/**
	 * Iterates in pre-order, which covers every element but not the sentinel.
	 */
	public void collapse() {
		for (E e : this) {
			collapse(e);
		}
	}

	/**
	 * Maps elements in pre-order, skipping null results but still visiting their children;
	 * maxDepth counts levels below element. getChildren may run the builder along the way.
	 */
	public <T> Array<T> toArray(E element, boolean includeElement, int maxDepth, Callable.CRP<T, E> r,
	        Array<T> result) {
		result = LangHelper.array(result);
		if (includeElement) {
			T e = r.call(element);
			if (e != null) {
				result.add(e);
			}
		}
		if (maxDepth > 0) {
			Array<E> children = getChildren(element);
			if (children != null) {
				for (E child : children) {
					toArray(child, true, maxDepth - 1, r, result);
				}
			}
		}
		return result;
	}

	public <T> Array<T> toArray(E element, boolean includeElement, int maxDepth, Callable.CRP<T, E> r) {
		return toArray(element, includeElement, maxDepth, r, null);
	}

	public <T> Array<T> toArray(E element, Callable.CRP<T, E> r) {
		return toArray(element, false, 1, r, null);
	}

	/**
	 * Drops the children with their events and resets both flags, so the next getChildren asks the
	 * builder again and the element reads as closed.
	 */
	public void refresh(E a) {
		TreeNode<E> pNode = getNode(a);
		removeChildren(a);

		pNode.populated = false;
		pNode.expanded = false;
	}

	public void refreshChildren(E parent) {
		Array<E> children = getChildren(parent);
		if (children == null) {
			return;
		}
		for (E child : children) {
			refresh(child);
		}
	}

}
