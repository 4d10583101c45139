/*
 * An AffineTransform whose trigonometry uses libGDX MathUtils; its static block points the
 * inherited factory at this class.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.math.MathUtils;

import lorvario.util.lang.Callable;
import lorvario.util.math.AffineTransform;

public class GdxAffineTransform extends AffineTransform {

    private static final long serialVersionUID = -7336810702358705844L;

    static {
        // The factory changes only when this class is initialized, so it must be loaded before
        // code that relies on factory.
        factory = new Callable.CR<AffineTransform>() {

            @Override
            public final AffineTransform call() {
                return new GdxAffineTransform();
            }
        };
    }

    @Override
    protected float cos(float d) {
        return MathUtils.cos(d);
    }

    @Override
    protected float sin(float d) {
        return MathUtils.sin(d);
    }

    @Override
    protected float atan2(float d, float d1) {
        return MathUtils.atan2(d, d1);
    }

}
