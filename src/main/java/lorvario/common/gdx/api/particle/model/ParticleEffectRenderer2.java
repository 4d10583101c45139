/*
 * Draws a particle effect through the v2 transform renderer; set copies the info and looks up the
 * effect by its effect and atlas names. render only draws, so the effect must be non-null, and
 * reset drops the reference.
 */
package lorvario.common.gdx.api.particle.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import lorvario.common.gdx.api.particle.ParticleApi;
import lorvario.common.gdx.api.render.v2.TransformRenderer;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.context.annotations.Autowired;

public class ParticleEffectRenderer2 extends TransformRenderer {

  public transient ParticleEffect effect;

  @Override
  public void reset() {
    effect = null;
  }

  @Override
  protected void render(Batch batch, GdxAffineTransform tr, Color ca) {
    effect.draw(batch);
  }

  @Autowired
  public ParticleApi particleApi;

  public void set(ParticleEffectRendererInfo info) {
    super.set(info);
    effect = particleApi.obtainEffect(info.effect, info.atlas);
  }
}
