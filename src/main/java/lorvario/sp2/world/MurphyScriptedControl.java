/*
 * Drives a bound Murphy from a compact script string. parseActions turns the script into (action
 * bitmask, frame delta) pairs stored flat in a short array. onBind rewinds to the first pair and
 * loads it at once. On every change of the world frame holder, the listener moves to the next pair
 * when the frame reaches the accumulated target, then copies the current bitmask into the model's
 * four direction flags and its hold flag. isFinished reports when no delta is left to wait for.
 */
package lorvario.sp2.world;

import com.badlogic.gdx.utils.ShortArray;

import lorvario.context.annotations.Bind;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.MInt;
import lorvario.util.math.Dir;

public class MurphyScriptedControl extends BindableImpl<Murphy> {
    final static short ACTION_NONE = 0;
    /**
     * Single-bit flags, so one script pair can combine several, e.g. UP|RIGHT|HOLD = 19.
     */
    final static short ACTION_UP = 1, ACTION_RIGHT = 2, ACTION_DOWN = 4, ACTION_LEFT = 8, ACTION_HOLD = 16;

    @Bind("world.frameHolder")
    final HolderListener<MInt> frameListener = new HolderListener.Adapter<MInt>() {
        @Override
        public void afterSet(HolderView<MInt> holder, MInt newFrame, MInt oldFrame) {
            // Advance exactly when the new frame equals the target, so a pair's actions last for
            // its delta frames. E.g. "N5E10": N is held until frame 5 starts, then E until frame
            // 15 starts, then nothing.
            if (targetFrame == newFrame.getValue()) {
                updateCursor();
            }
            // The flags are written on every frame change, not only when the pair changes, so the
            // model's input is set again each frame from actions.
            model.setDir(Dir.N, (actions & ACTION_UP) != 0);
            model.setDir(Dir.E, (actions & ACTION_RIGHT) != 0);
            model.setDir(Dir.S, (actions & ACTION_DOWN) != 0);
            model.setDir(Dir.W, (actions & ACTION_LEFT) != 0);
            model.setHold((actions & ACTION_HOLD) != 0);
        }
    };
    /**
     * Bitmask of the pair being played; ACTION_NONE once the script is used up.
     */
    short actions;
    World world;
    /**
     * Flat layout [actions0, delta0, actions1, delta1, ...]; parseActions always adds both values
     * of a pair, so the size is even.
     */
    final ShortArray array = new ShortArray();
    int cursor;
    /**
     * Frame at which the next pair starts; -1 once no delta remains, which stops all advancing.
     */
    int targetFrame;

    @Override
    protected void onBind(Murphy model) {
        super.onBind(model);
        this.world = model.world;
        targetFrame = 0;
        cursor = 0;
        // Loads the first pair right away, so its actions apply from the first frame after
        // binding.
        updateCursor();
    }

    @Override
    protected void onUnbind(Murphy model) {
        this.world = null;
        super.onUnbind(model);
    }

    /**
     * Consumes one actions value and one delta per call; the delta is added to targetFrame, so
     * targets are cumulative frame numbers rather than durations.
     */
    void updateCursor() {
        if (cursor < array.size) {
            actions = array.get(cursor++);
        } else {
            actions = ACTION_NONE;
        }
        if (cursor < array.size) {
            int delta = array.get(cursor++);
            targetFrame += delta;
        } else {
            // Without a further delta there is nothing to wait for, so -1 marks the end and
            // isFinished turns true.
            targetFrame = -1;
        }
    }

    /**
     * Each pair is a run of non-digit characters followed by a run of decimal digits. Letters are
     * matched case-insensitively: H adds hold, X adds nothing and so serves as an idle step, and
     * any other letter adds the direction whose name starts with it; unmatched characters are
     * ignored. A missing number gives delta 0, and a null or empty script leaves the array empty.
     * Example: "nh3x2" gives [UP|HOLD=17, 3, NONE=0, 2].
     */
    public void parseActions(String expr) {
        array.clear();

        int len = StringHelper.isEmpty(expr) ? 0 : expr.length();
        int pos = 0;
        while (pos < len) {
            int actions = ACTION_NONE;
            for (; pos < len; ++pos) {
                char ch = expr.charAt(pos);
                if (Character.isDigit(ch)) {
                    break;
                }
                if (ch == 'H' || ch == 'h') {
                    actions |= ACTION_HOLD;
                } else if (ch == 'X' || ch == 'x') {
                    // ignored
                } else {
                    ch = Character.toUpperCase(ch);
                    // Each primary direction is checked against the letter, so only letters that
                    // begin one of their names set a bit.
                    for (Dir dir : Dir.PRIMARY) {
                        if (dir.name().charAt(0) == ch) {
                            switch (dir) {
                            case N:
                                actions |= ACTION_UP;
                                break;
                            case W:
                                actions |= ACTION_LEFT;
                                break;
                            case E:
                                actions |= ACTION_RIGHT;
                                break;
                            case S:
                                actions |= ACTION_DOWN;
                                break;
                            }
                        }
                    }
                }
            }
            array.add(actions);
            int num = 0;
            for (; pos < len; ++pos) {
                char ch = expr.charAt(pos);
                if (!Character.isDigit(ch)) {
                    break;
                }
                // Builds the number one decimal digit at a time, e.g. "12" gives 1, then 10*1+2 =
                // 12.
                num = 10 * num + (ch - '0');
            }
            array.add(num);
        }
    }

    /**
     * True once updateCursor has run out of deltas, which happens when the frame reaches the last
     * pair's target.
     */
    public boolean isFinished() {
        return targetFrame == -1;
    }
}
