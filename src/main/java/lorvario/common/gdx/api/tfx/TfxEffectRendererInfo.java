/*
 * Holds the library and effect names, a placement box and a start delay that both particle
 * renderers read.
 */
package lorvario.common.gdx.api.tfx;

import lorvario.common.gdx.api.render.model.info.AbstractRendererInfo;
import lorvario.util.math.RectFloat;

public class TfxEffectRendererInfo extends AbstractRendererInfo {

	public RectFloat box;
	public String lib;
	public String effectName;
	public float delay;

}
