/*
 * Checks AffineTransform composition order, rotation about an anchor, component access and point
 * mapping. tx builds a translation followed by a uniform scale, which maps a point p to s*p + (x,
 * y). assertMaps checks one mapped point within 1e-4.
 */
package lorvario.util.math;

import static org.junit.Assert.*;

import org.junit.Test;

public class AffineTransformTest {

    static AffineTransform tx(float x, float y, float s) {
        AffineTransform t = new AffineTransform();
        t.setToTranslation(x, y);
        t.scale(s, s);
        return t;
    }

    static void assertMaps(AffineTransform t, float x, float y, float toX, float toY) {
        PointFloat p = t.transform(new PointFloat(x, y), null);
        assertEquals(toX, p.x, 1e-4f);
        assertEquals(toY, p.y, 1e-4f);
    }

    @Test
    public void composition() {
        // concatenate applies the argument first, preConcatenate applies it last
        AffineTransform a = tx(10, 0, 1);
        a.concatenate(tx(0, 0, 2));
        // Scale first, then translate: (1,1) becomes (2,2), then (12,2).
        assertMaps(a, 1, 1, 12, 2);
        AffineTransform b = tx(10, 0, 1);
        b.preConcatenate(tx(0, 0, 2));
        // Translate first, then scale: (1,1) becomes (11,1), then (22,2).
        assertMaps(b, 1, 1, 22, 2);
        // translate, rotate and scale concatenate too: the newest step acts first
        AffineTransform c = tx(10, 0, 2);
        c.translate(1, 0);
        // (0,0) is shifted to (1,0), scaled to (2,0), then moved 10 to (12,0).
        assertMaps(c, 0, 0, 12, 0);
        c.flipHorizontal();
        // Negating x before the earlier shift turns (1,0) into (-1,0), then (0,0), and only the
        // +10 is left.
        assertMaps(c, 1, 0, 10, 0);
    }

    @Test
    public void rotationKeepsAnchorAndReportsDegrees() {
        AffineTransform r = new AffineTransform();
        r.setToRotation((float) (Math.PI / 2), 1, 1);
        // Relative to the anchor, (2,1) lies at (1,0); a quarter turn puts it at (0,1), which is
        // (1,2).
        assertMaps(r, 2, 1, 1, 2);
        assertMaps(r, 1, 1, 1, 1);
        assertEquals(90, r.getRotationAngle(), 1e-3f);
        r.setToIdentity();
        r.rotate((float) (Math.PI / 2), 1, 1);
        assertMaps(r, 2, 1, 1, 2);
    }

    @Test
    public void componentsFollowSetTransformOrder() {
        AffineTransform t = new AffineTransform();
        assertTrue(t.isIdentity());
        t.setTransform(1, 2, 3, 4, 5, 6); // m00, m10, m01, m11, m02, m12
        // Component order is m00, m11, m01, m10, m02, m12.
        float[] expected = { 1, 4, 3, 2, 5, 6 }; // in Component order
        for (AffineTransform.Component c : AffineTransform.Component.values()) {
            assertEquals(c.name(), expected[c.ordinal()], t.getValue(c), 0);
        }
        t.setValue(AffineTransform.Component.SHEAR_Y, 7);
        // With SHEAR_Y as m10, y = 7 + 4 + 6 = 17, while x = 1 + 3 + 5 = 9.
        assertMaps(t, 1, 1, 9, 17);
    }

    @Test
    public void transformsPointsInPlaceAndInArrays() {
        AffineTransform t = tx(1, 2, 2);
        PointFloat p = new PointFloat(1, 1);
        // Passing the source as the destination returns that same object, with x = 2*1 + 1.
        assertSame(p, t.transform(p, p));
        assertEquals(3, p.x, 0);
        // overlapping ranges of one array: two points shifted by one pair
        float[] a = { 0, 0, 1, 1, 9, 9 };
        t.transform(a, 0, a, 2, 2);
        // The output starts one pair later in the same array, yet (1,1) still maps to (3,4), so
        // each source pair is read before it is overwritten; pair 0 is untouched.
        assertArrayEquals(new float[] { 0, 0, 1, 2, 3, 4 }, a, 1e-4f);
    }
}
