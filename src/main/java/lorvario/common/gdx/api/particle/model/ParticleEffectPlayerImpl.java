/*
 * Drives one particle effect from a Time clock. play stores the clock and the effect, subscribes a
 * listener to the clock and sets the state to PLAYING. Each clock tick then advances the effect by
 * the tick's delta. When a non-looping effect completes, the listener calls stop, which
 * unsubscribes, clears both holders and sets STOPPED, so state listeners learn that playback has
 * ended. dispose stops a playing player and puts it back into playerPool.
 */
package lorvario.common.gdx.api.particle.model;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.Time;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;

public class ParticleEffectPlayerImpl implements ParticleEffectPlayer {

  /**
   * Must be set before dispose, which puts this player back into it.
   */
  public Pool<ParticleEffectPlayer> playerPool;

  final Holder<State> state = new Holder.Impl<State>(State.STOPPED);

  final Holder<ParticleEffect> effect = new Holder.Impl<ParticleEffect>();

  final Holder<Time> time = new Holder.Impl<Time>();

  boolean loop;

  final lorvario.common.api.time.model.Time.Listener timeListener = new lorvario.common.api.time.model.Time.Listener() {
    @Override
    public void update(lorvario.common.api.time.model.Time time) {
      LangHelper.validate(time != null, "Time is null");
      ParticleEffect effect = ParticleEffectPlayerImpl.this.effect.get();
      if (effect != null) {
        effect.update(time.getDt());
        if (effect.isComplete()) {
          // A looping effect is reset and keeps running on the same listener, so its state stays
          // PLAYING.
          if (loop) {
            effect.reset();
          }
          else {
            ParticleEffectPlayerImpl.this.stop();
          }
        }
      }
    }
  };

  public ParticleEffectPlayerImpl() {
  }

  @Override
  public void dispose() {
    if (isPlaying()) {
      stop();
    }
    playerPool.put(this);
  }

  @Override
  public State getState() {
    return state.get();
  }

  @Override
  public HolderView<State> state() {
    return state;
  }

  @Override
  public HolderView<ParticleEffect> effect() {
    return effect;
  }

  @Override
  public HolderView<Time> time() {
    return time;
  }

  @Override
  public ParticleEffect getParticleEffect() {
    return effect.get();
  }

  @Override
  public boolean stateIs(State state) {
    return state == getState();
  }

  @Override
  public boolean isLoop() {
    return loop;
  }

  @Override
  public boolean isStopped() {
    return stateIs(State.STOPPED);
  }

  @Override
  public boolean isPlaying() {
    return stateIs(State.PLAYING);
  }

  @Override
  public void play(Time time, ParticleEffect effect, boolean resetProgress) {
    play(time, effect, resetProgress, false);
  }

  @Override
  public void play(Time time, ParticleEffect effect) {
    play(time, effect, true);
  }

  @Override
  public void loop(Time time, ParticleEffect effect) {
    play(time, effect, true, true);
  }


  void play(Time time, ParticleEffect effect, boolean resetProgress, boolean loop) {
    this.loop = loop;
    if (resetProgress) {
      effect.reset();
    }
    effect.start();
    this.time.set(time);
    this.effect.set(effect);
    time.addListener(timeListener);
    // State is set last, so listeners that react to PLAYING find the clock and effect already in
    // place.
    state.set(State.PLAYING);
  }

  @Override
  public void stop() {
    // Needs a clock from an earlier play; STOPPED is set only after both holders are cleared.
    time.get().removeListener(timeListener);
    time.set(null);
    effect.set(null);
    state.set(State.STOPPED);
  }


}
