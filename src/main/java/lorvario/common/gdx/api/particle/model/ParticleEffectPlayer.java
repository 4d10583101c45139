/*
 * Contract for playing one particle effect on a Time clock: play runs it once, loop repeats it and
 * stop ends it, while its state, effect and clock can be watched through holders. dispose releases
 * the player.
 */
package lorvario.common.gdx.api.particle.model;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Disposable;

import lorvario.common.api.time.model.Time;
import lorvario.util.lang.HolderView;

public interface ParticleEffectPlayer extends Disposable {

  enum State {
    STOPPED,
    PLAYING
  }

  HolderView<State> state();

  State getState();

  HolderView<ParticleEffect> effect();

  ParticleEffect getParticleEffect();

  HolderView<Time> time();

  boolean stateIs(State state);

  boolean isLoop();

  boolean isStopped();

  boolean isPlaying();

  void play(Time time, ParticleEffect effect, boolean resetProgress);

  void play(Time time, ParticleEffect effect);

  void loop(Time time, ParticleEffect effect);

  void stop();

}
