/*
 * One keyframe of a layer: its duration, base transform and hidden/stat flags, plus transient
 * links and timing that TransformClipPlayer walks and interpolates with.
 */
package lorvario.common.api.clip.model.transform;

public class TransformClipFrame {

    public float duration;
    public Transform transform;

    public boolean hidden;
    public boolean stat;

    /**
     * Region name for this frame.
     */
    public transient String region;

    public transient int index;
    /**
     * Per-component change to the next frame, indexed like Transform.values; the player adds it
     * scaled by progress through this frame.
     */
    public transient float[] nextFrameTransformDelta = new float[Transform.LENGTH];

    public transient TransformClipFrame prevFrame;
    public transient TransformClipFrame nextFrame;
    public transient float beginTime;
    public transient float endTime;

    @Override
    public String toString() {
        return "Frame, begin=" + beginTime + ", duration=" + duration + ", hidden=" + hidden + ", stat=" + stat;
    }

}
