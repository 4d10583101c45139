/*
 * Runs queued jobs one at a time on its own thread. addJob appends under the jobs lock and wakes
 * the worker. run loops while thread is non-null, sleeping in 100 ms steps while the executor
 * cannot continue, and executeJob takes the oldest job or waits. Executed jobs are appended to
 * finished. stop clears thread so the loop ends after the current step, then onStop runs. With
 * stopIfNoJob the queue stops itself once it runs empty.
 */
package lorvario.util.lang.job;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;

/**
 * Generic job queue
 */
public class JobQueue<T> extends GenericBean implements Runnable {

    public long executeBeginTime;

    public JobExecutor<T> executor;

    public Thread thread;

    final Array<T> jobs = LangHelper.array();

    public final Array<T> finished = LangHelper.array();

    public boolean stopIfNoJob = false;

    public JobQueue() {
    }

    public void addJob(T job) {
        synchronized (jobs) {
            jobs.add(job);
            jobs.notifyAll();
        }
    }

    public void stop() {
        synchronized (jobs) {
            thread = null;
            jobs.notifyAll();
        }
    }

    @Override
    public void run() {
        while (thread != null) {
            while (!executor.canContinue()) {
                LangHelper.sleep(100L);
            }
            executeJob();
        }
        executor.onStop();
    }

    /**
     * Only taking the job is locked; the job runs outside the lock, so addJob is not blocked
     * during execution.
     */
    protected void executeJob() {
        T job;
        synchronized (jobs) {
            if (jobs.size > 0) {
                job = jobs.removeIndex(0);
            } else {
                job = null;
                // wait() needs the jobs monitor held and releases it while waiting; addJob, stop
                // and stopOnEnd all notify on it.
                waitState();
            }
        }
        if (job != null) {
            if (log.isDebugEnabled()) {
                log.debug("Executing job %s", job);
            }
            executeBeginTime = systime();
            executor.execute(job);
            finished.add(job);
        }
    }

    protected void waitState() {
        if (stopIfNoJob) {
            stop();
            return;
        } else {
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Waiting for job");
                }
                jobs.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public int size() {
        return jobs.size;
    }


    public void start(String name, JobExecutor<T> executor) {
        this.executor = executor;
        executor.queue = this;
        startThread(name);
    }

    protected void startThread(String name) {
        thread = new Thread(this);
        if (name != null) {
            thread.setName(name);
        }
        thread.start();
    }

    public long getExecTime() {
        // Time since the latest job started, which keeps growing while the queue is idle after
        // that job.
        return systime() - executeBeginTime;
    }

    public void join() {
        Thread th = thread;
        if (th != null) {
            try {
                th.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public void stopOnEnd() {
        synchronized (jobs) {
            stopIfNoJob = true;
            jobs.notifyAll();
        }
    }
}
