/*
 * Mutable axis-aligned float rectangle stored as a minimum corner (x, y) plus width and height,
 * with Y growing up so "bottom" and S mean the smaller y. Most mutators change the four public
 * fields in place and return this for chaining, so callers wanting to keep the old value must
 * copy() first. Rotation and affine transformation transform the corners and then rebuild the
 * rectangle as their axis-aligned bounding box, reusing caller-supplied scratch objects such as
 * Support where given. Edges, corners and anchor points are addressed through Dir, whose vx and vy
 * components act as -1, 0 or +1 half-size offsets from the centre.
 */
package lorvario.util.math;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import lorvario.common.api.math.MathHelper;
import lorvario.common.api.math.model.Randomizer;
import lorvario.util.lang.LangHelper;

/**
 * typically in right-hand coord system where X grows right and Y grows up
 */
public class RectFloat implements Shape2D {
    /**
     * Corner indices in the same order getRectPoints fills its array: counterclockwise from the
     * minimum corner when Y points up.
     */
    public static final int PT_LEFT_BOTTOM = 0;
    public static final int PT_RIGHT_BOTTOM = 1;
    public static final int PT_RIGHT_TOP = 2;
    public static final int PT_LEFT_TOP = 3;

    /**
     * Scratch transform and points for rotate; rotate overwrites all three, so one instance must
     * not serve two calls at the same time.
     */
    public static class Support {

        AffineTransform tx = AffineTransform.newInstance();
        PointFloat ptSrc = new PointFloat();
        PointFloat ptDst = new PointFloat();
    }

    /**
     * Fills corners counterclockwise from (x, y); for example x=1, y=2, w=3, h=4 gives (1,2),
     * (4,2), (4,6), (1,6). A null array gets four new points; a supplied array needs at least four
     * non-null entries.
     */
    public static PointFloat[] getRectPoints(float x, float y, float w, float h,
                                             PointFloat[] pts) {
        if (pts == null) {
            pts = PointFloat.createPoints(4);
        }
        int i = 0;
        pts[i++].set(x, y);
        pts[i++].set(x + w, y);
        pts[i++].set(x + w, y + h);
        pts[i++].set(x, y + h);
        return pts;
    }

    /**
     * Setters accept negative sizes, in which case (x, y) is no longer the minimum corner until
     * normalize() is called.
     */
    public float h;
    public float w;
    public float x;
    public float y;

    public RectFloat() {
    }

    public RectFloat(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * The two points may be any opposite corners in any order, since setDiagonal takes min and abs
     * per axis.
     */
    public RectFloat(PointFloat a, PointFloat b) {
        setDiagonal(a.x, a.y, b.x, b.y);
    }

    public RectFloat(RectFloat r) {
        set(r);
    }

    public RectFloat(RectInt r) {
        set(r);
    }

    public RectFloat(Rectangle r) {
        set(r.x, r.y, r.width, r.height);
    }

    /**
     * Inclusive on all four edges, so a point lying exactly on the border counts as inside.
     */
    public boolean contains(float x, float y) {
        return this.x <= x
                && this.y <= y
                && this.x + w >= x
                && this.y + h >= y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + w + ", " + h + ")";
    }

    /**
     * Grows only the side the point lies beyond and returns whether anything changed; with x=0,
     * w=2, px=5 gives w=5, while px=-1 gives x=-1, w=3.
     */
    public boolean add(float px, float py) {
        boolean grow = false;
        if (x > px) {
            w += x - px;
            x = px;
            grow = true;
        } else if (x + w < px) {
            w = px - x;
            grow = true;
        }

        if (y > py) {
            h += y - py;
            y = py;
            grow = true;
        } else if (y + h < py) {
            h = py - y;
            grow = true;
        }
        return grow;
    }

    public boolean add(PointFloat pt) {
        return add(pt.x, pt.y);
    }

    public boolean add(RectFloat r) {
        boolean grow = add(r.x, r.y);
        // The add call comes before || so it always runs; written the other way round,
        // short-circuiting would skip the max corner once grow was true.
        grow = add(r.x + r.w, r.y + r.h) || grow;
        return grow;
    }

    // square
    public boolean add(float px, float py, float r) {
        boolean grow;
        // Adds the min and max corners of the square centred at (px, py) with half-side r, which
        // covers the whole square.
        grow = add(px - r, py - r);
        grow = add(px + r, py + r) || grow;
        return grow;
    }

    /** with same min / max axis */
    public void setAxisBounds(float a, float b,  boolean horz) {
        // Sets one axis span from two coordinates in either order and leaves the other axis alone;
        // a=5, b=2 gives min 2, size 3.
        if (horz) {
            x = Math.min(a, b);
            w = Math.abs(a - b);
        }
        else {
            y = Math.min(a, b);
            h = Math.abs(a - b);
        }
    }

    public float getDiagonal() {
        return (float) Math.sqrt(w * w + h * h);
    }

    /**
     * Only the four primary directions have an edge; any other Dir yields NaN.
     */
    public float getEdgePos(Dir dir) {
        switch (dir) {
            case W:
                return getMinX();
            case E:
                return getMaxX();
            case N:
                return getMaxY();
            case S:
                return getMinY();
            default:
                return Float.NaN;
        }

    }

    /** if axis is origin */
    public void setEdgePos(Dir dir, float pos, boolean originAxis) {
        // With originAxis the opposite edge stays fixed and the size changes; otherwise the whole
        // rect moves by delta. For x=0, w=4, dir E, pos 6: true gives x=0, w=6; false gives delta
        // 2, so x=2, w=4. If pos crosses the opposite edge, setAxisBounds re-orders the span.
        float delta = pos - getEdgePos(dir);

        if (originAxis) {
            setAxisBounds(pos, getEdgePos(dir.inverse()), dir.isHorz());
        } else {
            moveBy(dir.isHorz() ? delta : 0, dir.isHorz() ? 0 : delta);
        }
    }

    /**
     * Translates by factor times the direction vector, so a diagonal Dir moves on both axes.
     */
    public void moveBy( float factor, Dir dir) {
        moveBy(factor * dir.vx, factor * dir.vy);
    }

    public float getSize(boolean horz) {
        return horz ? w : h;
    }


    public boolean isNaN() {
        return Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(w) || Float.isNaN(h);
    }

    public RectFloat set(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        return this;
    }

    /**
     * Axis Y swaps the roles of x/y and w/h, letting callers write code for one axis and reuse it
     * for the other; any other axis value leaves the rect untouched.
     */
    public RectFloat set(Axis2D axis, float x, float y, float w, float h) {
        switch (axis) {
            case X:
                return set(x, y, w, h);
            case Y:
                return set(y, x, h, w);
            default:
                return this;
        }
    }
    
    public RectFloat set(RectFloat rect) {
        x = rect.x;
        y = rect.y;
        w = rect.w;
        h = rect.h;
        return this;
    }

    public float getMinX() {
        return x;
    }

    public float getMinY() {
        return y;
    }

    public float getMaxX() {
        return x + w;
    }

    public float getMaxY() {
        return y + h;
    }

    /**
     * Requires positive overlap on both axes, so rectangles that only share an edge do not
     * intersect: (0,0,2,2) and (2,0,2,2) give x0 = x1 = 2, hence false. This is stricter than
     * contains, which is inclusive.
     */
    public boolean intersects(RectFloat other) {
        float x0 = Math.max(x, other.x);
        float x1 = Math.min(x + w, other.x + other.w);
        if (x1 - x0 <= 0) {
            return false;
        }
        float y0 = Math.max(y, other.y);
        float y1 = Math.min(y + h, other.y + other.h);
        return !(y1 - y0 <= 0);
    }

    /**
     * NaN sizes fail both comparisons, so a rect from setNaN() does not count as empty.
     */
    public boolean isEmpty() {
        return w <= 0 || h <= 0;
    }

    public RectFloat reset() {
        x = y = w = h = 0;
        return this;
    }

    public RectFloat moveBy(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    public float getCenterX() {
        return w == 0 ? x : x + w / 2;
    }

    public float getCenterY() {
        return h == 0 ? y : y + h / 2;
    }

    /**
     * Checking the min and max corners is enough for axis-aligned rects with non-negative sizes;
     * being inclusive, a rect contains an equal rect.
     */
    public boolean contains(RectFloat other) {
        return contains(other.x, other.y)
                && contains(other.x + other.w, other.y + other.h);
    }

    public RectFloat moveTo(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public RectFloat copy() {
        return new RectFloat().set(this);
    }

    /**
     * Moves each edge outward by delta, so each size grows by 2*delta; (0,0,4,4).expand(1) gives
     * (-1,-1,6,6), and a negative delta shrinks.
     */
    public RectFloat expand(float delta) {
        x -= delta;
        y -= delta;
        w += delta * 2;
        h += delta * 2;
        return this;
    }

    public RectFloat expand(float dx, float dy) {
        x -= dx;
        y -= dy;
        w += 2 * dx;
        h += 2 * dy;
        return this;
    }

    /**
     * Left and bottom shift the origin because they are the min sides with Y up; reduce below
     * undoes exactly this.
     */
    public void expand(InsetsFloat insets) {
        x -= insets.left;
        y -= insets.bottom;
        w += insets.right + insets.left;
        h += insets.top + insets.bottom;
    }

    public void reduce(InsetsFloat insets) {
        x += insets.left;
        y += insets.bottom;
        w -= insets.right + insets.left;
        h -= insets.top + insets.bottom;
    }

    /**
     * Parameter order is top, left, bottom, right, unlike the x/y order used elsewhere.
     */
    public void expand(float top, float left, float bottom, float right) {
        x -= left;
        y -= bottom;
        w += right + left;
        h += top + bottom;
    }

    public RectFloat moveCenterTo(float x, float y) {
        this.x = x - w / 2;
        this.y = y - h / 2;
        return this;
    }

    public RectFloat moveCenterTo(PointFloat pt) {
        return moveCenterTo(pt.x, pt.y);
    }

    public RectFloat moveCenterTo(RectFloat other) {
        return moveCenterTo(other.getCenterX(), other.getCenterY());
    }

    /**
     * Accepts any two opposite corners and always produces non-negative sizes.
     */
    public RectFloat setDiagonal(float x0, float y0, float x1, float y1) {
        x = Math.min(x0, x1);
        y = Math.min(y0, y1);
        w = Math.abs(x0 - x1);
        h = Math.abs(y0 - y1);
        return this;
    }

    public RectFloat setDiagonal(PointFloat a, PointFloat b) {
        return setDiagonal(a.x, a.y, b.x, b.y);
    }

    public RectFloat setX(float x) {
        this.x = x;
        return this;
    }

    public RectFloat setY(float y) {
        this.y = y;
        return this;
    }

    public RectFloat setW(float w) {
        this.w = w;
        return this;
    }

    public RectFloat setH(float h) {
        this.h = h;
        return this;
    }

    /** rotate */
    public RectFloat rotate(float angle, float pX, float pY, Support support) {
        // Without a Support a fresh one is allocated on every call.
        if (support == null) {
            support = new Support();
        }
        AffineTransform tx = support.tx;
        PointFloat ptSrc = support.ptSrc;
        PointFloat ptDst = support.ptDst;

        tx.setToRotation(angle, pX, pY);

        // The original corners are captured before set() below overwrites the fields.
        float minX = x;
        float minY = y;
        float maxX = getMaxX();
        float maxY = getMaxY();

        // The first rotated corner seeds a zero-size rect and add() grows it over the other three,
        // so the result is the bounding box of the rotated rectangle, larger than the original
        // except for quarter-turn-like angles.
        tx.transform(ptSrc.set(minX, minY), ptDst);

        set(ptDst.x, ptDst.y, 0, 0);

        add(tx.transform(ptSrc.set(maxX, minY), ptDst));
        add(tx.transform(ptSrc.set(maxX, maxY), ptDst));
        add(tx.transform(ptSrc.set(minX, maxY), ptDst));

        return this;
    }

    public boolean containsX(float px) {
        return x <= px && px <= getMaxX();
    }

    public boolean containsY(float py) {
        return y <= py && py <= getMaxY();
    }

    /**
     * The last two arguments are forwarded to setDiagonal as the second corner's coordinates, not
     * as a size.
     */
    public void setDiagonal(Axis2D axis, float x, float y, float w, float h) {
        switch (axis) {
            case X:
                setDiagonal(x, y, w, h);
                break;
            case Y:
                setDiagonal(y, x, h, w);
                break;
            default:
                break;
        }
    }

    /**
     * Scales about the origin (0,0), so the position scales along with the size.
     */
    public RectFloat mul(float scaleFactor) {
        x *= scaleFactor;
        y *= scaleFactor;
        w *= scaleFactor;
        h *= scaleFactor;
        return this;
    }

    /**
     * anchorX and anchorY are fractions of the rect that stay fixed: x + w*a is unchanged. With
     * w=4, a=0.5, factor 2, x moves by -2 and w becomes 8, so the centre holds.
     */
    public RectFloat mul(float scaleFactor, float anchorX, float anchorY) {
        x += w * anchorX * (1 - scaleFactor);
        y += h * anchorY * (1 - scaleFactor);
        w *= scaleFactor;
        h *= scaleFactor;
        return this;
    }

    /**
     * Here the anchors are absolute coordinates kept fixed: the distance from the anchor to x
     * scales by fx. With x=2, anchorX=0, fx=2, x becomes 4.
     */
    public RectFloat scale(float fx, float fy, float anchorX, float anchorY) {
        x += (anchorX - x) * (1 - fx);
        y += (anchorY - y) * (1 - fy);
        w *= fx;
        h *= fy;
        return this;
    }

    public RectFloat scale(float factor, float anchorX, float anchorY) {
        return scale(factor, factor, anchorX, anchorY);
    }

    public RectFloat scaleFromCenter(float factor) {
        return scaleFromCenter(factor, factor);
    }

    /**
     * Keeps the centre: w=4 with fx=0.5 moves x by +1 and sets w=2.
     */
    public RectFloat scaleFromCenter(float fx, float fy) {
        x -= (w * fx - w) / 2;
        y -= (h * fy - h) / 2;
        w *= fx;
        h *= fy;
        return this;
    }

    /**
     * Turns a negative size into the same span with a positive size; x=5, w=-3 becomes x=2, w=3.
     */
    public RectFloat normalize() {
        // flip axis
        if (w < 0) {
            x += w;
            w = -w;
        }
        if (h < 0) {
            y += h;
            h = -h;
        }
        return this;
    }

    /**
     * Scales about x=0, so position and width both change.
     */
    public RectFloat mulHorz(float factor) {
        x *= factor;
        w *= factor;
        return this;
    }

    public RectFloat mulVert(float factor) {
        y *= factor;
        h *= factor;
        return this;
    }

    public RectFloat setCenter(PointFloat newCenter) {
        return setCenter(newCenter.x, newCenter.y);
    }

    public RectFloat setCenter(float newX, float newY) {
        x = newX - w / 2;
        y = newY - h / 2;
        return this;
    }

    /**
     * The size is set first because centring uses the new w and h.
     */
    public void setCenter(float newX, float newY, float w, float h) {
        setSize(w, h);
        setCenter(newX, newY);
    }

    public RectFloat setSize(float w, float h) {
        this.w = w;
        this.h = h;
        return this;
    }

    public boolean contains(PointFloat mouse) {
        return contains(mouse.x, mouse.y);
    }

    /** flip axis */
    public RectFloat flipAxis(boolean horz, boolean vert) {
        // Mirrors across the coordinate axis and keeps (x, y) as the min corner: a span of [1,3]
        // (x=1, w=2) becomes x=-3, covering [-3,-1].
        if (horz) {
            x = -x - w;
        }
        if (vert) {
            y = -y - h;
        }
        return this;
    }

    /** applies transform to rectangle */
    @Deprecated
    public void transform(AffineTransform tx, PointFloat ptA, PointFloat ptB) {
        if (ptB == null) {
            ptB = new PointFloat();
        }

        // ptB is the source scratch point; each transform result point is then reused as the next
        // destination, which works because its coordinates have already been folded into the
        // min/max values.
        ptB.set(x, y);
        PointFloat srcLB = tx.transform(ptB, ptA);
        float minx = srcLB.x;
        float miny = srcLB.y;

        float maxx = srcLB.x;
        float maxy = srcLB.y;

        ptB.set(x + w, y);

        PointFloat srcRB = tx.transform(ptB, srcLB);
        minx = Math.min(minx, srcRB.x);
        miny = Math.min(miny, srcRB.y);

        maxx = Math.max(maxx, srcRB.x);
        maxy = Math.max(maxy, srcRB.y);

        ptB.set(x + w, y + h);
        PointFloat srcRT = tx.transform(ptB, srcRB);

        minx = Math.min(minx, srcRT.x);
        miny = Math.min(miny, srcRT.y);
        maxx = Math.max(maxx, srcRT.x);
        maxy = Math.max(maxy, srcRT.y);

        ptB.set(x, y + h);
        PointFloat srcLT = tx.transform(ptB, srcRT);

        minx = Math.min(minx, srcLT.x);
        miny = Math.min(miny, srcLT.y);
        maxx = Math.max(maxx, srcLT.x);
        maxy = Math.max(maxy, srcLT.y);

        // The four transformed corners are reduced to their axis-aligned bounding box.
        setDiagonal(minx, miny, maxx, maxy);
    }

    @Deprecated
    public void transform(AffineTransform tx) {
        transform(tx, null, null);
    }

    public RectFloat setPos(float px, float py) {
        x = px;
        y = py;
        return this;
    }

    /** resize to fit into other */
    public RectFloat fit(RectFloat other) {
        // Sizes are clamped before the position so the rect can then fit entirely inside other;
        // the max-edge clamps run last and win. Other (0,0,10,10) and this (8,-2,5,3) give y=0,
        // then x=5, so (5,0,5,3).
        if (w > other.w) {
            w = other.w;
        }
        if (h > other.h) {
            h = other.h;
        }

        if (x < other.x) {
            x = other.x;
        }

        if (y < other.y){
            y = other.y;
        }

        if (getMaxX() > other.getMaxX()) {
            x = other.getMaxX() - w;
        }

        if (getMaxY() > other.getMaxY()) {
            y = other.getMaxY() - h;
        }

        return this;
    }

    public PointFloat getPoint(Dir dir, PointFloat out) {
        if (out == null) {
            out = new PointFloat();
        }
        out.set(getX(dir), getY(dir));
        return out;
    }

    /**
     * vx of -1, 0 or 1 picks the min edge, centre or max edge; getY does the same with vy.
     */
    public float getX(Dir dir) {
        return getCenterX() + dir.vx * w / 2;
    }

    public float getY(Dir dir) {
        return getCenterY() + dir.vy * h / 2;
    }

    public RectFloat set(RectInt rectInt) {
        this.x = rectInt.x;
        this.y = rectInt.y;
        this.w = rectInt.w;
        this.h = rectInt.h;
        return this;
    }

    /**
     * Uses exact float equality, so only points precisely on a corner match; anything else returns
     * null.
     */
    public Dir getCorner(float x, float y) {
        if (x == this.x) {
            if (y == this.y) {
                return Dir.SW;
            }
            if (y == this.y + h) {
                return Dir.NW;
            }
        } else if (x == this.x + w) {
            if (y == this.y) {
                return Dir.SE;
            }
            if (y == this.y + h) {
                return Dir.NE;
            }
        }
        return null;
    }

    /**
     * Classifies each axis as -1, 0 or 1 against the inclusive bounds. A point exactly on an edge
     * keeps lastDir's outward component, so a point moving out through x == this.x with lastDir.vx
     * < 0 stays at -1 instead of flipping to 0.
     */
    public Dir getQuadrant(float x, float y, Dir lastDir) {
        int vx = x < this.x ? -1 : x > getMaxX() ? 1 : 0;
        int vy = y < this.y ? -1 : y > getMaxY() ? 1 : 0;

        if (lastDir != null) {
            if (x == this.x && lastDir.vx < 0 || lastDir.vx > 0 && x == getMaxX()) {
                vx = lastDir.vx;
            }
            if (y == this.y && lastDir.vy < 0 || lastDir.vy > 0 && y == getMaxY()) {
                vy = lastDir.vy;
            }
        }
        return Dir.valueOf(vx, vy);
    }

    /**
     * The translation other.x - x*sx is chosen so that, with the scale applied first, this rect's
     * min corner lands on other's min corner. A zero w or h makes the float scale infinite or NaN.
     */
    public AffineTransform getTransform(RectFloat other, AffineTransform out) {
        if (out == null) {
            out = AffineTransform.newInstance();
        }

        out.setToIdentity();
        float sx = other.w / w;
        float sy = other.h / h;

        out.translate(other.x - x * sx, other.y - y * sy);
        out.scale(sx, sy);

        return out;
    }

    /**
     * Only ever shrinks one side until w/h equals aspect, keeping the origin; w=10, h=5, aspect 1
     * gives ratio 2 > 1, so w=5.
     */
    public void setAspectRatio(float aspect) {
        float ratio = w / h;
        if (ratio > aspect) {
            // scale w
            w = aspect * h;
        } else {
            h = w / aspect;
        }
    }

    /**
     * Places this rect touching other on the dir side; a zero component leaves that axis
     * unchanged.
     */
    public RectFloat alignOutside(RectFloat other, Dir dir) {
        if (dir.vx == 1) {
            x = other.getMaxX();
        } else if (dir.vx == -1) {
            x = other.getMinX() - w;
        }
        if (dir.vy == 1) {
            y = other.getMaxY();
        } else if (dir.vy == -1) {
            y = other.getMinY() - h;
        }
        return this;
    }

    public RectFloat setPos(PointFloat a) {
        return setPos(a.x, a.y);
    }

    public RectFloat setPos(Vector2 pos) {
        return setPos(pos.x, pos.y);
    }

    public static RectFloat nvl(RectFloat dest) {
        return dest == null ? new RectFloat() : dest;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RectFloat)){
            return false;
        }

        RectFloat r = (RectFloat) obj;
        // Two rects that each have any NaN field count as equal even when their other fields
        // differ.
        boolean eq1 = x == r.x && y == r.y && w == r.w && h == r.h;
        boolean eq2 = isNaN() && r.isNaN();
        return eq1 || eq2;
    }

    public RectFloat swapSize() {
        float temp = w;
        w = h;
        h = temp;
        return this;
    }

    /**
     * keeps height if !keepWidth
     */
    public RectFloat setRatio(float ratio, boolean keepWidth) {
        if (keepWidth) {
            h = w / ratio;
        } else {
            w = h * ratio;
        }
        return this;
    }

    public float getRatio() {
        return w / h;
    }

    public RectFloat setNaN() {
        x = y = w = h = Float.NaN;
        return this;
    }

    public RectFloat setSize(DimensionFloat dim) {
        this.w = dim.width;
        this.h = dim.height;
        return this;
    }

    public RectFloat moveBy(PointFloat from) {
        return moveBy(from.x, from.y);
    }

    public void set(Rectangle rectangle) {
        set(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }


    /**
     * Swapping the size while keeping the centre gives the bounding box of a quarter turn about
     * the centre.
     */
    public RectFloat rot90() {
        float cx = getCenterX();
        float cy = getCenterY();
        swapSize();
        moveCenterTo(cx, cy);
        return this;
    }

    // /// Shape2D
    @Override
    public boolean hitTest(float px, float py) {
        return contains(px, py);
    }

    // transient, keep local
    private SegmentFloat _segment;

    public SegmentFloat getSegment(Dir dir, SegmentFloat out) {
        // Only primary directions are accepted; the segment runs from its lower coordinate to its
        // higher one.
        LangHelper.validate(dir.isPrimary());
        if (out == null) {
            out = new SegmentFloat();
        }
        float maxX = getMaxX();
        float maxY = getMaxY();

        switch (dir) {
            case N:
                out.set(x, maxY, maxX, maxY);
                break;
            case S:
                out.set(x, y, maxX, y);
                break;

            case E:
                out.set(maxX, y, maxX, maxY);
                break;

            case W:
                out.set(x, y, x, maxY);
                break;
            default:
                break;
        }
        return out;
    }

    @Override
    public void findClosestEdgePos(float toX, float toY, PointFloat out) {
        // Created lazily and reused so repeated edge queries do not allocate.
        if (_segment == null) {
            _segment = new SegmentFloat();
        }

        // syncronize to use the same _segment
        synchronized (_segment) {
            // Tries each edge in Dir.PRIMARY, using out as scratch and comparing distance2 values;
            // on a tie the earlier edge wins because the test is strict. The winner is written
            // back last because later iterations overwrite out.
            Dir nearestDir = null;
            float minX = 0, minY = 0;
            float minLen = Float.MAX_VALUE;
            for (Dir dir : Dir.PRIMARY) {
                getSegment(dir, _segment);
                _segment.getClosestPointOnSegment(toX, toY, out);
                float dist = out.distance2(toX, toY);
                if (nearestDir == null || dist < minLen) {
                    nearestDir = dir;
                    minLen = dist;
                    minX = out.x;
                    minY = out.y;
                }
            }
            out.set(minX, minY);
        }

    }

    // ///////////////////// Shape2D

    @Override
    public void randomPointInside(Randomizer r, PointFloat out) {
        // Offsets from the min corner by random amounts bounded through w and h.
        out.x = x + r.randomFloat(w);
        out.y = y + r.randomFloat(h);
    }

    @Override
    public void getBounds(RectFloat out) {
        out.set(this);
    }

    /** resize relative to dir */
    public void setSize(Dir dir, float w, float h) {
        // The point that dir names stays fixed; for example SW keeps the min corner. A current
        // size of zero makes the factor infinite or NaN.
        float anchorX = getX(dir);
        float anchorY = getY(dir);
        scale(w / this.w, h / this.h, anchorX, anchorY);
    }

    /** align horizontally in other */
    public RectFloat alignHorz(RectFloat other, float ratio) {
        // off is half the width, so the two bounds passed to MathHelper.scale are the centre
        // positions at which this rect's left or right edge meets other's; subtracting off turns
        // the chosen centre back into x.
        float off = w / 2;
        x = MathHelper.scale(other.getMinX() + off, other.getMaxX() - off,
                ratio) - off;
        return this;
    }

    /** align vertically in other */
    public RectFloat alignVert(RectFloat other, float ratio) {
        // Same as alignHorz, on the vertical axis.
        float off = h / 2;
        y = MathHelper.scale(other.getMinY() + off, other.getMaxY() - off,
                ratio) - off;
        return this;
    }
}
