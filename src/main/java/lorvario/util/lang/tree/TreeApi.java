package lorvario.util.lang.tree;

/*
 * Minimal tree API to describe elements
 */
public interface TreeApi<E> {

	/**
	 * aIndex ranges from 0 to getSize(aParent) - 1.
	 */
	E getChild(E aParent, int aIndex);

	E getParent(E aElement);

	/*
	 * Get element size, NOT including descendants.
	 */
	int getSize(E aParent);

	boolean isClosed(E aElement);
}
