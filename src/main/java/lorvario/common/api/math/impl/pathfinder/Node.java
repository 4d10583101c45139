/*
 * Search record for one cell, with cost so far g, estimate h and sum f; reset clears it for
 * pooling.
 */
package lorvario.common.api.math.impl.pathfinder;

import lorvario.common.api.pool.model.Poolable;

public class Node<C> implements Poolable {
	
	/** cell coords */  
	public C cell; 
	Node<C> cameFrom; 
	int g;
	int h;
	public int f;
	
	@Override
	public void reset() {
		this.cell = null;  
		this.cameFrom = null; 
		g = 0;
		h = 0;
		f = 0;
	}
	
	
}
