/*
 * Hosts a particle manager inside a scene2d actor. act advances the manager by the frame delta,
 * and draw renders its particles using the actor's current size as the area and its center as the
 * origin. The play methods build effects through the injected tfxApi, add them to the manager and
 * place the manager at the actor's stage position; positionChanged repeats that placement whenever
 * the actor moves. A delayed play runs through the actor's action queue, so it fires only while
 * the actor is being acted.
 */
package lorvario.common.gdx.api.tfx;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.cm.gdx.tlfx.Effect;
import com.cm.gdx.tlfx.GdxParticleManager;
import com.cm.gdx.tlfx.template.EffectTemplate;

import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bean;

@Bean
public class TfxActor extends Actor implements Disposable {

	@Autowired
	public TfxApi tfxApi;

	protected final GdxParticleManager gpm = new GdxParticleManager();

	@Override
	public void act(float delta) {
		super.act(delta);
		gpm.update(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Set on every draw, so a resize takes effect on the next frame; a 200x100 actor gets
		// origin (100, 50).
		gpm.setOrigin(getWidth() / 2, getHeight() / 2, 1);
		gpm.setActorSize(getWidth(), getHeight());
		gpm.drawParticles(batch);
	}

	public void setClipArea(float x, float y, float cw, float ch) {
		gpm.setClipArea(x, y, cw, ch);
		// The area is used only while clipParticles is true, and resetClipArea only clears the
		// flag, so the last area stays stored.
		gpm.clipParticles = true;
	}

	public void resetClipArea() {
		gpm.clipParticles = false;
	}

	public boolean isClipEnabled() {
		return gpm.clipParticles;
	}

	@Override
	public void drawDebug(ShapeRenderer shapes) {
		super.drawDebug(shapes);
	}

	public void playEffect(String libraryName, String effectName, float delay) {
		Effect effect = tfxApi.createEffect(libraryName, effectName);
		play(effect, delay);
	}

	public void play(final Effect e, float delay) {
		// Any delay of zero or less plays at once. A positive delay creates the effect now but
		// adds it to the manager later, from a delay-then-run action.
		if (delay > 0) {
			addAction(Actions.sequence(Actions.delay(delay), Actions.run(new
					Runnable() {
						@Override
						public void run() {
							play(e);
						}
					})));
		} else {
			play(e);
		}
	}

	public void playEffect(String libraryName, String effectName) {
		playEffect(libraryName, effectName, 0);
	}

	public Effect playEffect(EffectTemplate template) {
		return play(tfxApi.createEffect(template));
	}

	public Effect play(Effect e) {
		// Each play closes the effect and resets it to its template before adding it, and an
		// effect that was played before goes through the same steps.
		e.close();
		e.resetToTemplate();
		gpm.addEffect(e);
		Vector2 stage = ActorHelper.getStagePos(this);
		// World Y is negated while the emitter origin keeps raw stage Y; stage position (50, 120)
		// gives world (50, -120) and emitter origin (50, 120).
		gpm.setWorldPosition(stage.x, -stage.y);// Y-inverse
		gpm.setEmittersOrigin(stage.x, stage.y);
		gpm.play();
		return e;
	}

	@Override
	protected void positionChanged() {
		Vector2 stage = ActorHelper.getStagePos(this);
		gpm.setWorldPosition(stage.x, -stage.y);// Y-inverse
		gpm.setEmittersOrigin(stage.x, stage.y);
		super.positionChanged();
	}

	@Override
	public void dispose() {
		// Takes the actor off the stage and kills all effects; the manager itself is closed only
		// by cleanUp.
		remove();
		stopAllEffects(true);
	}

	public void stopAllEffects(boolean kill) {
		gpm.stopAllEffects(kill);
	}

	public void cleanUp() {
		gpm.close();
	}
}
