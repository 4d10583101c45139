package lorvario.common.gdx.api.render.model.clip.transform;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.api.render.model.TextureRenderer;

/**
 * One renderer per clip layer; its texture region is switched per frame.
 */
public class TransformClipLayerRenderer extends TextureRenderer {

	/**
	 * frame texture regions for given layer, indexed by frame index
	 */
	transient final Array<TextureRegion> frameRegions = new Array<>();

}
