/*
 * Finds a shortest path between two cells of a caller-supplied graph with the A* search. findPath
 * seeds the open list with the start node, then repeatedly moves the open node with the lowest f
 * to the closed list and scores that node's neighbours. Node objects come from the injected
 * nodePool, and cleanup returns them after every search. Per-search state lives in fields, so
 * calls must not overlap.
 */
package lorvario.common.api.math.impl.pathfinder;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.api.math.model.PathFinder;
import lorvario.common.api.pool.model.Pool;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;

/**
 * A star algorithm
 * 
 * @param <C>
 *            coordinate type
 */
public class AStarPathFinder<C> extends GenericBean implements PathFinder<C> {
	
	C goal;
	
	Graph<C> grid;
	
	@Autowired 
	public Pool<Node> nodePool;
	
	C start;
	
	int cellMoveCost = 1;
	
	public NodeList<C> closed = new NodeListImpl<C>();
	
	public NodeList<C> open = new NodeListImpl<C>();
	
	/**
	 * The same list instance is refilled and returned by every successful search, so a caller's
	 * earlier result changes on the next call.
	 */
	final ArrayList<C> path = new ArrayList<C>();
	
	@Override
	public List<C> findPath(Graph<C> grid, C start, C goal) {
		this.grid = grid;
		this.start = start;
		this.goal = goal;

		Node<C> node = node(start, null);
		open.add(node);

		while (!open.isEmpty()) {
			Node<C> x = open.bestNode();
			// The goal is tested only when it is picked as the best open node, not when it is
			// first generated, so the path found has the lowest cost.
			if (x.cell.equals(goal)) {
				// The path must be built before cleanup, since cleanup hands back the nodes whose
				// cameFrom links it follows.
				reconstructPath(x, path);
				// found
				cleanup();
				return path;
			}

			open.remove(x);
			closed.add(x);
			
			int siblingCount = grid.getSiblingCount(x.cell);

			for (int i = 0; i < siblingCount; i++) {
				C y = grid.getSibling(x.cell,i);
				
				if (y==null){
					// no sibling for this entry
					continue;
				}

				if (closed.contains(y)) {
					continue;
				}

				int tentativeIsBetter;
				// Each step costs cellMoveCost times the graph distance between the two cells.
				int tentativeG = x.g + distance(x.cell, y);

				if (open.contains(y)) {
					Node<C> ny = open.getNode(y);

					if (tentativeG < ny.g) {
						tentativeIsBetter = 1;
					} else {
						tentativeIsBetter = 0;
					}

					if (tentativeIsBetter != 0) {
						ny.cameFrom = x;
						ny.g = tentativeG;
						ny.h = h(ny.cell, goal);
						open.setF(ny, ny.g+ny.h);
					}
					
				} else {
					// init computes a g, but it is overwritten with tentativeG below.
					Node<C> ny = node(y, x); 
					ny.cameFrom = x;
					ny.g = tentativeG;
					ny.h = h(ny.cell, goal);
					ny.f = ny.g+ny.h;
					open.add(ny);
				}
			}
		
		}

		// not found
		cleanup();
		return null;
	}
	
	void cleanup() {
		open.reset(nodePool);
		closed.reset(nodePool);
	}
	
	Node<C> node(C cell, Node<C> cameFrom) {
		Node<C> node = nodePool.get();
		init(node, cell, cameFrom);
		return node;
	}
	
	void reconstructPath(Node<C> current, List<C> path) {
		path.clear();
		
		Node<C> cur = current;
		while (cur != null) {
			path.add(cur.cell);
			cur = cur.cameFrom;
		}
		
		// Walking cameFrom yields goal first, so the list is reversed in place; for 5 cells, j=4
		// and jj=2, so pairs 2/2, 1/3 and 0/4 swap.
		int j = path.size() - 1;// index of last elem
		
		int jj = j / 2;// half of elements
		for (int i = jj; i >= 0; i--) {
			C tmp = path.get(i);
			path.set(i, path.get(j - i));
			path.set(j - i, tmp);
		}
	}

	int h(C start, C end) {
		return distance(start,end);
	}
	
	int distance(C start,C end) {
		LangHelper.validate(start!=null, "Start point is null");
		LangHelper.validate(end!=null, "End point is null");
		return cellMoveCost*grid.distance(start, end);
	}
	
	void init(Node<C> node, C cell, Node<C> cameFrom) {
		node.cell = cell;
		node.cameFrom = cameFrom;
		node.g = cameFrom == null ? 0 : cameFrom.g+cellMoveCost;
		node.h = h(node.cell, goal);
		node.f = node.g + node.h;
	}

	
}
