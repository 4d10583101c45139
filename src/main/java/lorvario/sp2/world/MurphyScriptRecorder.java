/*
 * Records Murphy's input as run-length pairs while frames advance. On each change of
 * world.frameHolder it encodes the requested direction plus a hold bit as an action. When that
 * action differs from the last one, it appends the previous action and how many frames it lasted.
 */
package lorvario.sp2.world;

import com.badlogic.gdx.utils.ShortArray;

import lorvario.context.annotations.Bind;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.value.MInt;
import lorvario.util.math.Dir;

public class MurphyScriptRecorder extends BindableImpl<Murphy> {

    // fields

    final ShortArray array = new ShortArray();

    int lastFrame;

    short lastAction;

    @Bind("world.frameHolder")
    final HolderListener<MInt> frameListener = new HolderListener.Adapter<MInt>() {

        @Override
        public void afterSet(HolderView<MInt> holder, MInt newFrame, MInt oldFrame) {
            Dir dir = model.getRequestedDir();
            short action;
            if (dir == null) {
                action = MurphyScriptedControl.ACTION_NONE;
            } else {
                // direction bits: N=1, E=2, S=4, W=8
                switch (dir) {
                case N:
                    action = MurphyScriptedControl.ACTION_UP;
                    break;
                case E:
                    action = MurphyScriptedControl.ACTION_RIGHT;
                    break;
                case S:
                    action = MurphyScriptedControl.ACTION_DOWN;
                    break;
                case W:
                    action = MurphyScriptedControl.ACTION_LEFT;
                    break;
                default:
                    action = MurphyScriptedControl.ACTION_NONE;
                    break;
                }
            }
            // Hold is OR-ed in as a separate bit, so it combines with any direction.
            if (model.isHold()) {
                action |= MurphyScriptedControl.ACTION_HOLD;
            }
            // An unchanged action adds nothing; a switch at frame 10 after one at frame 4 appends
            // the older action with length 6.
            if (action != lastAction) {
                int frame = newFrame.getValue();

                int frameDelta = (frame - lastFrame);

                array.add(lastAction);
                array.add(frameDelta);

                lastFrame = frame;
                lastAction = action;
            }
        };
    };
}
