/*
 * One flush charged to a batch op, with its inferred reason.
 */
package lorvario.common.gdx.util.debug.batch;

import lorvario.util.lang.AbstractEntity;

public class BatchFlush extends AbstractEntity {
	public transient BatchOp op;
	public BatchFlushReason reason;
}
