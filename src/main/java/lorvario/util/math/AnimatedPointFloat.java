/*
 * Pairs two AnimatedFloat values as an animated 2D point, passing its Time binding and its targets
 * on to both axes.
 */
package lorvario.util.math;

import lorvario.common.api.time.model.Time;
import lorvario.util.lang.BindableImpl;

public class AnimatedPointFloat extends BindableImpl<Time> {

    public final AnimatedFloat x = new AnimatedFloat();
    public final AnimatedFloat y = new AnimatedFloat();

    @Override
    protected void onBind(Time model) {
        super.onBind(model);
        x.bind(model);
        y.bind(model);
    }

    @Override
    protected void onUnbind(Time model) {
        // Axes are unbound before the base unbind, so each drops its own time listener first.
        x.unbind();
        y.unbind();
        super.onUnbind(model);
    }

    public void setTarget(float x, float y, boolean immediately) {
        this.x.setTarget(x, immediately);
        this.y.setTarget(y, immediately);
    }

}
