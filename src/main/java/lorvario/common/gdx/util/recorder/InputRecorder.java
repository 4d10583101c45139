/*
 * Records input events with their game times and replays them at render time. Recording writes the
 * screen size, then one packet for each event set on the input API's event holder. Playback
 * restores the window size and, at each render begin, delivers every loaded event whose time has
 * been reached, scaling its coordinates to the current screen.
 */
package lorvario.common.gdx.util.recorder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

import lorvario.common.gdx.api.input.InputApi;
import lorvario.common.gdx.api.input.InputApiEvent;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.math.DimensionInt;

public class InputRecorder extends AbstractRecorder {

    @Autowired
    public InputApi inputApi;
    
    /**
     * Time of the event that is loaded but not yet delivered; NaN means no event is loaded.
     */
    public float nextEventTime = Float.NaN;

    /**
     * One instance is reused for every packet read.
     */
    transient InputApiEvent loadedEvent = new InputApiEvent();

    public final DimensionInt graphicsDimension = new DimensionInt();

    final HolderListener<InputApiEvent> eventListener = new HolderListener.Adapter<InputApiEvent>() {
        @Override
        public void afterSet(HolderView<InputApiEvent> holder, InputApiEvent newValue, InputApiEvent oldValue) {
            if (newValue != null) {
                writePacket();
            }
        }
    };

    @Override
    protected void onRecord() {
        super.onRecord();
        Graphics g = Gdx.graphics;
        graphicsDimension.width = g.getWidth();
        graphicsDimension.height = g.getHeight();

        // Stored as shorts, so each dimension must fit in a short.
        io.writeShort(graphicsDimension.width);
        io.writeShort(graphicsDimension.height);

        inputApi.eventHolder.addListener(eventListener);

    }

    @Override
    protected void onPlay() {
        graphicsDimension.width = io.readShort();
        graphicsDimension.height = io.readShort();
        if (Gdx.graphics != null) {
            Gdx.graphics.setWindowedMode(graphicsDimension.width, graphicsDimension.height);
        }

        nextEventTime = Float.NaN;
    }

    @Override
    protected void onWritePacket() {
        float t = getTime();
        io.writeFloat(t);

        inputApi.event.save(io);
    }

    @Override
    protected void onReadPacket() {
        nextEventTime = io.readFloat();
        loadedEvent.load(io);
        // scale recorded coordinates to the current screen size
        if (loadedEvent.screenX != 0) {
            int currentW = Gdx.graphics.getWidth();
            if (currentW != graphicsDimension.width) {
                // Example: recorded width 800, current width 1600, screenX 100 gives round(100 *
                // 1600 / 800) = 200. Zero coordinates are left unscaled.
                int newX = Math.round((float) loadedEvent.screenX * currentW / graphicsDimension.width);
                loadedEvent.screenX = newX;
            }
        }

        if (loadedEvent.screenY != 0) {
            int currentH = Gdx.graphics.getHeight();
            if (currentH != graphicsDimension.height) {
                int newY = Math.round((float) loadedEvent.screenY * currentH / graphicsDimension.height);
                loadedEvent.screenY = newY;
            }
        }
    }

    @Override
    protected void onRecordEnd() {
        inputApi.eventHolder.removeListener(eventListener);
    }

    @Override
    protected void onRenderBegin() {
        if (isPlayback()) {
            float time = getTime();
            // Loads a packet only when none is pending.
            if (Float.isNaN(nextEventTime)) {
                readPacket();
            }

            // Once readPacket finds no packets left, nextEventTime stays NaN, and NaN <= time is
            // false, which ends the loop.
            while (nextEventTime <= time) {
            	// Copies the event into inputApi.event before processing; this is the same object
            	// that onWritePacket saves from while recording.
            	inputApi.event.setFrom(loadedEvent);
            	inputApi.processEvent(loadedEvent.type);
                nextEventTime = Float.NaN;

                readPacket();
            }

        }
    }

    @Override
    public String getDetails() {
        return fmt("nextEventTime = %.4f, size= %d x %d", nextEventTime, graphicsDimension.width,
                graphicsDimension.height);
    }
}
