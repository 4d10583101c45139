/*
 * Computes the axis-aligned bounding box of a rectangle after an affine transform, by transforming
 * its four corners and taking their extremes. The scratch arrays and the result rectangle are
 * reused across calls.
 */
package lorvario.util.math;

public class AffineTransformHelper {

    public final PointFloat[] ptsSrc = PointFloat.createPoints(4);
    public final PointFloat[] ptsDst = PointFloat.createPoints(4);
    public final RectFloat rect = new RectFloat();

    public RectFloat getResultBounds(AffineTransform tx, float x, float y, float w, float h) {
        RectFloat.getRectPoints(x, y, w, h, ptsSrc);
        tx.transform(ptsSrc, ptsDst);
        float xmin, ymin, xmax, ymax;
        xmin = xmax = ptsDst[0].x;
        ymin = ymax = ptsDst[0].y;
        for (int i = 1; i < ptsDst.length; i++) {
            xmin = Math.min(xmin, ptsDst[i].x);
            ymin = Math.min(ymin, ptsDst[i].y);
            xmax = Math.max(xmax, ptsDst[i].x);
            ymax = Math.max(ymax, ptsDst[i].y);
        }
        // The same rect is returned on every call, so a caller must copy it before calling this
        // helper again.
        rect.set(xmin, ymin, xmax - xmin, ymax - ymin);
        return rect;
    }

    public RectFloat getResultBounds(AffineTransform tx, RectFloat r) {
        return getResultBounds(tx, r.x, r.y, r.w, r.h);
    }

}
