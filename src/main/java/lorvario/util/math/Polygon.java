/*
 * Holds a polygon as parallel x and y coordinate arrays, where the vertices in use are the slice
 * starting at offset and spanning length entries, and every method walks only that slice. Vertices
 * are loaded from or written back to interleaved x,y FloatArrays, and can be scaled, transformed
 * or reversed in place. Signed area, bounds, hit testing and nearest-edge queries read the same
 * slice, and each treats the last vertex as joined back to the first.
 */
package lorvario.util.math;

import com.badlogic.gdx.utils.FloatArray;

import lorvario.common.api.math.MathHelper;
import lorvario.common.api.math.model.Randomizer;
import lorvario.util.lang.LangHelper;

public class Polygon implements Shape2D {
    /**
     * X coordinates, parallel to vy; the array may be longer than offset + length.
     */
    public float[] vx;

    public float[] vy;

    /**
     * Number of vertices in use, starting at index offset.
     */
    public int length;

    public int offset;

    @Override
    public void getBounds(RectFloat dst) {
        // Seeds a zero-size rectangle at the first vertex so that add only grows it; this reads
        // vx[offset] even when length is 0.
        dst.set(vx[offset], vy[offset], 0, 0);
        for (int i = offset, maxi = offset + length; i < maxi; i++) {
            dst.add(vx[i], vy[i]);
        }
    }

    /**
     * Multiples all vertex coordinates by value
     */
    public void scale(float value) {
        for (int i = offset, maxi = offset + length; i < maxi; i++) {
            vx[i] *= value;
            vy[i] *= value;
        }
    }

    public void scale(float x, float y) {
        for (int i = offset, maxi = offset + length; i < maxi; i++) {
            vx[i] *= x;
            vy[i] *= y;
        }
    }

    public void inverseWinding() {
        for (int i = offset, maxi = offset + length / 2; i < maxi; i++) {
            // Mirror index offset + length - 1 - (i - offset); with offset 0 and length 5 it swaps
            // 0↔4 and 1↔3, leaving vertex 2 in place.
            int idx2 = -i - 1 + length + 2 * offset;
            float x = vx[i];
            float y = vy[i];
            vx[i] = vx[idx2];
            vy[i] = vy[idx2];
            vx[idx2] = x;
            vy[idx2] = y;
        }
    }

    public boolean isWindingClockwise() {
        // A negative shoelace area means the vertices run clockwise when the y axis points up.
        return getSignedArea() < 0;
    }

    public float getSignedArea() {
        float a = 0;
        // The local length shadows the field and holds the end index of the slice.
        for (int i = offset, length = offset + this.length; i < length; i++) {
            float x1 = vx[i];
            float y1 = vy[i];
            int addIndex = i;
            boolean lastIndex = i == length - 1;
            // The last vertex pairs with the first to close the polygon.
            float x2 = lastIndex ? vx[offset] : vx[addIndex + 1];
            float y2 = lastIndex ? vy[offset] : vy[addIndex + 1];
            a += x1 * y2 - x2 * y1;
        }
        // Shoelace sum halved; for the unit square (0,0),(1,0),(1,1),(0,1) the terms are 0, 1, 1,
        // 0, giving 1.
        return a / 2;
    }

    public boolean contains(float x, float y) {
        return MathHelper.polygonHitTest(x, y, vx, vy, offset, length);
    }

    public void setVertices(FloatArray vertices) {
        length = vertices.size / 2;
        // Arrays are reallocated only when too small, so a polygon that shrinks keeps its larger
        // arrays.
        if (vx == null || vx.length < length) {
            vx = new float[length];
            vy = new float[length];
        }
        offset = 0;
        for (int i = 0, j = 0; i < vertices.size; j++) {
            vx[j] = vertices.get(i++);
            vy[j] = vertices.get(i++);
        }
    }

    /**
     * src and dst are caller-supplied scratch points, overwritten for each vertex.
     */
    public void transform(AffineTransform transform, PointFloat src, PointFloat dst) {
        for (int i = offset, maxi = offset + length; i < maxi; i++) {
            src.x = vx[i];
            src.y = vy[i];
            transform.transform(src, dst);
            vx[i] = dst.x;
            vy[i] = dst.y;
        }
    }

    public void getVertices(FloatArray vertices) {
        // Output is interleaved x,y, the same layout setVertices reads.
        vertices.clear();
        for (int i = offset, maxi = offset + length; i < maxi; i++) {
            vertices.add(vx[i]);
            vertices.add(vy[i]);
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        return MathHelper.polygonHitTest(x, y, vx, vy, offset, length);
    }

    @Override
    public void findClosestEdgePos(float x, float y, PointFloat pf) {
        float dist = Float.MAX_VALUE;
        float cpx = 0, cpy = 0;// temp vars

        for (int i = offset, maxi = offset + length; i < maxi; i++) {
            // the last edge closes the polygon back to its first vertex
            int next = i + 1 < maxi ? i + 1 : offset;
            MathHelper.getClosestPointOnSegment(vx[i], vy[i], vx[next], vy[next], x, y, pf);
            // Squared distance is enough for comparing candidates.
            float ddist = pf.distance2(x, y);
            if (ddist < dist) {
                cpx = pf.x;
                cpy = pf.y;
                dist = ddist;
            }
        }
        // pf served as scratch for each edge and now receives the best point; with no vertices it
        // ends at (0,0).
        pf.set(cpx, cpy);
    }

    @Override
    public void randomPointInside(Randomizer randomizer, PointFloat pf) {
        LangHelper.throwNotImplemented();
    }

    public void reset() {
        length = 0;
        offset = 0;
        // Dropping the arrays makes the next setVertices allocate fresh ones.
        vx = vy = null;
    }
}
