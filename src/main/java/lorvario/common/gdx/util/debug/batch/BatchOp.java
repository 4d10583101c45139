/*
 * One recorded batch operation, with the flushes charged to it while it was the innermost open op.
 */
package lorvario.common.gdx.util.debug.batch;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class BatchOp extends AbstractEntity {
	public String param;
	public BatchOpPerformer perfomer;
	public BatchOpType type;
	public Array<BatchFlush> flushes = new Array<BatchFlush>(2);

	/**
	 * Equality ignores the performer and the flushes, so ops with the same type and param compare
	 * equal even when they come from different performers.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BatchOp))
			return false;
		BatchOp op = (BatchOp) obj;
		return op.type == type && LangHelper.equals(op.param, param);
	}

	public boolean isFlush() {
		return (flushes.size > 0);
	}

	public void addFlush() {
		BatchFlush f = new BatchFlush();
		f.op = this;
		// the flush reason is derived from the calling stack
		String stack = StringHelper.getStackTrace();

		// SwitchTexture is tested first, so a stack that names both methods counts as a texture
		// switch.
		if (stack.contains("switchTexture")) {
			f.reason = BatchFlushReason.SwitchTexture;
		} else if (stack.contains("setTransformMatrix")) {
			f.reason = BatchFlushReason.UpdateTransform;
		} else {
			f.reason = BatchFlushReason.Unexpected;
		}

		flushes.add(f);
	}

	public int getFlushCount() {
		return flushes.size;
	}
}
