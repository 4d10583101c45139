/*
 * Static libGDX hub holding the global batch, the render thread and helpers for files, textures,
 * atlases, threading and image headers. init must run on the render thread; it records gdxThread,
 * which renderBegin refreshes each frame and which isGdxThread, GDX_THREAD_FILTER, GDX_EXECUTOR,
 * postIf and setInGdxThread compare against. Other threads reach the render thread through
 * Gdx.app.postRunnable: fire-and-forget, batched through postInternal, or blocking through
 * runInUIAndWait and runInUiThread. Spine work goes through spineDraw and spineUpdate, whose
 * per-frame counters renderBegin resets so spineUpdate can cap updates.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListenerAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.MockBatch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lorvario.common.api.time.model.TimeLog;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxDebugSettings;
import lorvario.common.gdx.api.spine.SpineAnimationState;
import lorvario.common.gdx.util.debug.batch.BatchDump;
import lorvario.common.gdx.util.xpr.GdxEvalAction;
import lorvario.common.gdx.util.xpr.GdxEvalActor;
import lorvario.common.gdx.util.xpr.GdxEvalInterpolation;
import lorvario.util.io.IOHelper;
import lorvario.util.io.StreamFactory;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.FilteredExecutor;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.ValueOrError;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.math.Dir;
import lorvario.util.xpr.Xpr;
import lorvario.util.xpr.XprContext;
import lorvario.util.xpr.XprMathEval;

public class GdxHelper {
    /**
     * The drawing batch set by init: a MockBatch when headless, otherwise the same object as
     * psBatch; set to null when the app is disposed.
     */
    public static Batch batch;

    public static GdxDebugSettings debugSettings;

    /**
     * Cleared by renderEnd at the end of each frame.
     */
    public static boolean dumpBatch;

    /**
     * When set, run by getFiles before each read of Gdx.files.
     */
    public static Runnable gdxFilesCallback;

    /**
     * Thread that last ran init or renderBegin; null until then, so isGdxThread is false on every
     * thread before init.
     */
    public static Thread gdxThread;

    public static PolygonSpriteBatch psBatch;

    public static ShapeRenderer shapeRendererr;

    public static int spineDrawCalls;

    /**
     * Updates applied since the last renderBegin; spineUpdate compares this with
     * debugSettings.spineUpdateCallsMax.
     */
    public static int spineUpdateCalls;
    public static final Color COLOR_0 = new Color(0);
    /**
     * Empty placeholder drawable that createImageFit starts images with.
     */
    public static final BaseDrawable NULL_DRAWABLE = new BaseDrawable();
    /**
     * Compares with gdxThread as it is at call time; a null thread matches while gdxThread is
     * still null.
     */
    public static final Filter<Thread> GDX_THREAD_FILTER = new Filter<Thread>() {
        @Override
        public final boolean accept(Thread t) {
            return t == gdxThread;
        }

        @Override
        public final String toString() {
            return "GDX_THREAD_FILTER";
        }
    };
    /**
     * accept reports whether the caller is on the gdx thread, while execute always posts, even
     * from that thread, so the runnable never runs inline.
     */
    public static final FilteredExecutor GDX_EXECUTOR = new FilteredExecutor() {
        @Override
        public void execute(Runnable runnable) {
            GdxHelper.post(runnable);
        }

        @Override
        public boolean accept() {
            return GdxHelper.isGdxThread();
        }
    };
    /**
     * Opens internal files with a 4096-byte buffer. Failures whose message starts with either
     * prefix become an IOException naming the path, so callers can treat them as a missing file;
     * any other failure goes to LangHelper.throwRuntime with the path.
     */
    public static final StreamFactory internalFileStreamFactory = new StreamFactory() {
        @Override
        public InputStream getInputStream(String path) throws IOException {
            FileHandle fileHandle = GdxHelper.getFiles().internal(path);
            InputStream is = null;
            try {
                is = fileHandle.read(4096);
            } catch (Exception e) {
                String message = e.getMessage();
                if (message != null && (message.startsWith("File not found") || message.startsWith("Error reading file:"))) {
                    throw new IOException("File not found: " + path, e);
                }
                else {
                    LangHelper.throwRuntime(path, e);
                }
            }
            return is;
        }
    };
    /**
     * Built lazily by getXprContext.
     */
    private static XprContext xprContext;

    /**
     * Stack of shaders intended to temporarily replace drawing shaders (e.g. default <i>batch</i> shader)
     */
    static final Array<ShaderProgram> drawStackShaders = new Array(4);


    /**
     * Default for textureFactory: loads the file directly as a Texture.
     */
    public static final Callable.CRP<Texture, FileHandle> DEFAULT_TEXTURE_FACTORY = new Callable.CRP<Texture, FileHandle>() {
        @Override
        public Texture call(FileHandle fileHandle) {
            return new Texture(fileHandle);
        }
    };
    /**
     * Used by loadTexture, and so by loadTextureAtlas and getTextureRegion for every texture they
     * create; replacing it changes all of them.
     */
    public static Callable.CRP<Texture, FileHandle> textureFactory = DEFAULT_TEXTURE_FACTORY;
    public static final BatchDump batchDump = new BatchDump();


    /**
     * Creates the context on first call and registers the four evaluator classes once; later calls
     * return the same instance.
     */
    public static XprContext getXprContext() {
        if (xprContext == null) {
            xprContext = new XprContext();
            XprContext c = xprContext;
            c.register(XprMathEval.class);
            c.register(GdxEvalActor.class);
            c.register(GdxEvalAction.class);
            c.register(GdxEvalInterpolation.class);
        }
        return xprContext;

    }

    /**
     * File lookups in this class go through here, so gdxFilesCallback runs before each of them.
     */
    public static Files getFiles() {
        if (gdxFilesCallback != null) {
            gdxFilesCallback.run();
        }
        return Gdx.files;
    }

    public static FileHandle internalFile(String path) {
        return getFiles().internal(path);
    }

    public static FileHandle externalFile(String path) {
        return getFiles().external(path);
    }

    public static boolean isGdxThread() {
        // False before init has recorded a thread.
        return gdxThread != null && Thread.currentThread() == gdxThread;
    }

    public static void assertGdxThread() {
        if (!isGdxThread()) {
            throw new RuntimeException("Not gdx thread");
        }
    }

    public static boolean isAndroid() {
        return isGdxApp(Application.ApplicationType.Android);
    }

    public static boolean isIOS() {
        return isGdxApp(Application.ApplicationType.iOS);
    }

    public static boolean isDesktop() {
        return isGdxApp(Application.ApplicationType.Desktop);
    }

    /**
     * Checks the current platform, it may be NOT initialized yet
     *
     * @return true if running under console command line, false otherwise
     */
    public static boolean isHeadlessDesktop() {
        // No application yet - treated as headless
        return Gdx.app == null || isGdxApp(Application.ApplicationType.HeadlessDesktop);
    }

    /**
     * False when Gdx.app is null, so isAndroid, isIOS and isDesktop are all false before the
     * application exists, while isHeadlessDesktop is true.
     */
    public static boolean isGdxApp(Application.ApplicationType applicationType) {
        return Gdx.app != null && Gdx.app.getType() == applicationType;
    }

    public static void clearGraphics() {
        clearGraphics(0, 0, 0, 1);
    }

    public static void clearGraphics(Color color) {
        clearGraphics(color.r, color.g, color.b, color.a);
    }

    /**
     * Clears both the color and depth buffers, so depth from the previous frame is discarded along
     * with the color.
     */
    public static void clearGraphics(float r, float g, float b, float a) {
        Gdx.graphics.getGL20();
        GL20 gl20 = Gdx.gl;
        gl20.glClearColor(r, g, b, a);
        gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Pushes the batch's current shader and installs the given one; afterDraw with the same
     * non-null shader pops it back. Calls must pair in LIFO order: beforeDraw A, beforeDraw B,
     * afterDraw B, afterDraw A restores A and then the original. A null shader skips both push and
     * pop, so pairs stay balanced.
     */
    public static void beforeDraw(Batch batch, float parentAlpha, ShaderProgram shader) {
        if (shader != null) {
            ShaderProgram oldShader = batch.getShader();
            drawStackShaders.add(oldShader);

            batch.setShader(shader);
        }
    }

    public static void afterDraw(Batch batch, float parentAlpha, ShaderProgram shader) {
        if (shader != null) {
            // Restores the shader pushed by the matching beforeDraw; a call with no matching push
            // finds an empty stack and removeIndex throws.
            batch.setShader(drawStackShaders.removeIndex(drawStackShaders.size - 1));
        }
    }

    public static void init() {
        // Records the calling thread as the gdx thread, so init must be called on the render
        // thread.
        gdxThread = Thread.currentThread();

        if (isHeadlessDesktop()) {
            // Headless runs get a MockBatch and no dispose listener, and psBatch is left
            // untouched.
            batch = MockBatch.getInstance();
            return;
        }

        // Batch of size 2500 using createDefaultShader; its draw splits oversized vertex arrays
        // and its flush reports render calls to batchDump.
        batch = psBatch = new PolygonSpriteBatch(2500, createDefaultShader()) {
            /**
             * Big vertex chunks are subdivided into smaller ones of this size
             */
            final int MAX = 12500;

            @Override
            public void draw(Texture texture, float[] spriteVertices, int offset, int count) {
                // Feeds the superclass at most MAX floats at a time, e.g. count 30000 is drawn as
                // 12500, 12500 and 5000 from offsets 0, 12500 and 25000. 12500 is a multiple of
                // 20, the float count of one sprite, so no sprite is split across chunks.
                while (count > MAX) {
                    super.draw(texture, spriteVertices, offset, MAX);
                    offset += MAX;
                    count -= MAX;
                }
                super.draw(texture, spriteVertices, offset, count);
            }

            @Override
            public void flush() {
                // batchDump is told only when this flush actually issued a render call, i.e.
                // renderCalls changed; empty flushes are not reported.
                int rc = renderCalls;
                super.flush();
                if (rc != renderCalls) {
                    batchDump.onFlush(renderCalls);
                }
            }
        };

        // On app dispose the batch is disposed, ignoring any error, and both fields are cleared so
        // later use sees null.
        Gdx.app.addLifecycleListener(new LifecycleListenerAdapter() {
            @Override
            public void dispose() {
                try {
                    batch.dispose();
                } catch (Exception e) {
                    // do nothing
                }
                psBatch = null;
                batch = null;
            }
        });
    }

    /**
     * The vertex stage passes color and texture coordinates through and transforms positions by
     * u_projTrans; the fragment stage multiplies the vertex color by the texture sample.
     */
    public static ShaderProgram createDefaultShader() {
        String vertexShader = "attribute vec4 a_position;\n" //
                + "attribute vec4 a_color;\n" //
                + "attribute vec2 a_texCoord0;\n" //
                + "uniform mat4 u_projTrans;\n" //
                + "varying vec4 v_color;\n" //
                + "varying vec2 v_texCoords;\n" //
                + "\n" //
                + "void main()\n" //
                + "{\n" //
                + "   v_color = a_color;\n" //
                + "   v_color.a = v_color.a * (255.0/254.0);\n" //
                + "   v_texCoords = a_texCoord0;\n" //
                + "   gl_Position =  u_projTrans * a_position;\n" //
                + "}\n";
        String fragmentShader = "varying vec4 v_color;\n" //
                + "varying vec2 v_texCoords;\n" //
                + "uniform sampler2D u_texture;\n" //
                + "void main()\n"//
                + "{\n" //
                + "  gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n"//
                + "}";

        ShaderProgramEx shaderProgramEx = new ShaderProgramEx(vertexShader, fragmentShader);
        shaderProgramEx.setName("GdxHelper.defaultShader");
        shaderProgramEx.validate(true);
        return shaderProgramEx;
    }

    /**
     * Returns null when the internal file does not exist rather than throwing.
     */
    public static Properties loadProperties(String url) {
        Files files = getFiles();
        FileHandle fileHandle = files.internal(url);
        if (fileHandle.exists()) {
            String s = fileHandle.readString();
            return IOHelper.loadProperties(s);

        }
        return null;
    }

    /**
     * Loads atlases/<name>.atlas, e.g. name "ui" reads atlases/ui.atlas, resolving page images
     * against the atlas's own folder with no y-flip.
     */
    public static TextureAtlasEx loadTextureAtlas(String name) {
        TimeLog.Event event = TimeLog.begin("loadTextureAtlas", name);
        long loadStart = System.nanoTime();

        try {

            String textureAtlasFile = "atlases/" + name + ".atlas";

            FileHandle fh = getFiles().internal(textureAtlasFile);

            FileHandle imagesDir = fh.parent();
            TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(fh, imagesDir, false);

            // Each page texture is created through loadTexture, so textureFactory applies, and
            // assigned before TextureAtlasEx is built from the data.
            for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
                Texture tex = loadTexture(page.textureFile);
                page.texture = tex;
            }

            TextureAtlasEx result = new TextureAtlasEx(data);
            result.name = name;
            // Load time in milliseconds from nanoTime; the TimeLog event is ended in finally even
            // if loading throws.
            result.loadDuration = (System.nanoTime() - loadStart) / 1000000;
            result.loadTime = System.currentTimeMillis();
            return result;
        } finally {
            TimeLog.end(event);
        }

    }

    public static Texture loadTexture(FileHandle file) {
        return textureFactory.call(file);

    }

    public static TextureRegion getTextureRegion(FileHandle file) {
        Texture t = loadTexture(file);
        return new TextureRegion(t);
    }


    public static <T> T eval(Xpr xpr) {
        return xpr.eval(getXprContext()).getObject();
    }

    /**
     * On the gdx thread callback is simply called. Otherwise the caller holds the lock on result
     * while posting, waits up to timeOutMillis, and if nothing arrived runs callback itself while
     * still holding that lock.
     */
    public static <T> T runInUIAndWait(final Callable.CR<T> callback, long timeOutMillis) {
        if (isGdxThread())
            return callback.call();

        final Object[] result = new Object[1];
        result[0] = NOTHING;
        synchronized (result) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The posted code runs callback only if result still holds NOTHING; since the
                    // caller keeps the lock during its own fallback, the callback runs on at most
                    // one of the two threads.
                    synchronized (result) {
                        if (result[0] == NOTHING) {
                            try {
                                result[0] = callback.call();
                            } catch (Throwable t) {
                                result[0] = t;
                            }
                            result.notify();
                        }
                    }
                }
            });
            try {
                // wait releases the lock so the posted runnable can enter; an interrupt or
                // spurious wakeup just falls through to the check below.
                result.wait(timeOutMillis);
            } catch (InterruptedException e) {
                // do nothing
            }
            Object r = result[0];
            // not done in time - call it in this thread
            if (r == NOTHING) {
                try {
                    r = callback.call();
                    result[0] = r;

                } catch (Throwable t) {
                    r = t;
                    result[0] = r;
                }
            }

            // A Throwable from either thread is handed to LangHelper.handleRuntime.
            if (r instanceof Throwable) {
                Throwable t = (Throwable) r;
                LangHelper.handleRuntime(t);
            }

            return (T) r;
        }
    }

    /**
     * Sentinel meaning no result yet, so that a callback returning null is still seen as done.
     */
    static final Object NOTHING = new Object();

    /**
     * A timeout of 0 makes the wait unbounded, so the fallback in this thread runs only after an
     * interrupt or spurious wakeup.
     */
    public static <T> T runInUIAndWait(final Callable.CR<T> callback) {
        return runInUIAndWait(callback, 0);
    }

    public static void post(Runnable r) {
        Gdx.app.postRunnable(r);
    }

    /**
     * Returns true when already on the gdx thread, without posting; otherwise posts r and returns
     * false, so the caller must run r itself only on true.
     */
    public static boolean postIf(Runnable r) {
        if (!isGdxThread()) {
            post(r);
            return false;
        }
        return true;
    }

    public static void postOrRun(Runnable r) {
        if (postIf(r))
            r.run();
    }

    /**
     * Queue shared by postInternal and runnablesRun, guarded by its own monitor.
     */
    private static final Array<Runnable> runnables = LangHelper.array();
    /**
     * Moves all queued runnables into tmp and clears the queue under the lock, then runs them
     * outside it, so runnables queued meanwhile start a new batch. If one throws, the rest of that
     * batch is dropped, the error goes to GdxContextGame.instance.handle, and tmp is cleared
     * either way.
     */
    private static final Runnable runnablesRun = new Runnable() {
        final Array<Runnable> tmp = LangHelper.array();

        @Override
        public void run() {
            synchronized (runnables) {
                tmp.addAll(runnables);
                runnables.clear();
            }
            try {
                for (Runnable r : tmp) {
                    r.run();
                }
            } catch (Throwable t) {
                try {
                    GdxContextGame.instance.handle(t);
                } finally {
                    tmp.clear();
                }
            }
            tmp.clear();
        }
    };


    /**
     * Returns runnablesRun only when the queue was empty, so the caller posts one drain per batch;
     * null means an earlier returned drain has not emptied the queue yet. E.g. three calls before
     * a drain return runnablesRun, null, null, and all three run in that one drain.
     */
    public static Runnable postInternal(final Runnable r) {
        synchronized (runnables) {
            Runnable result = runnables.size == 0 ? runnablesRun : null;
            runnables.add(r);
            return result;
        }
    }

    public static void renderBegin() {
        // Refreshes gdxThread each frame and zeroes the per-frame spine counters that
        // spineUpdate's cap reads.
        gdxThread = Thread.currentThread();
        spineDrawCalls = 0;
        spineUpdateCalls = 0;

    }

    public static void renderEnd() {
        dumpBatch = false;
    }

    public static void spineDraw(SkeletonRenderer skeletonRenderer, Batch batch, Skeleton skeleton) {
        skeletonRenderer.draw(batch, skeleton);
        spineDrawCalls++;
    }

    /**
     * Time accumulates in updateTimeBuffer until an update is allowed. An update is allowed when
     * the buffer exceeds spineUpdateTimeBufferMax, when spineUpdateCallsMax is 0 (no cap), or
     * while this frame's count is under the cap. A skipped update loses no time. For example, with
     * a cap of 10, the 11th skeleton in a frame keeps 0.016, and next frame it advances by 0.032.
     * debugSettings must be set, and the state must be a SpineAnimationState, as SpineClipSet makes.
     */
    public static void spineUpdate(AnimationState state, float deltaTime, Skeleton skeleton) {
        SpineAnimationState animationState = (SpineAnimationState) state;
        animationState.updateTimeBuffer += deltaTime;
        if (animationState.updateTimeBuffer > debugSettings.spineUpdateTimeBufferMax
                || debugSettings.spineUpdateCallsMax == 0 ||
                spineUpdateCalls < debugSettings.spineUpdateCallsMax) {
            animationState.update(animationState.updateTimeBuffer);
            animationState.updateTimeBuffer = 0;
            animationState.apply(skeleton);
            skeleton.updateWorldTransform();
            spineUpdateCalls++;
        }
    }

    /**
     * getDir is the inverse mapping. A direction outside the nine cases yields -1, and an align
     * value that is not exactly one of the nine constants, e.g. top|bottom, yields null.
     */
    public static int getAlign(Dir dir) {
        switch (dir) {
            case C:
                return Align.center;
            case E:
                return Align.right;
            case N:
                return Align.top;
            case NE:
                return Align.topRight;
            case NW:
                return Align.topLeft;
            case S:
                return Align.bottom;
            case SE:
                return Align.bottomRight;
            case SW:
                return Align.bottomLeft;
            case W:
                return Align.left;
        }
        return -1;
    }

    public static Dir getDir(int align) {
        switch (align) {
            case Align.center:
                return Dir.C;
            case Align.right:
                return Dir.E;
            case Align.top:
                return Dir.N;
            case Align.topRight:
                return Dir.NE;
            case Align.topLeft:
                return Dir.NW;
            case Align.bottom:
                return Dir.S;
            case Align.bottomRight:
                return Dir.SE;
            case Align.bottomLeft:
                return Dir.SW;
            case Align.left:
                return Dir.W;
        }
        return null;

    }

    /**
     * Copies color into target and returns it; a null target gets a fresh copy, and a null color
     * returns null and leaves target unchanged.
     */
    public static Color applyColor(Color color, Color target) {
        if (color == null)
            return null;
        return target == null ? color.cpy() : target.set(color);
    }

    public static void validateGdxThread() {

        // Fails through LangHelper.validate when called off the gdx thread.
        LangHelper.validate(isGdxThread());
    }

    /**
     * Runs validateGdxThread, e.g. as the validator of a holder that may only change on the gdx
     * thread.
     */
    public static final Runnable gdxThreadValidator = new Runnable() {
        @Override
        public void run() {
            validateGdxThread();
        }
    };

    public static void validateNotGdxThread() {

        LangHelper.validate(!isGdxThread());
    }

    /**
     * On the gdx thread the value is set at once; from other threads the set is posted, so the
     * holder is still unchanged when this returns.
     */
    public static <T> void setInGdxThread(final Holder<T> holder, final T value) {
        if (isGdxThread()) {
            holder.setValue(value);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    holder.setValue(value);
                }
            });
        }
    }

    public static void setInGdxThread(final MBooleanHolder holder, final boolean value) {
        if (isGdxThread()) {
            holder.setBoolean(value);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    holder.setBoolean(value);
                }
            });
        }
    }

    /**
     * TiledDrawable is tested before TextureRegionDrawable because it is a subclass of it and
     * would otherwise be copied as a plain region drawable. Other types go to
     * LangHelper.throwNotImplemented.
     */
    public static Drawable cloneDrawable(Drawable source) {
        Drawable result;
        if (source instanceof TiledDrawable) {
            result = new TiledDrawable((TiledDrawable) source);
        } else if (source instanceof TextureRegionDrawable) {
            result = new TextureRegionDrawable((TextureRegionDrawable) source);
        } else if (source instanceof NinePatchDrawable) {
            result = new NinePatchDrawable((NinePatchDrawable) source);
        } else if (source instanceof SpriteDrawable) {
            result = new SpriteDrawable((SpriteDrawable) source);
        } else {
            LangHelper.throwNotImplemented();
            result = source;
        }

        return result;
    }

    public static Image createImageFit() {
        return new Image(NULL_DRAWABLE, Scaling.fit);
    }

    /**
     * The posted runnable captures the callback's value or any Exception in a ValueOrError, and
     * the caller returns what getResult yields.
     */
    public static <T> T runInUiThread(final Callable.CR<T> callback) {
        final ValueOrError<T> result = ValueOrError.create();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    T value = callback.call();
                    result.setValue(value);
                } catch (Exception e) {
                    result.setError(e);
                }
            }
        };
        Gdx.app.postRunnable(runnable);


        return result.getResult();
    }

    /**
     * Blocks until runnable has run on the gdx thread. The caller holds runnable2's lock while
     * posting and waiting, so the posted code's notifyAll cannot happen before the wait starts;
     * the finally notifies even if runnable fails.
     */
    public static void runInUiThread(final Runnable runnable) {
        Runnable runnable2 = new Runnable() {

            @Override
            public void run() {
                try {
                    LangHelper.safeRun(runnable);
                } finally {
                    synchronized (this) {
                        this.notifyAll();
                    }

                }
            }
        };

        synchronized (runnable2) {
            Gdx.app.postRunnable(runnable2);
            LangHelper.wait(runnable2);
        }

    }

    public static boolean isDebug() {
        GdxContextGame context = GdxContextGame.instance;
        // False while no GdxContextGame instance exists.
        return context != null && GdxContextGame.instance.isDebug();
    }

    // Reads image type and size from the file header
    public static ImageInfo readImageInfo(FileHandle fh) {
        // A 24-byte buffer covers the PNG header the parser reads: 2 signature bytes, 14 skipped
        // and 8 size bytes.
        InputStream is = fh.read(24);
        return readImageInfo(is);
    }

    /**
     * Detects JPEG or PNG from the first two bytes and reads the pixel size; returns null for
     * other types, on IOException, or for a JPEG without a 0xC0 frame marker. The stream is closed
     * in every case.
     */
    public static ImageInfo readImageInfo(InputStream is) {
        ImageInfo imageInfo = new ImageInfo();

        try {
            int c1 = is.read();
            int c2 = is.read();

            if (c1 == 0xFF && c2 == 0xD8) {
                imageInfo.type = ImageType.jpeg;

                // Walks JPEG segments while each starts with 0xFF; len is a big-endian 16-bit
                // count including its own two bytes, so len - 2 payload bytes follow. The 0xC0
                // start-of-frame segment holds a precision byte, then height and width.
                while (is.read() == 0xFF) {
                    int marker = is.read();

                    int len = is.read() << 8 | is.read();

                    if (marker == 0xC0) {
                        is.skip(1);

                        imageInfo.height = is.read() << 8 | is.read();
                        imageInfo.width = is.read() << 8 | is.read();

                        return imageInfo;
                    }

                    // A buffered stream may skip less than asked, so the bytes are read away.
                    for (int i = 0; i < len - 2; i++) {
                        is.read();
                    }
                }
                return null;

            } else if (c1 == 0x89 && c2 == 0x50) {
                // For PNG, 16 bytes from the start lie the IHDR width and height as big-endian
                // 32-bit ints.
                is.skip(14);

                imageInfo.width = getInt((byte) is.read(), (byte) is.read(), (byte) is.read(), (byte) is.read());
                imageInfo.height = getInt((byte) is.read(), (byte) is.read(), (byte) is.read(), (byte) is.read());
            } else {
                return null;

            }
        } catch (IOException e) {
            return null;
        } finally {
            IOHelper.safeClose(is);
        }


        return imageInfo;
    }

    /**
     * Joins four bytes big-endian, e.g. 0x00 0x00 0x01 0x00 gives 256.
     */
    static int getInt(byte b1, byte b2, byte b3, byte b4) {
        return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4 & 0xff;
    }


}
