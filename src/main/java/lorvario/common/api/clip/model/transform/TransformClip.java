/*
 * A clip whose content is an array of transform layers; findLayer scans it linearly and returns
 * null on a miss, while getLayer passes that result to LangHelper.notNull with a message naming
 * the layer and clip.
 */
package lorvario.common.api.clip.model.transform;

import lorvario.common.api.clip.model.AbstractClip;
import lorvario.util.lang.LangHelper;

public class TransformClip extends AbstractClip {

    public TransformClipLayer[] layers;

    public TransformClipLayer findLayer(String id) {
        for (TransformClipLayer layer : layers) {
            if (layer.id.equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public TransformClipLayer getLayer(String id) {
        return LangHelper.notNull(findLayer(id), "Layer %s not found for clip %s of set %s", id, this.id);
    }
}
