/*
 * Holds the six floats of a 2D affine matrix. A transform is built by replacing the matrix
 * (setTo... and setTransform), post-multiplying it (concatenate, translate, rotate, scale) or
 * pre-multiplying it (preConcatenate). The getters and Component give access to single entries,
 * and transform maps points or packed coordinate arrays. newInstance creates the registered
 * subclass when factory is set. cos, sin and atan2 are protected, so such a subclass can override
 * the maths.
 */
package lorvario.util.math;

import java.io.Serializable;

import lorvario.util.lang.Callable;

/**
 * Float 2D affine transform. A point (x, y) maps to
 * <pre>
 * x' = m00 * x + m01 * y + m02
 * y' = m10 * x + m11 * y + m12
 * </pre>
 * translate, rotate and scale concatenate: the new step is applied to points before the steps
 * already held. Angles are in radians, except getRotationAngle, which gives degrees for scene2d.
 */
public class AffineTransform implements Serializable {

    private static final long serialVersionUID = 6285912350722498736L;

    /**
     * Degrees per radian; used only by getRotationAngle.
     */
    static final float RADIANS_TO_DEGREES = 57.295776F;

    /**
     * The entries setValue and getValue address; SCALE_X is m00, SHEAR_Y m10, SHEAR_X m01,
     * SCALE_Y m11, TRANSLATE_X m02 and TRANSLATE_Y m12.
     */
    public enum Component {
        SCALE_X, SCALE_Y, SHEAR_X, SHEAR_Y, TRANSLATE_X, TRANSLATE_Y
    }

    /**
     * Set by a subclass (GdxAffineTransform) when loaded, so newInstance creates that subclass.
     */
    protected static Callable.CR<AffineTransform> factory;

    /**
     * A new transform is the identity: m00 and m11 are 1, the rest 0.
     */
    float m00 = 1;
    float m10;
    float m01;
    float m11 = 1;
    float m02;
    float m12;

    public AffineTransform() {
        super();
    }

    public static AffineTransform newInstance() {
        Callable.CR<AffineTransform> f = factory;
        // factory is copied to a local, so one read decides both the null test and the call.
        return f != null ? f.call() : new AffineTransform();
    }

    protected float cos(float d) {
        return (float) Math.cos(d);
    }

    protected float sin(float d) {
        return (float) Math.sin(d);
    }

    protected float atan2(float d, float d1) {
        return (float) Math.atan2(d, d1);
    }

    public void setToIdentity() {
        setTransform(1, 0, 0, 1, 0, 0);
    }

    public void setToTranslation(float tx, float ty) {
        setTransform(1, 0, 0, 1, tx, ty);
    }

    /**
     * Rotation by theta around the anchor point, which stays in place.
     */
    public void setToRotation(float theta, float anchorX, float anchorY) {
        float cos = cos(theta);
        float sin = sin(theta);
        // The translation is the anchor minus the rotated anchor, so the anchor maps to itself.
        // For example, a quarter turn (cos 0, sin 1) about (1, 0) gives m02 = 1 and m12 = -1, and
        // (1, 0) maps to (1, 0).
        setTransform(cos, sin, -sin, cos, anchorX - anchorX * cos + anchorY * sin, anchorY - anchorX * sin - anchorY * cos);
    }

    public void setTransform(AffineTransform tx) {
        // Copies the values, so later changes to tx do not affect this transform.
        setTransform(tx.m00, tx.m10, tx.m01, tx.m11, tx.m02, tx.m12);
    }

    public void setTransform(float m00, float m10, float m01, float m11, float m02, float m12) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    /**
     * this = this x tx: tx is applied to points first, then this.
     */
    public void concatenate(AffineTransform tx) {
        // All six results go into locals before setTransform, since each one needs the old entries
        // of this. For example, a00 and a01 both read m00.
        float a00 = m00 * tx.m00 + m01 * tx.m10;
        float a01 = m00 * tx.m01 + m01 * tx.m11;
        float a02 = m00 * tx.m02 + m01 * tx.m12 + m02;
        float a10 = m10 * tx.m00 + m11 * tx.m10;
        float a11 = m10 * tx.m01 + m11 * tx.m11;
        float a12 = m10 * tx.m02 + m11 * tx.m12 + m12;
        setTransform(a00, a10, a01, a11, a02, a12);
    }

    /**
     * this = tx x this: this is applied to points first, then tx.
     */
    public void preConcatenate(AffineTransform tx) {
        // The same product with the operands swapped, so tx's own m02 and m12 are added last.
        float a00 = tx.m00 * m00 + tx.m01 * m10;
        float a01 = tx.m00 * m01 + tx.m01 * m11;
        float a02 = tx.m00 * m02 + tx.m01 * m12 + tx.m02;
        float a10 = tx.m10 * m00 + tx.m11 * m10;
        float a11 = tx.m10 * m01 + tx.m11 * m11;
        float a12 = tx.m10 * m02 + tx.m11 * m12 + tx.m12;
        setTransform(a00, a10, a01, a11, a02, a12);
    }

    public void translate(float tx, float ty) {
        // Equal to concatenating a translation: the offset passes through this matrix's linear
        // part. For example, after scale(2, 2), translate(1, 0) moves points by 2.
        m02 += tx * m00 + ty * m01;
        m12 += tx * m10 + ty * m11;
    }

    public void rotate(float theta) {
        float cos = cos(theta);
        float sin = sin(theta);
        // Post-multiplies by the rotation matrix [cos, -sin; sin, cos] and leaves the translation
        // unchanged. Locals hold the new entries until all four are computed.
        float a00 = m00 * cos + m01 * sin;
        float a01 = m01 * cos - m00 * sin;
        float a10 = m10 * cos + m11 * sin;
        float a11 = m11 * cos - m10 * sin;
        m00 = a00;
        m01 = a01;
        m10 = a10;
        m11 = a11;
    }

    /**
     * Rotation by theta around the anchor point.
     */
    public void rotate(float theta, float anchorX, float anchorY) {
        // The order matters. Each call applies to points before the earlier ones, so points are
        // moved by minus the anchor, rotated, then moved back.
        translate(anchorX, anchorY);
        rotate(theta);
        translate(-anchorX, -anchorY);
    }

    public void scale(float sx, float sy) {
        // Scales the columns: sx scales the x column (m00, m10) and sy the y column. For example,
        // scale(2, 3) on the identity gives m00 = 2 and m11 = 3.
        m00 *= sx;
        m10 *= sx;
        m01 *= sy;
        m11 *= sy;
    }

    /**
     * Mirrors x before the held steps; a second call undoes the first.
     */
    public void flipHorizontal() {
        scale(-1, 1);
    }

    public boolean isIdentity() {
        // Uses exact float comparison, with no tolerance.
        return m00 == 1 && m10 == 0 && m01 == 0 && m11 == 1 && m02 == 0 && m12 == 0;
    }

    public float getScaleX() {
        return m00;
    }

    public float getScaleY() {
        return m11;
    }

    public float getShearX() {
        return m01;
    }

    public float getShearY() {
        return m10;
    }

    public float getTranslateX() {
        return m02;
    }

    public float getTranslateY() {
        return m12;
    }

    /**
     * Angle of the transformed x axis, in degrees (the unit of Actor.setRotation).
     */
    public float getRotationAngle() {
        // For example, a quarter-turn rotate on the identity gives m10 = 1 and m00 near 0, so
        // about 90 degrees.
        return atan2(m10, m00) * RADIANS_TO_DEGREES;
    }

    public float getValue(Component c) {
        switch (c) {
            case SCALE_X:
                return m00;
            case SCALE_Y:
                return m11;
            case SHEAR_X:
                return m01;
            case SHEAR_Y:
                return m10;
            case TRANSLATE_X:
                return m02;
            case TRANSLATE_Y:
                return m12;
            default:
                throw new IllegalArgumentException(String.valueOf(c));
        }
    }

    public void setValue(Component c, float value) {
        switch (c) {
            case SCALE_X:
                m00 = value;
                break;
            case SCALE_Y:
                m11 = value;
                break;
            case SHEAR_X:
                m01 = value;
                break;
            case SHEAR_Y:
                m10 = value;
                break;
            case TRANSLATE_X:
                m02 = value;
                break;
            case TRANSLATE_Y:
                m12 = value;
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(c));
        }
    }

    /**
     * src and dst may be the same point. A null dst is allocated.
     *
     * @return dst
     */
    public PointFloat transform(PointFloat src, PointFloat dst) {
        if (dst == null) {
            dst = new PointFloat();
        }
        // x and y are read before dst is written, which is what allows src and dst to be the same
        // point.
        float x = src.x;
        float y = src.y;
        dst.x = m00 * x + m01 * y + m02;
        dst.y = m10 * x + m11 * y + m12;
        return dst;
    }

    /**
     * Transforms src[i] into dst[i]; a null dst[i] is allocated.
     */
    public void transform(PointFloat[] src, PointFloat[] dst) {
        for (int i = 0; i < src.length; i++) {
            // A null dst[i] is replaced by the point that transform allocates. dst must be at
            // least as long as src.
            dst[i] = transform(src[i], dst[i]);
        }
    }

    /**
     * Points are x, y pairs. The arrays may be the same, even with overlapping ranges.
     */
    public void transform(float[] src, int srcOff, float[] dst, int dstOff, int numPts) {
        // The copy first makes overlapping ranges safe; each pair is then transformed in place.
        System.arraycopy(src, srcOff, dst, dstOff, numPts * 2);
        // n is the end index. Each step reads x and y before overwriting them.
        for (int i = dstOff, n = dstOff + numPts * 2; i < n; i += 2) {
            float x = dst[i];
            float y = dst[i + 1];
            dst[i] = m00 * x + m01 * y + m02;
            dst[i + 1] = m10 * x + m11 * y + m12;
        }
    }
}
