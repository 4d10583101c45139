/*
 * JobQueue variant that runs jobs in batches on a fixed thread pool. The queue's own thread takes
 * up to threadCount jobs, submits each to the pool and blocks until the whole batch is done before
 * taking more. The pool size is read once when the queue starts, so setThreadCount must be called
 * before start. The pool is shut down once the run loop ends or join returns.
 */
package lorvario.util.lang.job;

import com.badlogic.gdx.utils.Array;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import lorvario.util.lang.LangHelper;

public class MultiThreadJobQueue<T> extends JobQueue<T> {

    ThreadPoolExecutor threadExecutor;

    private int threadCount = 4;

    final Array<T> processing = LangHelper.array();

    public MultiThreadJobQueue() {
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    @Override
    protected void startThread(String name) {
        threadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);
        super.startThread(name);
    }

    @Override
    protected void executeJob() {
        executeBeginTime = systime();
        // The whole batch runs while holding the jobs lock, so addJob callers block until it
        // finishes.
        synchronized (jobs) {
            for (int i = 0; i < threadCount && jobs.size > 0; i++) {
                processing.add(jobs.removeIndex(0));
            }
            if (processing.size > 0) {
                // One count per job, and the finally block counts down even when execute throws,
                // so await still returns after a failed job.
                final CountDownLatch allDone = new CountDownLatch(processing.size);
                for (final T t : processing) {
                    threadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                executor.execute(t);
                            } finally {
                                allDone.countDown();
                            }
                        }
                    });
                }
                try {
                    allDone.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                finished.addAll(processing);
                processing.clear();
            }
            if (jobs.size == 0) {
                waitState();
            }
        }
    }

    @Override
    public void run() {
        super.run();
        stopExecutor();
    }

    private void stopExecutor() {
        if (threadExecutor != null) {
            threadExecutor.shutdown();
            threadExecutor = null;
        }
    }

    @Override
    public void join() {
        synchronized (jobs) {
            jobs.notifyAll();
        }
        super.join();
        stopExecutor();
    }
}
