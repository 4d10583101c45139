package lorvario.sp2.level;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import lorvario.util.lang.AbstractEntity;

/**
 * Per-set progress. currentLevel -1 means all levels are completed; skippedLevels and
 * starredLevels hold level indices.
 */
public class PersistentLevelSetDetails extends AbstractEntity {
	public int currentLevel;

	public final IntArray skippedLevels = new IntArray(); // skipped

	/**
	 * Not stored; saveDetails recomputes it.
	 */
	public transient String name;

	// play time for each level by index; 0 where no time recorded
	public final FloatArray times = new FloatArray();

	public final FloatArray bestTimes = new FloatArray();

	// starred levels
	public final IntArray starredLevels = new IntArray();

	@Override
	public void reset() {
		super.reset();
		skippedLevels.clear();
		currentLevel = 0;
		times.clear();
		bestTimes.clear();
		starredLevels.clear();
	}

}
