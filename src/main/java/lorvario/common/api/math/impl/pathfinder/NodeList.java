/*
 * Set of search nodes keyed by cell, used as A*'s open and closed lists; reset returns nodes to a
 * pool.
 */
package lorvario.common.api.math.impl.pathfinder;

import lorvario.common.api.pool.model.Pool;

public interface NodeList<C> {
	
	boolean isEmpty();
	
	Node<C> getNode(C cell);

	void remove(Node<C> node);
	
	Node<C> bestNode();

	boolean contains(C node);
	
	void add(Node<C> node);

	void reset(Pool<Node> nodePool);

	void setF(Node<C> node, int i);
	
}
