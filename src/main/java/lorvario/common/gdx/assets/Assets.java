/*
 * Singleton that queues asset work and tracks its progress. createJob adds a job to jobsPending
 * and updates busy, and scheduleJob hands the job to the executor from the gdx thread.
 * jobCompleted moves it to jobsCompleted on the gdx thread, fires an event and may run the
 * runOnEnd callbacks once nothing is pending. Beans, textures and plain runnables each get their
 * own job type, and both job lists are rendered as HTML tables for an HTTP debug page.
 */
package lorvario.common.gdx.assets;

import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureAsync;
import com.badlogic.gdx.utils.Array;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import lorvario.common.gdx.GdxDebugSettings;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bean;
import lorvario.context.annotations.Preferences;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.net.http.HttpProcessor;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

@Bean(singleton = true)
public class Assets extends GenericBean implements HttpProcessor {

    @Preferences
    public GdxDebugSettings debugSettings;

    /**
     * Shared by run and bean jobs and also passed to TextureAsync, so texture loads use the same
     * pool; destroy shuts it down.
     */
    ScheduledExecutorService exec = LangHelper.newScheduledExecutor(this, 2);
    public InternalFileHandleResolver resolver = new InternalFileHandleResolver();

    /**
     * Filled by bean jobs when they complete; getBean reads it.
     */
    public final Map<Class<?>, Object> beans = LangHelper.createMap();

    public final Array<AssetJob> jobsPending = LangHelper.array();
    public final Array<AssetJob> jobsCompleted = LangHelper.array();

    @Autowired
    public GenericPayloadEventManager<AssetsEvent> events;

    final Array<Runnable> runnablesOnEnd = LangHelper.array();

    public final MBooleanHolder busy = LangHelper.booleanHolder();

    @Override
    public void destroy() {
        exec.shutdownNow();
        super.destroy();
    }

    public synchronized boolean isBusy() {
        return busy.getBoolean();
    }

    /**
     * Adds the job to jobsPending before it is scheduled, so busy turns true at once; e.g. with
     * nothing pending, size goes from 0 to 1 and busy becomes true.
     */
    synchronized <T extends AssetJob> T createJob(AssetJobType jobType) {
        AssetJob job = null;
        switch (jobType) {
            case bean:
                job = new AssetJobBean();
                break;
            case run:
                job = new AssetJobRun();
                break;
            case texture:
                job = new AssetJobTexture();
                break;
        }
        job.assets = this;
        jobsPending.add(job);
        updateBusy();
        return (T) job;
    }

    /**
     * May be called from any thread; off the gdx thread it reposts itself, so exec.execute always
     * happens on the gdx thread.
     */
    void scheduleJob(final AssetJob job) {
        if (log.isDebugEnabled())
            log.debugMethod("job", job);
        if (!GdxHelper.isGdxThread()) {
            GdxHelper.post(new Runnable() {
                @Override
                public void run() {
                    scheduleJob(job);
                }
            });
            return;
        }
        exec.execute(job);
        updateBusy();
    }

    void jobError(AssetJob job, Throwable e) {
        log.error(e, "Job failed: %s", job.toShortString());
        job.error = e;
        events.fireEvent(AssetsEvent.jobFailed, job);
    }

    synchronized void jobCompleted(final AssetJob job) {
        if (log.isDebugEnabled())
            log.debug("jobCompleted job=%s", job.toShortString());
        // Executor threads and texture listeners arrive here off the gdx thread; the call is
        // reposted so onCompleted and the list and busy updates happen on the gdx thread.
        if (!GdxHelper.isGdxThread()) {
            GdxHelper.post(new Runnable() {
                @Override
                public void run() {
                    jobCompleted(job);
                }
            });
            return;
        }
        job.onCompleted();
        switch (job.getType()) {
            case texture:
                break;
        }
        // Identity removal, matching the job object itself rather than using equals.
        jobsPending.removeValue(job, true);
        jobsCompleted.add(job);
        events.fireEvent(AssetsEvent.jobCompleted, job);
        updateBusy();
    }

    /**
     * busy is true while any job is pending. When setBoolean returns true and nothing is pending,
     * each runOnEnd runnable runs once and the list is cleared, so they are not rerun later.
     */
    void updateBusy() {
        boolean value = jobsPending.size > 0;
        if (busy.setBoolean(value)) {
            log.debugMethod("busy", this.busy);
            if (!value) {
                for (Runnable r : runnablesOnEnd) r.run();
                runnablesOnEnd.clear();
            }
        }
    }

    /**
     * Returns null until a loadBean job for this type has completed.
     */
    public synchronized <T> T getBean(Class<T> type) {
        return (T) beans.get(type);
    }

    public synchronized <T> void loadBean(Class<T> type, Callable.CP<T> callback) {
        AssetJobBean j = createJob(AssetJobType.bean);
        j.beanType = type;
        j.beanCallback = callback;
        scheduleJob(j);
    }

    public <T> void loadBean(Class<T> type) {
        loadBean(type, null);
    }

    /**
     * Unlike the other loaders this does not call scheduleJob; the TextureAsync loads on exec
     * itself and the job finishes through its state listener.
     */
    public synchronized TextureAsync loadTexture(FileHandle file, int width, int height) {
        if (log.isDebugEnabled())
            log.debugMethod("file", file.name(), "w", width, "h", height);
        AssetJobTexture j = createJob(AssetJobType.texture);
        return j.prepare(file, width, height, exec);
    }

    public synchronized void exec(Runnable resourceJob) {
        if (log.isDebugEnabled())
            log.debug("execAsync(%s)", resourceJob);
        AssetJobRun j = createJob(AssetJobType.run);
        j.runnable = resourceJob;
        scheduleJob(j);
    }

    /**
     * Added runnables run only inside updateBusy, when setBoolean returns true with nothing
     * pending, so one added while idle waits for the next busy period to end.
     */
    public synchronized void runOnEnd(Runnable runnable) {
        if (log.isDebugEnabled())
            log.debug("runOnEnd(%s)", runnable);
        runnablesOnEnd.add(runnable);
    }

    /**
     * Adapts loadTexture to a factory callback, passing 0 for both width and height.
     */
    public final Callable.CRP<Texture, FileHandle> textureFactory = new Callable.CRP<Texture, FileHandle>() {
        @Override
        public Texture call(FileHandle file) {
            return loadTexture(file, 0, 0);
        }
    };

    public Texture loadTexture(String path, int width, int height) {
        return loadTexture(GdxHelper.internalFile(path), width, height);
    }

    @Override
    public void processRequest(HttpRequest request) {
    }

    @Override
    public void processResponse(HttpResponse response, HtmlWriter output) {
        output.commandsForm("refresh");
        output.h3("jobsPending");
        renderJobs(output, jobsPending);
        output.h3("jobsCompleted");
        renderJobs(output, jobsCompleted);

    }

    /**
     * Rows are numbered from 1; the error cell holds the full stack trace, or null for jobs
     * without an error.
     */
    void renderJobs(HtmlWriter output, Array<AssetJob> jobs) {
        output.tableHeader("#", "type", "data", "error");
        int i = 0;
        for (AssetJob job : jobs) {
            String data = job.getTimeLogEventData();
            String error = null;
            if (job.error != null) error = StringHelper.getStackTrace(job.error);
            
            output.tr().td(++i).td(job.getType()).td(data).td(error).endTr();
        }
        output.endTable();
    }
}
