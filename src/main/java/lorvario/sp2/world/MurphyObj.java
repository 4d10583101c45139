/*
 * Per-object Murphy input and state: held directions with the newest last, the hold flag, the last
 * horizontal facing and a yawn count. reset restores the defaults, with facing back to E.
 */
package lorvario.sp2.world;

import com.badlogic.gdx.utils.Array;

import lorvario.util.math.Dir;

public class MurphyObj extends Stateful<MurphyState> {

    // fields

    public transient Obj obj;

    public boolean dummy;

    public final Array<Dir> dirStack = new Array<Dir>(true, Dir.PRIMARY_COUNT);

    public boolean hold;

    public Dir lastHorzDir = Dir.E;

    public int yawnCount;

    // methods

    public Dir getRequestedDir() {
        return dirStack.size > 0 ? dirStack.get(dirStack.size - 1) : null;
    }

    @Override
    public void reset() {
        super.reset();
        obj = null;
        dirStack.clear();
        hold = false;
        lastHorzDir = Dir.E;
        yawnCount = 0;
    }

    public boolean isPushing() {
        return state == MurphyState.PUSH;
    }
}
