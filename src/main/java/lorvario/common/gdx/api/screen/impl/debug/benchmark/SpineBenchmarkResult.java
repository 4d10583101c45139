/*
 * A plain result record for one spine entity, filled field by field by the spine benchmark and
 * rendered as one table row.
 */
package lorvario.common.gdx.api.screen.impl.debug.benchmark;

import lorvario.util.lang.AbstractIdEntity;

public class SpineBenchmarkResult extends AbstractIdEntity {
	public long skeletonFileLength;
	public long atlasFileLength;

	public long loadTimeMicro;
	public int clipCount;
	public int totalLengthMillis;
	public long totalUpdateTimeMicro;
	public int weight;

	public float weightToLength;
}
