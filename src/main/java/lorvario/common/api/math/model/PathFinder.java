/*
 * Contract for path search over a graph whose cells expose indexed neighbours and integer
 * distances.
 */
package lorvario.common.api.math.model;

import java.util.List;

public interface PathFinder<C> {

	interface Graph<C> {
		int distance(C start, C cell);
		
		int getSiblingCount(C cell);
		
		C getSibling(C cell, int directionIndex);
	}
	
	List<C> findPath(Graph<C> grid, C start, C end);
	
}
