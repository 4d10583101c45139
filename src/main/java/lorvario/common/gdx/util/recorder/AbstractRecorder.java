/*
 * Base for recorders that capture game data into an in-memory, optionally gzipped byte buffer and
 * replay it later. record() and play() each stop any running session, add this object as a
 * listener on the model's rendering holder so afterSet can drive onRenderBegin, open a data stream
 * over buf, and then call the matching subclass hook. Subclasses write and read their own data
 * through io inside writePacket and readPacket. save and load move the packet count and the raw
 * buffer through an outside DataIO. mode holds the shared state: null when stopped, otherwise
 * record or playback.
 */
package lorvario.common.gdx.util.recorder;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.io.ByteArrayOutputStreamEx;
import lorvario.util.io.DataSerializer;
import lorvario.util.io.IOHelper;
import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.MBoolean;

public abstract class AbstractRecorder extends BindableImpl<GdxContextGame> implements
        DataSerializer, HolderListener<MBoolean> {

    // instance state
    public final ByteArrayOutputStreamEx buf = new ByteArrayOutputStreamEx();

    final public DataIO io = new DataIO();

    public final Holder<RecorderMode> mode = LangHelper.holder();

    /**
     * Game time at the last record() call; NaN until then.
     */
    public float recordBeginTime = Float.NaN;

    /**
     * Used for both writing and reading, so at play time it must have the value it had when the
     * data was recorded.
     */
    public boolean zip = true;

    /**
     * Number of packets written while recording or restored by load; play uses it to limit how
     * many reads succeed.
     */
    public int packets;

    private int packetsToRead;

    public int version;

    public String toString() {
        String className = getClass().getSimpleName();
        int size = buf.getPos();
        String sizeText = StringHelper.getLengthFormatted(size);
        return fmt("%s, mode=%s, pos=%s", className, mode, sizeText);
    }

    public int getCurrentVersion() {
        return 0;
    }

    public String getDetails() {
        return null;
    }

    /**
     * Mode is set before onRecord, so subclass hooks already see isRecording() as true. The
     * version int is written first, so play can read it back before any subclass data.
     */
    public final void record() {
        stop();
        this.packets = 0;
        recordBeginTime = model.time.getTime();

        model.rendering.addListener(this);

        mode.set(RecorderMode.record);
        buf.reset();
        OutputStream os = buf;
        if (zip) {
            os = IOHelper.gzip(os);
        }

        io.dataOut = IOHelper.dataStream(os);
        io.writeInt(getCurrentVersion());

        onRecord();
    }

    protected void onRecord() {
    }

    /**
     * Does nothing unless recording. Mode is cleared before onRecordEnd, so hooks can still write
     * to io but already see isRecording() as false. The listener is removed on the libGDX thread,
     * through a posted runnable when this is called from another thread.
     */
    public final void recordEnd() {
        if (isRecording()) {
            mode.setNull();

            onRecordEnd();

            if (GdxHelper.isGdxThread()) {
                model.rendering.removeListener(this);
            } else {
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        model.rendering.removeListener(AbstractRecorder.this);
                    }
                });
            }
            IOHelper.safeClose(io.dataOut);
        }
    }

    protected void onRecordEnd() {
    }

    /**
     * Restarts playback from the start of buf with the saved packet count. With an empty buffer
     * the rendering listener is still added, but mode stays null, so afterSet never calls
     * onRenderBegin.
     */
    public final void play() {
        stop();
        packetsToRead = packets;

        model.rendering.addListener(this);

        // The buffer's position marks the end of valid data, so only bytes up to it are replayed.
        byte[] buffer = buf.getBuffer();
        int posN = buf.getPos();
        if (posN > 0) {
            mode.set(RecorderMode.playback);

            InputStream inputStream = new ByteArrayInputStream(buffer, 0, posN);
            if (zip) {
                inputStream = IOHelper.gzip(inputStream);
            }
            io.dataIn = IOHelper.dataStream(inputStream);
            version = io.readInt();

            onPlay();
        }
    }

    protected void onPlay() {

    }

    protected void onRenderBegin() {
    }

    public final void playEnd() {
        onPlayEnd();

        model.rendering.removeListener(this);
        mode.setNull();

        IOHelper.safeClose(io.dataOut);
    }

    protected void onPlayEnd() {
    }

    public final void stop() {
        if (isRecording()) {
            recordEnd();
        } else if (isPlayback()) {
            playEnd();
        }
    }

    public boolean isStop() {
        return mode.isNull();
    }

    public boolean isPlayback() {
        return mode.is(RecorderMode.playback);

    }

    public boolean isRecording() {
        return mode.is(RecorderMode.record);
    }

    public float getTime() {
        return model.time.getTime();
    }

    @Override
    public void beforeSet(HolderView<MBoolean> holder, MBoolean newValue,
            MBoolean oldValue) {
    }

    /**
     * Calls onRenderBegin each time the rendering flag turns true.
     */
    public void afterSet(HolderView<MBoolean> holder, MBoolean newValue,
            MBoolean oldValue) {
        // Ignored while stopped.
        if ((isRecording() || isPlayback()) && newValue.value) {
            onRenderBegin();
        }
    }

    @Override
    public final void save(DataIO o) {
        // Stopping first closes any running recording, so buf holds its complete data. Layout:
        // onSaveBegin data, packet count, buffer bytes, then onSaveEnd data.
        stop();

        onSaveBegin(o);

        o.writeInt(packets);
        o.writeBytes(buf);

        onSaveEnd(o); // save events at the end
    }

    protected void onSaveBegin(DataIO o) {

    }

    protected void onSaveEnd(DataIO o) {

    }

    @Override
    public final void load(DataIO o) {
        stop();
        packets = o.readInt();

        // The position is set to the length that was read, so play reads exactly the loaded bytes.
        int len = o.readBytes(buf);
        buf.setPos(len);

        onLoad(o);
    }

    protected void onLoad(DataIO o) {

    }

    public int getDataLen() {
        // Zero before any recording has opened an output stream.
        return io.dataOut == null ? 0 : io.dataOut.size();
    }

    protected final void writePacket() {
        // The count rises before the hook writes, and play uses this count to limit its reads.
        packets++;

        onWritePacket();
    }

    protected void onWritePacket() {
    }

    protected final boolean readPacket() {
        // Example: with packets = 3, the first three calls read and return true; the fourth ends
        // playback and returns false.
        boolean res = packetsToRead > 0;
        if (res) {
            packetsToRead--;

            onReadPacket();
        } else {
            playEnd();
        }
        return res;
    }

    protected void onReadPacket() {
    }

    public void flush() {
        if (io.dataOut != null) {
            try {
                io.dataOut.flush();
            } catch (IOException e) {
                handle(e);
            }
        }
    }

    public void clear() {
        // Empties the buffer and the packet count, and clears io.
        buf.clear();
        packets = 0;

        io.clear();
    }

}
