/*
 * A debug panel bound to a World. Its buttons pause, resume, single-step, restart and exit the
 * world, and the zoom buttons nudge the view zoom preference, which save persists. The two time
 * labels refresh every 0.1 s through getTimeText and getNormalTimeText, and a slider edits
 * model.fps between onBind and onUnbind. Each handler is named after its field plus "Click".
 */
package lorvario.sp2.ui.components.debug;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxCheckBox;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.screen.impl.debug.SliderTextFloatView;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.SupaplexDebugSettings;
import lorvario.sp2.player.PlayerPreferences;
import lorvario.sp2.player.WorldViewPreferences;
import lorvario.sp2.world.ObjInfo;
import lorvario.sp2.world.World;
import lorvario.util.math.DimensionInt;

@Layout
public class WorldDebugControl extends ModelAwareGdxView<World> {

    @Preferences
    public SupaplexDebugSettings debugSettings;

    @Click
    @GdxButton(skin = "system", text = "exit")
    public Button exit;

    @GdxLabel(skin = "system")
    @Bind("frameHolder")
    public Label frame;

    @GdxLabel(skin = "system")
    @Bind(value = "normalTime.time", transform = ".normalTimeText", updateInterval = 0.1f)
    public Label normalTime;

    @Click
    @GdxButton(skin = "system", text = "out")
    public Button out;

    @Click
    @GdxButton(skin = "system", text = "pause")
    @Bind(value = "time.paused", inverse = true)
    public Button pause;

    @Preferences
    public PlayerPreferences preferences;

    @Preferences
    public WorldViewPreferences prefs;

    @Click
    @GdxCheckBox(skin = "system", text = "bg")
    public CheckBox renderBg;

    @Click
    @GdxCheckBox(skin = "system", text = "border")
    public CheckBox renderBorder;

    @Click
    @GdxCheckBox(skin = "system", text = "static")
    public CheckBox renderStatic;

    @Click
    @GdxButton(skin = "system", text = "restart")
    public Button restart;

    @Click
    @GdxButton(skin = "system", text = "resume")
    @Bind(value = "time.paused", bindVisible = true)
    public Button resume;

    @Click
    @GdxButton(skin = "system", text = "save")
    public Button save;

    @GdxLabel(skin = "system")
    @Bind(value = "time.time", transform = ".timeText", updateInterval = 0.1f)
    public Label time;

    @Autowired
    public SliderTextFloatView timeSpeedSlider;

    @Click
    @GdxButton(skin = "system", text = "update")
    public Button update;

    @Click
    @GdxCheckBox(skin = "system", text = "use time")
    public CheckBox useTime;

    @Click
    @GdxButton(skin = "system", text = "[ + ]")
    public Button zoomIn;

    @Click
    @GdxButton(skin = "system", text = "[ - ]")
    public Button zoomOut;

    @Override
    public void init() {
        super.init();

        // Limits the slider that onBind attaches to model.fps to between 1 and 60.
        timeSpeedSlider.slider.setRange(1f, 60f);
    }

    @Override
    protected void onBind(World model) {
        // The checkbox shows the inverse of dontUseTime, and useTimeClick writes it back inverted,
        // so checked means time is used.
        useTime.setChecked(!debugSettings.dontUseTime);

        timeSpeedSlider.bind(model.fps);
    }

    @Override
    protected void onUnbind(World model) {
        // Releases the slider's hold on model.fps, pairing with the bind in onBind.
        timeSpeedSlider.unbind();
    }

    public void pauseClick() {
        model.time.pause();
        // update() follows every clock change here, as in resumeClick and updateClick.
        update();
    }

    public void resumeClick() {
        model.time.resume();
        update();
    }

    public void updateClick() {
        // Steps the world by exactly one frame on demand.
        model.nextFrame();

        update();
    }

    public void zoomInClick() {
        // Each click moves zoom by 0.1, with no bound checked here; zoomOutClick mirrors it.
        prefs.zoom.add(0.1f);
    }

    public void zoomOutClick() {
        prefs.zoom.add(-0.1f);
    }

    public void saveClick() {
        // Zoom changes are kept only after this save.
        prefs.save();
    }

    public void useTimeClick() {
        debugSettings.dontUseTime = !useTime.isChecked();
    }

    public void restartClick() {
        model.replay();
    }

    public void exitClick() {
        model.exit();
    }

    CharSequence formatTime(float time) {
        // Whole minutes, then leftover seconds, both truncated: 125.7 gives [02:05], and minutes
        // never wrap, so 3700 gives [61:40].
        return String.format("[%02d:%02d]", (int) (time / 60), (int) (time % 60));
    }

    /**
     * Supplies the text for the time label through its ".timeText" transform.
     */
    public CharSequence getTimeText() {
        return formatTime(model.time.getTime());
    }

    public CharSequence getNormalTimeText() {
        return formatTime(model.normalTime.getTime());
    }

    public void outClick() {
        // Dumps the grid to standard output, top row (y = height - 1) first. A cell prints its
        // object code, or a space when there is no object or no code, and each row ends with a
        // newline.
        DimensionInt size = model.size;
        for (int y = size.height - 1; y >= 0; y--) {
            for (int x = 0; x < size.width; x++) {
                ObjInfo objInfo = model.getCell(x, y).findObjInfo();
                if (objInfo != null && objInfo.code != null) {
                    System.out.print(objInfo.code);
                } else {
                    System.out.print(" ");
                }
            }
            System.out.println();
        }
    }

}
