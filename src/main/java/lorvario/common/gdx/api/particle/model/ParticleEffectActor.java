/*
 * Puts a libGDX particle effect into a scene2d stage as a poolable actor that ignores touch. The
 * effect is the bound model, held by a BindableImpl delegate. The delegate's bind hook obtains a
 * player from the particle API, and its unbind hook stops and disposes that player and returns any
 * effect that was taken by id. play and loop hand the model and the actor's own clock to the
 * player, act advances that clock each frame, and draw renders the effect while the player is
 * playing. play and loop need a prior bind, because the player exists only from bind on.
 */
package lorvario.common.gdx.api.particle.model;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import lorvario.common.api.pool.model.Poolable;
import lorvario.common.api.time.impl.TimeImpl;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.api.gdxlayout.model.PlayerAction;
import lorvario.common.gdx.api.particle.ParticleApi;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bean;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.BindableState;
import lorvario.util.lang.Callable;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.Initializing;

@Bean
public class ParticleEffectActor extends Actor implements Poolable, Bindable<ParticleEffect>,
    HolderListener<ParticleEffectPlayer.State>, Initializing {

  /**
   * Runs at the start of each act, before actions run and before the clock advances.
   */
  public Callable.CP<ParticleEffectActor> actCallback;
  public PlayerAction autoAction;
  /**
   * Set only by play with a non-null callback, while this actor listens to the player's state;
   * stop clears both.
   */
  private Callable.CP<ParticleEffectActor> finishedCallback;
  @Autowired
  public ParticleApi particleApi;

  /**
   * Obtained from particleApi on each bind and disposed on unbind; null until the first bind.
   */
  public ParticleEffectPlayer player;
  /**
   * keep track on pooled effect that was obtained by {@link #playEffect(String)}
   */
  private String pooledEffectId;
  /**
   * The player subscribes to this clock, so the effect advances only when act calls update on it.
   */
  public final Time time = new TimeImpl();

  @Override
  public void init() {
    delegate.init();
    // Disabled touch means the effect never takes input meant for actors under it.
    setTouchable(Touchable.disabled);
  }

  public ParticleEffectActor() {
  }

  @Override
  public void destroy() {
    reset();
  }

  @Override
  public void act(float delta) {
    if (actCallback != null) {
      actCallback.call(this);
    }

    super.act(delta);

    // Advancing the clock drives the player's time listener, which updates the effect by this
    // delta.
    this.time.update(delta);
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);

    // Draws nothing when unbound or when the player has stopped; the position is set again each
    // frame so the effect follows the actor.
    if (isBound()) {
      if (player.isPlaying()) {
        ParticleEffect particleEffect = player.getParticleEffect();
        setEffectPosition(particleEffect);
        particleEffect.draw(batch);
      }
    }
  }

  /**
   * The batch draws in the space of the nearest ancestor group that applies a transform, so
   * ActorHelper.translate maps the actor into that group's space; with no such ancestor, the
   * actor's own x and y are used.
   */
  private void setEffectPosition(ParticleEffect particleEffect) {
    Group parent = getParent();
    while (parent != null && !parent.isTransform()) {
      parent = parent.getParent();
    }

    if (parent != null) {
      Vector2 p = ActorHelper.translate(this, parent);
      particleEffect.setPosition(p.x, p.y);
    }
    else {
      particleEffect.setPosition(getX(), getY());
    }
  }

  public void play(Callable.CP<ParticleEffectActor> finishedCallback) {
    // Stopping first drops any earlier finished callback, so it cannot fire for this new run.
    stop();

    setEffectPosition(getModel());
    player.play(time, getModel());

    // The callback is wired only when one is given; afterSet then calls it when the player's state
    // turns to STOPPED.
    if (finishedCallback != null) {
      this.finishedCallback = finishedCallback;
      player.state().addListener(this);
    }
  }

  public void play() {
    play(null);
  }

  public void loop() {
    stop();
    setEffectPosition(getModel());
    player.loop(time, getModel());
  }

  public void stop() {
    // Does nothing while unbound, since the player belongs to a binding.
    if (!isBound()) return;
    if (finishedCallback != null) {
      finishedCallback = null;
      player.state().removeListener(this);
    }

    // The listener is already removed here, so a stop made by hand never runs the finished
    // callback.
    if (player.isPlaying()) {
      player.stop();
    }
  }

  @Override
  public void reset() {
    // Detaches from the stage first, then unbinds, which stops the effect, disposes the player and
    // returns any pooled effect.
    remove();
    unbindSafe();
  }

  private final BindableImpl<ParticleEffect> delegate = new BindableImpl<ParticleEffect>() {

    @Override
    protected void onBind(ParticleEffect model) {
      super.onBind(model);
      player = particleApi.obtainPlayer();
    }

    @Override
    protected void onUnbind(ParticleEffect model) {
      // Stop has to run while the player is still held, before dispose gives it up.
      ParticleEffectActor.this.stop();
      player.dispose();

      super.onUnbind(model);

      // free pooled effect
      if (pooledEffectId != null) {
        particleApi.releaseEffect(pooledEffectId, model);
        pooledEffectId = null;
      }
    }
  };

  @Override
  public ParticleEffect getId() {
    return delegate.getId();
  }

  @Override
  public HolderView<ParticleEffect> getModelHolder() {
    return delegate.getModelHolder();
  }

  @Override
  public BindableState getState() {
    return delegate.getState();
  }

  @Override
  public boolean isBound() {
    return delegate.isBound();
  }

  @Override
  public boolean isBinding() {
    return delegate.isBinding();
  }

  @Override
  public boolean isUnbinding() {
    return delegate.isUnbinding();
  }

  @Override
  public ParticleEffect getModel() {
    return delegate.getModel();
  }

  @Override
  public void bind(ParticleEffect model) {
    delegate.bind(model);
  }

  @Override
  public void unbind() {
    delegate.unbind();
  }

  @Override
  public void unbindSafe() {
    delegate.unbindSafe();
  }

  @Override
  public void afterSet(HolderView<ParticleEffectPlayer.State> holder, ParticleEffectPlayer.State newValue,
                       ParticleEffectPlayer.State oldValue) {
    // A change from a null old state is skipped, so it never counts as a finish; the callback is
    // not cleared here, only by stop.
    if (oldValue != null && newValue == ParticleEffectPlayer.State.STOPPED) {
      finishedCallback.call(this);
    }
  }

  @Override
  public void beforeSet(HolderView<ParticleEffectPlayer.State> holder, ParticleEffectPlayer.State newValue,
                        ParticleEffectPlayer.State oldValue) {
  }

  public void play(String effectId, String atlasId, boolean loop) {
    ParticleEffect effect = particleApi.obtainEffect(effectId, atlasId);
    // Any earlier binding is released first, so its pooled effect goes back under its own id.
    unbindSafe();
    // The id is set before bind so that the unbind hook later knows to release this effect.
    pooledEffectId = effectId;
    bind(effect);
    if (loop) {
      loop();
    }
    else {
      play(null);
    }
  }

  public void play(String effectId, String atlasId) {
    play(effectId, atlasId, false);
  }

  public void playEffect(String effectId) {
    play(effectId, null, false);
  }

  public void loop(String effectId, String atlasId) {
    play(effectId, atlasId, true);
  }

  public void startAutoAction() {
    // Does nothing when autoAction is null; the effect must already be bound, because loop and
    // play use the model and the player.
    if (autoAction != null) {
      switch (autoAction) {
        case loop:
          loop();
          break;
        case play:
          play();
          break;
      }
    }
  }
}
