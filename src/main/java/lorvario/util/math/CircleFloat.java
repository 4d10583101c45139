/*
 * Circle shape given by a centre and a radius, answering hit tests, nearest-edge points, random
 * interior points and bounds.
 */
package lorvario.util.math;

import com.badlogic.gdx.math.MathUtils;

import lorvario.common.api.math.MathHelper;
import lorvario.common.api.math.model.Randomizer;

public class CircleFloat implements Shape2D {

    public float x;
    public float y;
    public float r;

    public CircleFloat() {
    }

    public CircleFloat(float x, float y, float r) {
        this.x = x;
        this.y = y;
        this.r = r;
    }

    @Override
    public boolean hitTest(float x, float y) {
        float dx = x - this.x;
        float dy = y - this.y;
        // Compares squared distances to avoid a square root; points exactly on the circle count as
        // inside.
        return dx * dx + dy * dy <= r * r;
    }

    @Override
    public void findClosestEdgePos(float x, float y, PointFloat dst) {
        // Projects along the angle from the centre to the query point, out to the radius.
        float a = MathHelper.getAngle(this.x, this.y, x, y);
        dst.x = this.x + r * MathUtils.cos(a);
        dst.y = this.y + r * MathUtils.sin(a);
    }

    @Override
    public void randomPointInside(Randomizer r, PointFloat dst) {
        // The parameter r shadows the radius field, hence this.r for the distance from the centre.
        float a = r.randomFloat(this.r);
        float zeta = r.randomFloat(6.2831855F);
        dst.x = x + a * MathUtils.cos(zeta);
        dst.y = y + a * MathUtils.sin(zeta);
    }

    @Override
    public void getBounds(RectFloat dst) {
        dst.set(x - r, y - r, r * 2, r * 2);
    }
}
