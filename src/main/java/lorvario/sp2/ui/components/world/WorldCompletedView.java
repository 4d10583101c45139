/*
 * Shows the world-completed screen for a Player model, with menu and next buttons that forward
 * their clicks to the model. Each bind puts the pane back to its first measured bounds and hides
 * the starred pane and the star group. Unless the player was loaded from a save, the bind also
 * queues a timed sequence on starGroup. That sequence first grows the pane to the starred pane's
 * bounds, then pops in the star with a particle flare. On unbind the flare is stopped and the
 * animated actors are acted on while they still have actions, so the next bind starts from a
 * settled layout.
 */
package lorvario.sp2.ui.components.world;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.particle.model.ParticleEffectActor;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindEnabled;
import lorvario.sp2.player.Player;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.common.PaneView;
import lorvario.util.math.RectFloat;

@Layout
public class WorldCompletedView extends AbstractPlayerView {

    @Click
    @GdxButton
    public Button menu;

    @Click
    @GdxButton(dialogDefault = true)
    @BindEnabled(@lorvario.context.annotations.Bind("nextLevel"))
    public Button next;

    @Autowired
    public PaneView pane;

    /**
     * The pane's original bounds, taken on the first bind and reapplied on every bind to undo the
     * resize done by expandPanel.
     */
    RectFloat paneBounds;

    @Autowired
    public PaneView paneStarred;

    public Image star;

    @Autowired
    public ParticleEffectActor starEffect;

    public Group starGroup;

    /**
     * Wraps expandPanel so it can run as a step inside an Actions.sequence.
     */
    Runnable expandPanel = new Runnable() {
        @Override
        public void run() {
            expandPanel();
        }
    };

    Runnable animateStar = new Runnable() {
        @Override
        public void run() {
            animateStar();
        }
    };

    @Override
    protected void onBind(Player model) {
        super.onBind(model);

        // Only the first bind measures the pane, because on later binds the pane may already have
        // the expanded size.
        if (paneBounds == null) {
            paneBounds = ActorHelper.getBounds(pane.getView());
        }

        ActorHelper.setBounds(pane.getView(), paneBounds);

        paneStarred.setVisible(false);
        starGroup.setVisible(false);

        // Timing: expandPanel runs 1s after bind and animateStar 0.5s later, at 1.5s, while the
        // 1.5s pane growth is still running. The actions sit on starGroup, which stays hidden
        // until expandPanel shows it.
        if (!model.loadedFromSave) {
            SequenceAction act = Actions.sequence(Actions.delay(1), Actions.run(expandPanel), Actions.delay(0.5f),
                    Actions.run(animateStar));
            starGroup.addAction(act);
        }
    }

    @Override
    protected void onUnbind(Player model) {

        // The flare is stopped first, then pending pane, group and star actions are driven before
        // the superclass unbinds the model.
        starEffect.stop();
        ActorHelper.actWhileHasActions(pane.getView());
        ActorHelper.actWhileHasActions(starGroup);
        ActorHelper.actWhileHasActions(star);
        super.onUnbind(model);
    }

    /**
     * Size and position use the same 1.5s duration and swingOut curve, so the pane moves and grows
     * as one. The star and its effect stay hidden until animateStar shows them.
     */
    void expandPanel() {
        starGroup.setVisible(true);
        Actor v = pane.getView();
        RectFloat bounds = ActorHelper.getBounds(paneStarred.getView());
        Interpolation.SwingOut ip = Interpolation.swingOut;
        v.addAction(Actions.sizeTo(bounds.w, bounds.h, 1.5f, ip));
        v.addAction(Actions.moveTo(bounds.x, bounds.y, 1.5f, ip));

        star.setVisible(false);
        starEffect.setVisible(false);
    }

    /**
     * The flare is scaled 3x. The star starts at scale 0 and alpha 0 around a centred origin, then
     * fades in over 0.3s while scaling to 1 over 0.7s with an overshoot.
     */
    void animateStar() {
        starEffect.play("flare", "?");
        starEffect.player.getParticleEffect().scaleEffect(3);
        starEffect.setVisible(true);

        Actor star = this.star;
        star.setVisible(true);
        ActorHelper.centerOrigin(star);
        star.setScale(0);
        star.getColor().a = 0;
        ParallelAction pa = Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1, 1, 0.7f, Interpolation.swingOut));
        star.addAction(pa);
    }

    /**
     * The next button is enabled only while the bound "nextLevel" value allows it.
     */
    public void nextClick() {
        model.onWorldCompleted_next();
    }

    public void menuClick() {
        model.onWorldCompeted_menu();
    }

}
