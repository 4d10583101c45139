/*
 * Base for background asset jobs: run() wraps the subclass's execAsync in a time-log event and
 * turns any thrown error into Assets.jobError. It always ends with Assets.jobCompleted, which
 * moves to the gdx thread and calls onCompleted.
 */
package lorvario.common.gdx.assets;

import lorvario.common.api.time.model.TimeLog;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.StringHelper;

public abstract class AssetJob extends AbstractEntity implements Runnable {

    public transient Assets assets;

    public Throwable error;

    @Override
    public final void run() {
        String details = getTimeLogEventData();
        TimeLog.Event logEvent = TimeLog.begin(this, getType().name(), details);
        if (assets.log.isDebugEnabled())
            assets.log.debug("run job=%s", toShortString());
        // Catching Throwable means a failed job still leaves jobsPending, because jobCompleted in
        // the finally block runs either way.
        try {
            execAsync();
        } catch (Throwable e) {
            assets.jobError(this, e);
        } finally {
            assets.jobCompleted(this);
            TimeLog.end(logEvent);
        }
        
    }

    /**
     * Runs on an executor thread, not the gdx thread; queue any changes via
     * {@link lorvario.common.gdx.util.GdxHelper#post(Runnable)}
     */
    protected abstract void execAsync();

    public abstract AssetJobType getType();

    public abstract String getTimeLogEventData();

    protected void onCompleted() {
    }

    @Override
    public String toShortString() {
        return StringHelper.format("type=%s, data=%s", getType(), getTimeLogEventData());
    }
}
