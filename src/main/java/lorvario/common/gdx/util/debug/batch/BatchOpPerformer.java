/*
 * Implemented by anything whose drawing BatchDump should record as an op.
 */
package lorvario.common.gdx.util.debug.batch;

public interface BatchOpPerformer {
	BatchOpType getBatchOpType();

	String getBatchOpParam();
}
