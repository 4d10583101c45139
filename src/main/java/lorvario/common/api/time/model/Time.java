/*
 * Contract for a clock that is advanced through update and notifies its registered listeners, with
 * pause controls and a settable time.
 */
package lorvario.common.api.time.model;

import lorvario.util.lang.Bindable;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.value.MFloatHolder;

public interface Time extends Bindable<Time> {
    /**
     * Conversion factors between seconds and milliseconds.
     */
    long SEC_TO_MS = 1000L;
    float MS_TO_SEC = 0.001f;


    float getDt();

    float getTime();

    /**
     * Updates timer with real delta time.
     *
     * @return actual delta time used for update
     */
    float update(float delta);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    boolean containsListener(Listener listener);

    interface Listener {
        /**
         * Receives the clock that updated; TaskManager uses this call to run its due tasks.
         */
        void update(Time timer);
    }

    MFloatHolder getMultiplier();
    MFloatHolder getFixedDt();

    boolean isPaused();
    HolderView<Boolean> getPaused();

    void pause();
    void resume();
    void setPaused(boolean paused);
    boolean togglePaused();

    void setTime(float time);
}
