/*
 * Tracks a long total against ascending thresholds in levels and reports progress inside the
 * current level. set finds the level by binary search and caches that level's start and end in
 * progressMin and progressMax, which the ProgressFloat methods read. Because of this, setLevels
 * must supply levels before add, set or setLevel are used. valueAnimated is a separate counter,
 * and finishAnimated moves a delta from it into the real value.
 */
package lorvario.util.lang.value;

import java.util.Arrays;

import lorvario.common.api.pool.model.Poolable;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.StringHelper;

public class LevelProgressLong extends AbstractEntity implements Poolable, ProgressFloat {

	public final MIntHolder level = new MIntHolder();

	public int levelBase = 1;

	public final MLongHolder value = new MLongHolder();
	public final MLongHolder valueAnimated = new MLongHolder();
	
	long[] levels;
	long progressMax;
	long progressMin;
	
	public void add(int v) {
		if (v != 0) {
			set(value.getLong() + v);
		}
	}

	public void set(long value) {
		int l = getLevel(value);
		// With levelBase 1 and levels {100, 300}, value 150 gives level 2, so progressMin is 100
		// and progressMax is 300.
		progressMin = getLevelValue(l);
		progressMax = getLevelValue(l + 1);
		
		this.level.setInt(l);
		this.value.setLong(value);
	}

	/**
	 * The first level starts at 0 and any level past the last threshold ends at Long.MAX_VALUE;
	 * with levels {100, 300} and levelBase 1, level 2 maps to 100, level 3 to 300 and level 4 to
	 * Long.MAX_VALUE.
	 */
	public long getLevelValue(int level) {
		int i = level - levelBase;
		if (i <= 0) {
			return 0;
		}
		if (i > levels.length) {
			return Long.MAX_VALUE;
		}
		i--;
		return levels[i];
	}

	public int getLevel(long value) {
		// Requires levels sorted ascending, and a value equal to a threshold counts as reaching
		// it: 100 against {100, 300} is found at index 0, bumped to 1, giving level 2, while 50
		// has insertion point 0 and gives level 1.
		int insertionPoint = Arrays.binarySearch(levels, value);
		if (insertionPoint >= 0) {
			insertionPoint++;
		} else {
			insertionPoint = (-insertionPoint - 1);
		}
		return insertionPoint + levelBase;
	}
	
	@Override
	public float getProgressValue() {
		// Measured from the level start, with getProgressMin fixed at 0 and getProgressMax the
		// level width, so the normal is the fraction through the current level.
		return (float)(value.getLong() - progressMin);
	}

	@Override
	public float getProgressMin() {
		return 0;
	}

	@Override
	public float getProgressNormal() {
		return Stub.getProgressNormal(this);
	}

	boolean isValidState() {
		value.getLong();
		return true;
	}

	@Override
	public float getProgressMax() {
		return (float)(progressMax - progressMin);
	}

	public long getProgressMinLong() {
		return progressMin;
	}
	public long getProgressMaxLong() {
		return progressMax;
	}
	public long getProgressValueLong() {
		return value.getLong();
	}
	
	public long[] getLevels() {
		return levels;
	}

	public int getLevel() {
		return level.getInt();
	}
	
	public float getLevelFloat() {
		// Value 150 in level 2, which spans 100 to 300, gives 2.25.
		return getLevel() + getProgressNormal();
	}
	
	public void setLevels(long[] levels, boolean resetCurrentLevelValue) {
		for (int i = 1; i < levels.length; i++) {
			long i0 = levels[i-1];
			long i1 = levels[i];
		}

		this.levels = levels;

		// Recomputes level and bounds for the unchanged value against the new thresholds.
		if (resetCurrentLevelValue) {
			set(value.getLong());
		}
	}

	@Override
	public void reset() {
		super.reset();

		progressMax = 0;
		progressMin = 0;
		levels = null;
		level.setInt(0);
		value.setLong(0);
		value.reset();
		valueAnimated.setLong(0);
	}

	public long getLong() {
		return value.getLong();
	}

	public void addAnimated(int delta) {
		valueAnimated.add(delta);
	}

	public void addAnimated(long delta) {
		valueAnimated.add(delta);
	}
	
	public long getAnimated() {
		return valueAnimated.getLong();
	}

	public void finishAnimated(int delta) {
		valueAnimated.add(-delta);
		// The same delta leaves the animated counter and joins the real value, so their sum stays
		// the same.
		add(delta);
	}

	@Override
	public String toString() {
		return "level=" + level + ", levelFloat=" + StringHelper.format("%.3f", getLevelFloat()) + ", levelBase=" + levelBase + ", progressMax=" + progressMax + ", progressMin=" + progressMin + ", value=" + value + ", valueAnimated=" + valueAnimated;
	}

	public void setLevel(int l) {
		set(getLevelValue(l));
	}

}
