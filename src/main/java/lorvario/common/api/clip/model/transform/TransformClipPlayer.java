/*
 * Plays a TransformClip by advancing a time position and keeping one pooled cursor per layer
 * pointed at the frame that covers that position. onPlay creates the cursors, update or setPos
 * moves pos and then refreshes every cursor, and onStop returns the cursors to the pool.
 * updateLayerCursor walks the prev/next frame links and writes a stepped or interpolated transform
 * into each cursor.
 */
package lorvario.common.api.clip.model.transform;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.clip.model.AbstractClipPlayer;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.time.model.Time;
import lorvario.context.annotations.Autowired;

public class TransformClipPlayer extends AbstractClipPlayer<TransformClip> {

    public final Array<TransformClipLayerCursor> layerCursors = new Array<>(true, 8);
    @Autowired
    public Pool<TransformClipLayerCursor> layerCursorPool;
    private float pos;

    void updateLayerCursors() {
        for (int i = layerCursors.size - 1; i >= 0; i--) {
            updateLayerCursor(layerCursors.get(i));
        }
    }

    /**
     * Steps forward while pos is past the frame's end and back while it is before the frame's
     * begin, so a small move costs only a few link hops; running off either end leaves frame null.
     */
    void updateLayerCursor(TransformClipLayerCursor cursor) {
        TransformClipFrame frame = cursor.frame;
        TransformClipLayer layer = cursor.layer;

        // A null frame re-enters only at the first frame, and only once pos has reached that
        // frame's beginTime.
        if (frame == null) {
            TransformClipFrame first = layer.frames[0];
            if (first.beginTime <= pos) {
                frame = first;
            }
        }
        while (frame != null && pos > frame.endTime) {
            frame = frame.nextFrame;
            cursor.frame = frame;
        }
        while (frame != null && pos < frame.beginTime) {
            frame = frame.prevFrame;
            cursor.frame = frame;
        }
        cursor.frame = frame;

        // Hidden frames leave the cursor's transform at whatever values it last held.
        if (frame != null && !frame.hidden) {
            if (frame.stat) {
                for (int i = 0; i < Transform.LENGTH; i++) {
                    cursor.transform.values[i] = frame.transform.values[i];
                }
            } else {
                // For example, beginTime 1, duration 2 and pos 2 give p 0.5, so alpha 1 with delta
                // -1 becomes 0.5.
                float p = (pos - frame.beginTime) / frame.duration;
                for (int i = 0; i < Transform.LENGTH; i++) {
                    if (frame.nextFrameTransformDelta[i] != 0) {
                        cursor.transform.values[i] = frame.transform.values[i] + frame.nextFrameTransformDelta[i] * p;
                    } else {
                        cursor.transform.values[i] = frame.transform.values[i];
                    }
                }
            }
        }
    }

    @Override
    protected void onPlay() {
        for (TransformClipLayer layer : model.layers) {
            TransformClipLayerCursor cursor = layerCursorPool.get();
            cursor.layer = layer;
            cursor.frame = layer.frames[0];
            layerCursors.add(cursor);
        }
        updateLayerCursors();
    }

    @Override
    protected void onStop() {
        layerCursorPool.putAll(layerCursors);
    }

    @Override
    public float getPos() {
        return pos;
    }

    @Override
    public void setPos(float pos) {
        this.pos = pos;
        updateLayerCursors();
    }


    @Override
    public void update(Time time) {
        // The negated test also returns for a NaN duration, not just for zero or negative ones.
        if (isPaused() || !(model.duration > 0)) {
            return;
        }

        float dt = time.getDt();
        if (dt == 0) {
            return;
        }

        float speed = this.speed.getFloat();
        // Skips the multiply at normal speed.
        pos += speed == 1f ? dt : dt * speed;

        if (pos >= model.duration) {
            // end of file reached

            eofCounter.add(1);

            EofAction eofAction = this.eofAction.get();

            switch (eofAction) {
            case LOOP:
                // cycle while pos not in range [0; model.duration)
                pos -= model.duration;
                // With duration 2 and pos 5.5, the first subtraction gives 3.5 and the loop gives
                // 1.5, adding two to eofCounter in total.
                while (pos >= model.duration) {
                    eofCounter.add(1);
                    pos -= model.duration;
                }
                break;

            case PAUSE:
                // Clamps pos to the clip end before pausing.
                pos = model.duration;
                pause();
                break;

            case REWIND:
                pos = 0;
                pause();
                break;
            case STOP:
                stop();
                break;

            default:
                break;
            }
        }

        // Cursors are refreshed only while the player is bound, and only after any end-of-clip
        // handling has set pos.
        if (isBound()) {
            updateLayerCursors();
        }

    }
}
