/*
 * Eases a float value toward a target over time, either exponentially or at a constant rate,
 * stepped by the delta of a bound Time model. It registers itself as a Time listener only while
 * current and target differ by more than epsilon, and unregisters once they meet.
 */
package lorvario.util.math;

import lorvario.common.api.time.model.Time;
import lorvario.util.lang.BindableImpl;

public class AnimatedFloat extends BindableImpl<Time> implements Time.Listener {

    private static final float DEFAULT_EPSILON = 0.001F;

    public float current;
    public float target;

    public float factor = 10;
    public float epsilon = DEFAULT_EPSILON;

    public boolean listening;
    public boolean paused;
    public boolean linear;

    public AnimatedFloat() {
        listening = false;
        paused = false;
        linear = false;
    }

    /**
     * A listener still held on the old time is removed with it.
     */
    @Override
    protected void onUnbind(Time model) {
        if (listening) {
            model.removeListener(this);
            listening = false;
        }
        super.onUnbind(model);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void update(Time time) {
        update(time.getDt());
    }

    /**
     * With factor 0, current jumps straight to target; a negative factor leaves it unchanged. E.g.
     * current 0, target 10, factor 10, dt 0.016: df is 0.16, so exponential mode adds 1.6 and
     * linear mode adds 0.16.
     */
    public float update(float dt) {
        if (!paused) {
            if (factor == 0f) {
                current = target;
            } else if (factor > 0f) {
                float df = dt * factor;
                if (linear) {
                    current += Math.signum(target - current) * Math.min(df, Math.abs(target - current));
                } else {
                    current += df * (target - current);
                }
            }
            // While paused, invalidate is skipped, so the listener registration is left as it was.
            invalidate();
        }
        return current;
    }

    public void setTarget(float target, boolean immediately) {
        this.target = target;
        if (immediately) {
            current = target;
        }
        invalidate();
    }

    private void invalidate() {
        // Within epsilon, current snaps to target, so the gap ends at exactly zero.
        boolean byTarget = Math.abs(target - current) > epsilon;
        if (!byTarget) {
            current = target;
        }

        if (isBound()) {
            if (byTarget && !listening) {
                model.addListener(this);
                listening = true;
            } else if (!byTarget && listening) {
                model.removeListener(this);
                listening = false;
            }
        }
    }

    public void setTarget(float target) {
        setTarget(target, false);
    }
}
