/*
 * Polls the keyboard on each Murphy update and turns keys into movement. While bound, and unless
 * updateDisabled is set, it sits in Murphy's updateCallbacks. Each run reads the key for every
 * direction from KeyboardPreferences and sets that direction, or the hold flag for the C key.
 */
package lorvario.sp2.ui.components.input;

import com.badlogic.gdx.Gdx;

import lorvario.context.annotations.Preferences;
import lorvario.sp2.input.CustomKeys;
import lorvario.sp2.input.KeyboardPreferences;
import lorvario.sp2.world.Murphy;
import lorvario.util.lang.BindableImpl;
import lorvario.util.math.Dir;

public class MurphyKeyboardControl extends BindableImpl<Murphy> implements Runnable {

    @Preferences
    public KeyboardPreferences prefs;

    /**
     * Both onBind and onUnbind check it, so set it before binding to keep registration and removal
     * matched.
     */
    public boolean updateDisabled;

    @Override
    protected void onBind(Murphy model) {
        super.onBind(model);

        if (!updateDisabled) {
            model.updateCallbacks.add(this);
        }
    }

    @Override
    protected void onUnbind(Murphy model) {
        if (!updateDisabled) {
            // Removes by identity, matching the instance added in onBind.
            model.updateCallbacks.removeValue(this, true);
        }

        super.onUnbind(model);
    }

    @Override
    public void run() {
        Murphy murphy = getModel();

        for (Dir dir : CustomKeys.keyDirs) {
            int key = prefs.getKey(dir);
            boolean press = Gdx.input.isKeyPressed(key);

            // The C entry is the hold key rather than a direction.
            if (dir == Dir.C) {
                murphy.setHold(press);
            } else {
                murphy.setDir(dir, press);
            }
        }
    }
}
