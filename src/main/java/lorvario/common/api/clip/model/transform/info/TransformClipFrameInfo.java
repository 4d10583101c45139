/*
 * Editable description of one frame, with the transform spelled out as named fields whose defaults
 * match Transform's identity values.
 */
package lorvario.common.api.clip.model.transform.info;

import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.math.AffineTransform;

public class TransformClipFrameInfo extends AbstractIdEntity {

    /** Region name for this frame */
    public String region;

    public float duration;
    public float trX = 0;
    public float trY = 0;
    public float scX = 1;
    public float scY = 1;
    public float shX = 0;
    public float shY = 0;
    public float alpha = 1;
    public float red = 1;
    public float green = 1;
    public float blue = 1;

    public boolean hidden;
    public boolean stat;

    /**
     * Copies only the six geometric components; alpha and color keep their current values.
     */
    public void fromAffineTransform(AffineTransform transform) {
        scX = transform.getScaleX();
        shY = transform.getShearY();
        shX = transform.getShearX();
        scY = transform.getScaleY();
        trX = transform.getTranslateX();
        trY = transform.getTranslateY();
    }

    public AffineTransform toAffineTransform() {
        // Returns a fresh instance on each call, built in the same argument order as
        // Transform.apply.
        AffineTransform transform = AffineTransform.newInstance();
        transform.setTransform(scX, shY, shX, scY, trX, trY);
        return transform;
    }
}
