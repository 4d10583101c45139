/*
 * Pooled event payload naming the world, the event type, and the cell and obj involved; reset
 * clears all four references for reuse.
 */
package lorvario.sp2.world;

import lorvario.common.api.pool.model.Poolable;
import lorvario.util.lang.AbstractEntity;

public class WorldEvent extends AbstractEntity implements Poolable {
	public transient Cell cell;

	public transient Obj obj;
	public WorldEventType type;
	public World world;

	@Override
	public void reset() {
		world = null;
		type = null;
		cell = null;
		obj = null;
	}
}
