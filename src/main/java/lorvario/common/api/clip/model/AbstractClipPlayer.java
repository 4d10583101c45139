/*
 * Pooled, bindable player that drives one clip from a Time source. play stops any current
 * playback, binds the new clip and registers as a Time listener; stop removes the listener and
 * unbinds. onBind calls the onPlay hook, and onUnbind calls onStop and rewinds pause, position and
 * end-of-clip counter. Subclasses provide the position and the actual playback. reset restores the
 * holders to defaults for reuse, and dispose hands the player back to the injected pool.
 */
package lorvario.common.api.clip.model;

import com.badlogic.gdx.utils.Disposable;

import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.pool.model.Poolable;
import lorvario.common.api.time.model.Time;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MIntHolder;

public abstract class AbstractClipPlayer<C extends AbstractClip> extends BindableImpl<C> implements Disposable,
        Poolable, Time.Listener {

    public static enum EofAction {
        LOOP, PAUSE, REWIND, STOP,
    }

    @Autowired
    public Pool<AbstractClipPlayer<?>> pool;
    public Time time;
    /**
     * Defaults to STOP; calling play with a null action keeps whatever value is held here.
     */
    public final Holder<EofAction> eofAction = new Holder.Impl<EofAction>(EofAction.STOP);
    public final MBooleanHolder playing = new MBooleanHolder(false);
    public final MBooleanHolder paused = new MBooleanHolder();
    public final MFloatHolder speed = new MFloatHolder(1);
    public final MIntHolder eofCounter = new MIntHolder(0);

    public void play(Time time, C clip) {
        play(time, clip, null);
    }

    @Deprecated
    public void loop(Time time, C clip) {
        play(time, clip, EofAction.LOOP);
    }

    public void pause() {
        paused.setBoolean(true);
    }

    public void resume() {
        paused.setBoolean(false);
    }

    public void stop() {
        if (time != null) {
            if (time.containsListener(this)) {
                time.removeListener(this);
            }
        }
        unbindSafe();
        playing.setFalse();
    }

    public final void seek(float pos) {
        if (!isBound()) {
            throw new IllegalStateException();
        }
        // Positions from 0 to duration inclusive are accepted.
        if (pos < 0 || pos > model.duration) {
            throw new IllegalArgumentException();
        }
        setPos(pos);
    }

    public void seekToEnd() {
        // Lands 0.001 before the end, e.g. duration 2 gives 1.999. Clips shorter than that are
        // clamped to 0, so seek's range check still passes.
        seek(Math.max(0, this.model.duration - 0.001f));
    }

    public void play(Time time, C clip, EofAction action) {
        // Stopping first unbinds any previous clip and removes the listener, so the check on
        // this.time below holds.
        stop();
        validate(clip != null);
        validate(time != null);
        validate(this.time == null || !this.time.containsListener(this));
        this.time = time;

        // A null action falls back to the current eofAction, or to STOP if that holder is empty.
        if (action == null) {
            action = LangHelper.nvl(eofAction.get(), EofAction.STOP);
        }
        eofAction.set(action);

        bind(clip);

        if (time != null) {
            time.addListener(this);
        }
        playing.setTrue();
    }

    public boolean isPaused() {
        return paused.getBoolean();
    }

    /**
     * Rewinds speed to 1, clears the counter and sets the action to STOP. time is cleared after
     * stop so stop can still remove this listener from it.
     */
    @Override
    public void reset() {
        speed.reset();
        speed.setFloat(1);

        eofCounter.reset();

        eofAction.reset();

        playing.reset();

        eofAction.set(EofAction.STOP);
        stop();
        time = null;
    }

    @Override
    protected final void onBind(C model) {
        super.onBind(model);
        onPlay();
    }

    @Override
    protected final void onUnbind(C model) {
        // Runs onStop while the model is still bound. setPos(0) below also happens before
        // super.onUnbind releases the model.
        onStop();
        if (time != null) {
            if (time.containsListener(this)) {
                time.removeListener(this);
            }
        }

        paused.setBoolean(false);
        setPos(0);
        eofCounter.setInt(0);
        super.onUnbind(model);
    }

    @Override
    public void dispose() {
        // Returns the player to the injected pool instead of releasing resources.
        pool.put(this);
    }

    protected abstract void onPlay();

    protected abstract void onStop();

    public abstract float getPos();

    public abstract void setPos(float pos);

    /**
     * Reports binding only, so a paused player still counts as playing.
     */
    public boolean isPlaying() {
        return isBound();
    }

    @SuppressWarnings("unchecked")
    public C getClip() {
        return getModel();
    }

    public void setSpeed(float speed) {
        this.speed.setFloat(speed);
    }
}
