/*
 * Pooled playback state for one layer: the layer, its current frame and the transform that the
 * player writes into.
 */
package lorvario.common.api.clip.model.transform;

import lorvario.common.api.pool.model.Poolable;
import lorvario.util.lang.AbstractEntity;

public class TransformClipLayerCursor extends AbstractEntity implements Poolable {

    public TransformClipLayer layer;
    public TransformClipFrame frame;
    public final Transform transform = new Transform();

    @Override
    public void reset() {
        layer = null;
        frame = null;
    }

    @Override
    public String toString() {
        return "layer=" + layer + ", frame=" + frame + ", tansform=" + transform;
    }
}
