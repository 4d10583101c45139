/*
 * Draws an overlay that shows frame statistics or memory use, along with a button that opens the
 * debug dialog, each switched on by GdxDebugSettings. A time listener registered in init runs on
 * every tick, gathering update and render times and rewriting the label. Changes to the three
 * settings trigger onUpdate, which shows or hides the label and the button.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import lorvario.common.api.layout.Layout;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxDebugSettings;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.view.model.GdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Preferences;
import lorvario.util.lang.StringHelper;

@Layout
public class DebugOverlayView extends GdxView {

    @Autowired
    public GdxContextGame game;

    @Autowired
    public ScreenApi screenApi;

    @Preferences
    public GdxDebugSettings debugSettings;

    /**
     * Runs on every tick even while the overlay is hidden. It does its work only when showFps or
     * showMemory is on.
     */
    final Time.Listener timeListener = new Time.Listener() {
        @Override
        public void update(Time time) {

            if (debugSettings.showFps.getBoolean()) {
                // Adds up the game's per-frame update and render times until the next
                // once-per-second report.
                timeRender += game.timeRender;
                timeUpdate += game.timeUpdate;

                frames++;

                // nextTime starts at 0, so the first tick reports at once. After that a report
                // comes at most once per second of game time.
                if (nextTime <= time.getTime()) {
                    int fps = Gdx.graphics.getFramesPerSecond();
                    nextTime = time.getTime() + 1f;

                    // The totals are divided by 1e6 with long division and then by the frame
                    // count. For example, 30000000 over 60 frames gives 30 / 60 = 0.5.
                    float timeUpdateAvg = timeUpdate / (long) 1e6 / frames;
                    long timeRenderSec = (long) 1e6;
                    float timeRenderAvg = timeRender / timeRenderSec / frames;

                    // The report holds the FPS, the average update time, the average render time
                    // and the render call count from ScreenApi.
                    String info = String.format("%d, u=%.1f, r=%.1f, rc=%d",
                            fps, timeUpdateAvg, timeRenderAvg, screenApi.renderCalls);

                    fpsLabel.setText(info);

                    // Resets the accumulators so that each report covers only the frames since the
                    // previous one.
                    timeUpdate = 0;
                    timeRender = 0;
                    frames = 0;
                }
            }

            // Rewrites the label on every tick, so when both settings are on, the memory text
            // replaces the FPS report.
            if (debugSettings.showMemory.getBoolean()) {
                fpsLabel.setText("");

                fpsLabel.getText()
                        .append("M:").append(StringHelper.getSystemMemory())
                        .append(" j=").append(StringHelper.getLengthFormatted(Gdx.app.getJavaHeap()))
                        .append(" n=").append(StringHelper.getLengthFormatted(Gdx.app.getNativeHeap()))
                        .append(StringHelper.EOL);
            }
        }

        // Frames counted since the last report. It is a float, so the average divisions are done
        // in floating point.
        float frames = 0;

        long timeRender = 0;
        long timeUpdate = 0;

        float nextTime = 0;
    };

    @GdxLabel(skin = "system", ex = false)
    public Label fpsLabel;

    @Click
    @GdxButton(skin = "system", text = "debug")
    public TextButton debugButton;

    @Override
    public void init() {
        game.time.addListener(timeListener);

        // Registers the view for updates tied to each of these settings, so turning one on or off
        // re-runs onUpdate and changes what is visible.
        viewApi.registerUpdate(debugSettings.showFps, this);
        viewApi.registerUpdate(debugSettings.showMemory, this);
        viewApi.registerUpdate(debugSettings.showDebugButton, this);

        super.init();
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        // The label stays visible while either statistic is enabled, because both write to it.
        fpsLabel.setVisible(debugSettings.showFps.getBoolean() || debugSettings.showMemory.getBoolean());
        debugButton.setVisible(debugSettings.showDebugButton.getBoolean());
    }

    public void debugButtonClick() {
        screenApi.showDebugDialog();
    }
}
