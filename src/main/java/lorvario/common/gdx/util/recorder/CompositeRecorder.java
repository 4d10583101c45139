/*
 * Runs a list of child recorders as one. Each lifecycle hook of the composite forwards to every
 * child, so recording, ending or playing the composite does the same to each child, and each child
 * keeps its own buffer. Its save appends each child's name and full saved data after its own, and
 * load sends each block back to the child with that name. Most methods are synchronized on the
 * composite.
 */
package lorvario.common.gdx.util.recorder;

import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.GdxContextGame;
import lorvario.util.io.ByteArrayOutputStreamEx;
import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public class CompositeRecorder extends AbstractRecorder {

    // members
    public final Array<AbstractRecorder> recorders = new Array<AbstractRecorder>();

    @Override
    protected synchronized void onBind(GdxContextGame context) {
        super.onBind(context);
        for (AbstractRecorder r : recorders) {
            r.bind(context);
        }
    }

    /**
     * Children are unbound before the composite, the reverse of the order in onBind.
     */
    @Override
    protected synchronized void onUnbind(GdxContextGame context) {
        for (AbstractRecorder recorder : recorders) {
            recorder.unbindSafe();
        }
        super.onUnbind(context);
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDetails());
        for (AbstractRecorder recorder : recorders) {
            sb.append(recorder.toString());
            sb.append(", details: ");
            sb.append(recorder.getDetails());
            sb.append(StringHelper.EOL);
        }
        return sb.toString();
    }

    /**
     * Runs after the composite's own version header is written and starts a separate recording in
     * each child.
     */
    @Override
    synchronized protected void onRecord() {
        for (AbstractRecorder recorder : recorders) {
            recorder.record();
        }
    }

    @Override
    synchronized protected void onRecordEnd() {
        for (AbstractRecorder recorder : recorders) {
            recorder.recordEnd();
        }
    }

    @Override
    synchronized protected void onPlay() {
        for (AbstractRecorder recorder : recorders) {
            recorder.play();
        }
    }

    /**
     * Only children still in playback are ended, because a child's readPacket may already have
     * ended it.
     */
    @Override
    synchronized protected void onPlayEnd() {
        for (AbstractRecorder recorder : recorders) {
            if (recorder.isPlayback()) {
                recorder.playEnd();
            }
        }
    }

    @Override
    synchronized protected void onSaveEnd(DataIO o) {
        // Written with writeByteUnsigned and read back with readByteUnsigned in onLoad, so the
        // child count has to fit in that one value.
        o.writeByteUnsigned(recorders.size);
        for (AbstractRecorder rec : recorders) {
            // Each child block is the child's name followed by the child's own save output.
            o.writeString(rec.getSimpleName());
            rec.save(o);
        }
    }

    @Override
    protected void onLoad(DataIO o) {
        int size = o.readByteUnsigned();
        for (int i = 0; i < size; i++) {
            String name = o.readString();
            // Children are matched by simple name, not by position, so the saved order need not
            // match the current list.
            AbstractRecorder rec = findRecorder(name);
            if (rec != null) {
                rec.load(o);
            } else {
                log.warn("No recorder for name %s", name);
                // Read away its packet count and buffer, so the next child starts where it should.
                o.readInt();
                o.readBytes(new ByteArrayOutputStreamEx());
            }
        }
    }

    /**
     * Returns the first child whose getSimpleName equals name, or null.
     */
    synchronized AbstractRecorder findRecorder(String name) {
        AbstractRecorder rec = null;
        for (AbstractRecorder r : recorders) {
            if (name.equals(r.getSimpleName())) {
                rec = r;
                break;
            }
        }
        return rec;
    }

    @Override
    synchronized public void flush() {
        super.flush();
        for (AbstractRecorder rec : recorders) {
            rec.flush();
        }
    }

    synchronized public <T extends AbstractRecorder> void addRecorder(Class<T> cls) {
        // Once the composite is bound, children come from the context as beans; before that they
        // are created by reflection.
        T recorder = context == null ? ReflectHelper.newInstance(cls) : context.getBean(cls);
        recorders.add(recorder);
    }

    public void addRecorders(Class<? extends AbstractRecorder>... recorderTypes) {
        for (Class<? extends AbstractRecorder> recorderType : recorderTypes) {
            addRecorder(recorderType);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends AbstractRecorder> T getRecorder(Class<T> recorderClass) {
        AbstractRecorder recorder = null;
        // Searching from the end returns the most recently added child that is of recorderClass or
        // a subclass of it, or null when none matches.
        for (int i = recorders.size - 1; i >= 0; i--) {
            AbstractRecorder r = recorders.get(i);
            if (recorderClass.isAssignableFrom(r.getClass())) {
                recorder = r;
                break;
            }
        }
        return (T)recorder;
    }

    public Iterable<AbstractRecorder> getRecorders() {
        return recorders;
    }
}
