/*
 * Holds one side's recorded time and state for a single level, defaulting to LOCKED when that side
 * has not reached it. Two such values are equal when states match and SpFormat.timeEquals accepts
 * their times.
 */
package lorvario.sp2.compare;

import lorvario.sp2.SpFormat;
import lorvario.sp2.level.LevelState;
import lorvario.util.lang.AbstractEntity;

public class CompareLevel extends AbstractEntity {

    public float time;

    public LevelState state = LevelState.LOCKED;

    public final transient Compare2Level parent;

    public CompareLevel(Compare2Level parent) {
        super();
        this.parent = parent;
    }

    public CharSequence getTimeText() {
        return parent.parent.manager.levelApi.getPlayTimeText(time);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CompareLevel)) return false;
        CompareLevel that = (CompareLevel) o;
        return state == that.state && SpFormat.timeEquals(time, that.time);
    }
}
