/*
 * Keeps search nodes in a HashMap from cell to node. Lookup and removal go by cell. bestNode scans
 * every entry, so each pick is linear in the list size.
 */
package lorvario.common.api.math.impl.pathfinder;

import java.util.HashMap;
import java.util.Map;

import lorvario.common.api.pool.model.Pool;

class NodeListImpl<C> implements NodeList<C> {
	
	/**
	 * One node per cell: adding a second node for the same cell replaces the first.
	 */
	private Map<C,Node<C>>cellNodeMap = new HashMap<C,Node<C>>();
	
	public boolean isEmpty() {
		return cellNodeMap.isEmpty();
	}
	
	public Node<C> getNode(C node) {
		return cellNodeMap.get(node);
	}

	public void remove(Node<C> x) {
		cellNodeMap.remove(x.cell);
	}

	public Node<C> bestNode() {
		Node<C> node = null;
		
		for (Node<C> nodeW :cellNodeMap.values()){
			// The strict less-than keeps the first node met among equal f values, in HashMap
			// order; an empty map gives null.
			if (node==null||nodeW.f<node.f){
				node = nodeW;
			}
		}
		
		return node;
	}

	public boolean contains(C y) {
		return cellNodeMap.containsKey(y);
	}

	public void add(Node<C> node) {
		cellNodeMap.put(node.cell,node);
	}

	public void reset(Pool<Node> nodePool) {
		for (Node<C> nodeW :cellNodeMap.values()){
			nodePool.put(nodeW);
		}
		cellNodeMap.clear();
	}

	public void setF(Node<C> node, int f) {
		node.f = f;
	}

}
