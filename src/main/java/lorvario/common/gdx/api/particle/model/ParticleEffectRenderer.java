/*
 * Renders a particle effect in a composite renderer tree, while a ParticleEffectPlayer advances
 * the effect. play takes an effect from a pool when none is given, places it from a transform,
 * starts the player and adds this renderer to a parent. A listener on the player's state calls
 * dispose when playback stops and disposeOnFinish is set. dispose stops the player and puts the
 * effect back into effectPool.
 */
package lorvario.common.gdx.api.particle.model;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.common.gdx.api.render.model.CompositeRenderer;
import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.common.gdx.util.debug.batch.BatchOpType;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.math.AffineTransform;
import lorvario.util.math.AffineTransformHelper;
import lorvario.util.math.RectFloat;

public class ParticleEffectRenderer extends AbstractGdxRenderer {

  /**
   * When true, the player's switch to STOPPED disposes this renderer.
   */
  public boolean disposeOnFinish;

  public transient ParticleEffect effect;

  public transient Pool<ParticleEffect> effectPool;

  /**
   * height and width give the local box that getBounds maps through the transform.
   */
  public float height;

  public float width;

  public final transient ParticleEffectPlayer player;

  public ParticleEffectRenderer(ParticleEffectPlayer player) {
    this.player = player;
    // Subscribed for the renderer's whole life, so playAndDispose cleans up by itself when a
    // one-shot effect ends.
    player.state().addListener(stateListener);
  }

  @Override
  public void _render(GdxRenderContext context) {
    // The player's effect is null once stopped, so a finished effect draws nothing.
    ParticleEffect effect = player.getParticleEffect();
    if (effect != null) {
      effect.setPosition(transform.getTranslateX() - 0.5f, transform.getTranslateY() - 0.5f);
      effect.draw(context.batch);
    }
  }

  final HolderListener<ParticleEffectPlayer.State> stateListener = new HolderListener.Adapter<ParticleEffectPlayer.State>() {
    @Override
    public void afterSet(HolderView<ParticleEffectPlayer.State> holder, ParticleEffectPlayer.State newValue,
                         ParticleEffectPlayer.State oldValue) {
      if (newValue == ParticleEffectPlayer.State.STOPPED && disposeOnFinish) {
        dispose();
      }
    }
  };

  public void playAndDispose(Pool<ParticleEffect> effectPool, Time time,
                             AffineTransform transform, CompositeRenderer parent) {
    play(effectPool, null, true, time, transform, parent, true);
  }

  public void play(Pool<ParticleEffect> effectPool, ParticleEffect effect, boolean resetProgress,
                   Time time, AffineTransform transform, CompositeRenderer parent,
                   boolean withDisposeOnFinish) {
    this.disposeOnFinish = withDisposeOnFinish;
    this.effectPool = effectPool;

    // With no effect given, one is taken from effectPool; either way dispose puts this effect into
    // effectPool when a pool is set.
    if (effect == null) {
      effect = effectPool.get();
    }
    this.effect = effect;

    // A given transform is copied into this renderer; otherwise the renderer's current transform
    // places the effect.
    if (transform != null) {
      effect.setPosition(transform.getTranslateX(), transform.getTranslateY());
      this.transform.setTransform(transform);
    }
    else {
      effect.setPosition(this.transform.getTranslateX(), this.transform.getTranslateY());
    }
    player.play(time, effect, resetProgress);

    if (parent != null) {
      parent.add(this);
    }
  }

  public void playAndDispose(Pool<ParticleEffect> effectPool, Time time, CompositeRenderer parent) {
    play(effectPool, null, true, time, null, parent, true);
  }

  /**
   * use {@link #play(Pool, ParticleEffect, boolean, Time, AffineTransform, CompositeRenderer, boolean)} instead
   */
  @Deprecated
  public void play(ParticleEffect effect, Time time, AffineTransform transform, CompositeRenderer parent,
                   boolean withDisposeOnFinish) {
    // Leaves effectPool and effect unchanged, so dispose returns to a pool only what an earlier
    // call left there.
    this.disposeOnFinish = withDisposeOnFinish;

    if (transform != null) {
      effect.setPosition(transform.getTranslateX(), transform.getTranslateY());
      this.transform.setTransform(transform);
    }
    player.play(time, effect);

    if (parent != null) {
      parent.add(this);
    }
  }

  @Override
  public BatchOpType getBatchOpType() {
    return BatchOpType.Particle;
  }

  @Override
  public String getBatchOpParam() {
    return null;
  }

  @Override
  public RectFloat getBounds(AffineTransformHelper tr) {
    return tr.getResultBounds(transform, 0, 0, width, height);
  }

  @Override
  public void reset() {
    // Dropping the pool means dispose on a reused renderer cannot put an effect into the pool of
    // an earlier use.
    disposeOnFinish = false;
    effectPool = null;
    super.reset();
  }

  @Override
  public void dispose() {
    // Clearing the flag first keeps the state listener from calling dispose again when player.stop
    // sets STOPPED.
    disposeOnFinish = false;
    if (!player.isStopped()) {
      player.stop();
    }
    if (effectPool != null && effect != null) {
      effectPool.put(effect);
    }
    super.dispose();
  }
}
