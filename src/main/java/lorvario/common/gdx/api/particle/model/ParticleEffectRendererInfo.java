/*
 * Names the effect and atlas that ParticleEffectRenderer2.set looks up, plus a size.
 */
package lorvario.common.gdx.api.particle.model;

import lorvario.common.gdx.api.render.model.info.AbstractRendererInfo;

public class ParticleEffectRendererInfo extends AbstractRendererInfo {

  public String effect;
  public String atlas;
  public float width;
  public float height;
}
