/*
 * Job handler for JobQueue: queue is set on start, canContinue is polled before each job, and
 * onStop runs after the loop.
 */
package lorvario.util.lang.job;

/**
 * Generic job executor
 */
public abstract class JobExecutor<T> {

    public transient JobQueue<T> queue;

    public String getName() {
        return getClass().getSimpleName();
    }

    public boolean canContinue() {
        return true;
    }

    public abstract void execute(T job);

    public void onStop() {
    }

}
