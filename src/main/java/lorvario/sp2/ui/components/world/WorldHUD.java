/*
 * Heads-up display over a running world, with labels for disks, infotrons, level index, save
 * quota, play time and world name, plus pause and save buttons that forward to the model. Infotron
 * and disk counts update through bound change methods. Each fades its label out, swaps the text
 * and fades it back in. Index and time texts are built through LevelApi, and the time label is
 * re-read on an update interval of 1.
 */
package lorvario.sp2.ui.components.world;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.context.annotations.BindVisible;
import lorvario.sp2.level.LevelApi;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.world.LevelInfo;

@Layout
public class WorldHUD extends AbstractPlayerView {

    @GdxLabel
    public Label disks;

    @BindVisible(@Bind("world.disks"))
    public Group disksGroup;

    @GdxLabel
    @Bind(value = "world.levelInfo", transform = ".indexText")
    public Label index;

    @GdxLabel
    public Label infotrons;

    public Group infotronsGroup;

    @Autowired
    public LevelApi levelApi;

    @Click
    @GdxButton
    public Button pause;

    @Click
    @GdxButton
    public Button save;

    @GdxLabel
    @Bind("saveQuota")
    public Label saveQuota;

    @GdxLabel
    @Bind(updateInterval = 1, value = ".timeText")
    public Label time;

    @GdxLabel
    @Bind("world.name")
    public Label title;

    @BindMethodHolder(@Bind("world.infotrons"))
    public void onInfotronsChange() {
        int v = model.world.infotrons.getInt();

        // When the infotron count reaches 0 the label blinks 3 times; any other value blinks once.
        int cnt = v == 0 ? 3 : 1;
        animateLabelGroup(infotrons, String.valueOf(v), cnt);
    }

    @BindMethodHolder(@Bind("world.disks"))
    public void onDisksChange() {
        int v = model.world.disks.getInt();
        animateLabelGroup(disks, String.valueOf(v), 1);
    }

    /**
     * Each cycle lasts 0.3s: fade out over 0.1s, set the text, wait 0.1s, fade in over 0.1s. The
     * text therefore changes while the label is faded out, and with cnt 3 the blink lasts 0.9s.
     */
    void animateLabelGroup(final Label label, final String labelText, int cnt) {
        RepeatAction ra = Actions.repeat(cnt, Actions.sequence(Actions.fadeOut(0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                label.setText(labelText);
            }
        }), Actions.delay(0.1f), Actions.fadeIn(0.1f)));
        label.addAction(ra);
    }

    public CharSequence getIndexText() {
        LevelInfo li = model.world.levelInfo.get();
        // With no level info the index label gets null instead of a LevelApi lookup.
        return li == null ? null : levelApi.getLevelIndexText(li.index);
    }

    public CharSequence getTimeText() {
        float time = model.world.time.getTime();
        return levelApi.getPlayTimeText(time);
    }

    public void pauseClick() {
        model.onWorldHud_pause();
    }

    public void saveClick() {
        model.onWorldHud_save();
    }

}
