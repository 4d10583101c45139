/*
 * Holds the settings for applying one animation to a skeleton. These are the current and last
 * times with their ranges, an alpha kept to 0..1 in 0.01 steps, and setup-pose, loop and
 * mixing-out flags.
 */
package lorvario.sp2.ui.screens.test.spine;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;

import lorvario.context.annotations.Range;
import lorvario.util.lang.value.RangeFloat;

public class ApplyData {

    /**
     * These ranges are transient, so serializers that honor the modifier skip them; the spine
     * screen's select methods rebuild them from a clip's duration.
     */
    public transient RangeFloat lastTimeRange = new RangeFloat();
    public transient RangeFloat timeRange = new RangeFloat();
    public float time;
    public float lastTime;
    public boolean mixingOut;

    @Range(min = 0, max = 1, step = 0.01f)
    public float alpha = 1f;
    public boolean setupPose = true;
    public boolean loop = true;

    public void apply(Animation a, Skeleton skeleton) {
    }
}
