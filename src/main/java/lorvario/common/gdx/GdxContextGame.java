/*
 * Serves as the single libGDX application listener that builds a reflection bean context, pulls
 * the game's API beans from it and wires them together before any frame is drawn. create() runs
 * the setup in a fixed order and fires GdxContextGameEventType events around it, so listeners and
 * the configurator see each phase. render() advances the shared Time by a clamped frame delta and
 * hands it to ScreenApi. Any failure is stored in the failure field and routed through handle(),
 * which render() keeps re-entering until the failure is cleared. The other lifecycle callbacks
 * update the state holder, and exec() and execAsync() move work onto the scheduler and back to the
 * render thread.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SynchronizedPool;
import com.badlogic.gdx.utils.SynchronizedReflectionPool;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lorvario.common.api.debug.DebugApi;
import lorvario.common.api.info.InfoApi;
import lorvario.common.api.io.BeanIO;
import lorvario.common.api.local.LocalApi;
import lorvario.common.api.local.messages.SplitMessages;
import lorvario.common.api.platform.PlatformApi;
import lorvario.common.api.platform.PlatformInfo;
import lorvario.common.api.pool.model.FastPool;
import lorvario.common.api.pool.model.debug.PoolsHtmlAdapter;
import lorvario.common.api.preferences.PreferencesApi;
import lorvario.common.api.system.SystemApi;
import lorvario.common.api.time.impl.TimeImpl;
import lorvario.common.api.time.impl.debug.TimeLogHtmlAdapter;
import lorvario.common.api.time.model.SystemTimeTask;
import lorvario.common.api.time.model.SystemTimeTaskManager;
import lorvario.common.api.time.model.Time;
import lorvario.common.api.time.model.TimeLog;
import lorvario.common.api.time.model.TimeTask;
import lorvario.common.api.time.model.TimeTaskManager;
import lorvario.common.api.view.ViewApi;
import lorvario.common.gdx.api.gdxlayout.GdxLayoutApi;
import lorvario.common.gdx.api.gdxlayout.anchors.GdxLayoutAdapter;
import lorvario.common.gdx.api.gdxlayout.transition.ActorTransitionController;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.graphics.impl.debug.GraphicsHtmlAdapter;
import lorvario.common.gdx.api.input.InputApi;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.screen.impl.debug.PropertyAccessorHtmlAdapter;
import lorvario.common.gdx.api.spine.SpineApi;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.assets.AssetJob;
import lorvario.common.gdx.assets.Assets;
import lorvario.common.gdx.assets.AssetsEvent;
import lorvario.common.gdx.util.AsyncSync;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.GdxPreferencesDataStore;
import lorvario.common.gdx.util.SecuredFiles;
import lorvario.common.gdx.util.debug.GameRecorderHtmlAdapter;
import lorvario.common.gdx.util.debug.InvokerHtmlAdapter;
import lorvario.common.gdx.util.debug.bean.BeanTreeHtmlAdapter;
import lorvario.common.gdx.util.debug.io.FileIOHtmlAdapter;
import lorvario.common.gdx.util.debug.io.GameFilesHtmlAdapter;
import lorvario.common.gdx.util.debug.runtime.BshAdapter;
import lorvario.common.gdx.util.debug.runtime.RuntimeControlHtmlAdapter;
import lorvario.common.gdx.util.http.GdxHttpServer;
import lorvario.common.gdx.util.recorder.GameRecorder;
import lorvario.context.ContextEvent;
import lorvario.context.IContext;
import lorvario.context.annotations.Bean;
import lorvario.context.reflect.ReflectionContext;
import lorvario.context.reflect.annot.AbstractAnnotationManager;
import lorvario.util.html.HtmlReportWriter;
import lorvario.util.html.ReportHtmlAdapter;
import lorvario.util.io.DefaultBeanFactory;
import lorvario.util.io.StreamFactory;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.log.LogFactory;
import lorvario.util.math.DimensionInt;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpServer;
import lorvario.util.reflect.ReflectHelper;

@Bean(singleton = true)
public final class GdxContextGame extends GenericBean implements ApplicationListener {

	/**
	 * Holds the most recently constructed game, assigned in the constructor, so static helpers
	 * such as isDebugStatic() can reach it.
	 */
	public static GdxContextGame instance;

	public BeanIO contextBeanIO;

	public final Holder<IContext> contextHolder = Holder.Impl.create();

	/**
	 * Assigned together with GdxHelper.debugSettings so both refer to the same object; create()
	 * replaces both with the persisted settings when debug is on.
	 */
	public GdxDebugSettings debugSettings = GdxHelper.debugSettings = new GdxDebugSettings();

	public DataStore dataStore;

	public SecuredFiles securedFiles;

	public String securedFilesSecret;

	public long createTime = System.currentTimeMillis();

	/**
	 * Set at the start of each drawn frame; render() copies it into renderSystimePrev once the
	 * frame ends, so the two differ only while a frame is in progress.
	 */
	public long renderSystime = -1L;
	public long renderSystimePrev = -1L;
	GameEnvironmentInfo env = null;
	public long timeUpdate;
	public long timeRender;
	public long constructTime = systime();

	public boolean fetchAdvertisingId = true;

	public DebugApi debugApi;

	public Runnable failureHandler;

	public GameInfo info;

	public int renderCount;

	public Assets assets;

	public final Time time = new TimeImpl();

	public TimeTaskManager timeTaskManager;

	public SystemTimeTaskManager systemTimeTaskManager;

	public SystemApi systemApi;
	public InfoApi infoApi;

	public InputApi inputApi;
	
	public ViewApi viewApi;

	/**
	 * Executes commands through Gdx.app.postRunnable, so they run later on the render thread
	 * rather than on the calling thread.
	 */
	public final Executor syncExecutor = new Executor() {
		@Override
		public void execute(final Runnable command) {
			Gdx.app.postRunnable(command);
		}
	};

	public boolean useLayoutAdapter = true;
	public GdxLayoutAdapter layoutAdapter;

	public GdxLayoutApi gdxLayoutApi;

	public GdxViewApi gdxViewApi;
	
	public GdxContextGamePreferences prefs;

	public boolean onLoadingSwitchedToLowProfile;

	public GameRecorder recorder;

	public PreferencesApi preferencesApi;
	public GraphicsApi graphicsApi;
	public PlatformApi platformApi;
	public ScreenApi screenApi;

	public ActorTransitionController actorTransitionController;

	public HttpServer server;

	public Throwable failure;

	public GdxGameConfigurator configurator;

	public final GenericPayloadEventManager<GdxContextGameEventType> events = GenericPayloadEventManager.create(this);

	public final Holder<DataStore> dataStoreHolder = LangHelper.holder();

	public Holder<GdxGameState> state = LangHelper.holder();

	/**
	 * Flipped true and false around every frame in render(), which lets other code tell whether it
	 * is running inside a frame.
	 */
	public final MBooleanHolder rendering = LangHelper.booleanHolder(GdxHelper.gdxThreadValidator);

	/**
	 * NaN means no delta has been chosen for the next frame; render() then computes one, and it
	 * resets the value to NaN after every frame, so a value set from outside is used for a single
	 * frame only.
	 */
	public float dt = Float.NaN;

	public Application.ApplicationType appType;

	public boolean install;

	public boolean update;

	public int versionCode;
	public int lastVersionCode;

	public String versionName;

	/**
	 * Null until isDebug() first asks PlatformApi; a non-null value set beforehand is used as is.
	 */
	public Boolean debug;

	/**
	 * Returns false when no game has been constructed yet, instead of failing on a null instance.
	 */
	public static boolean isDebugStatic() {
		return instance != null && instance.isDebug();
	}

	public GdxContextGame() {
		instance = this;
		TimeLog.getInstance().enabled = true;
	}

	/**
	 * Steps run in dependency order: the Gdx pools are replaced and Gdx.files is wrapped first,
	 * the context is built, then each bean is fetched and bound to the ones it needs, and the
	 * configurator is loaded last. Any exception stops the sequence, logs the classpath and goes
	 * to handle(), so the state stays LOADING.
	 */
	@Override
	public void create() {
		log.debugMethod();
		TimeLog.Event logEvent = TimeLog.begin(this, "create");
		events.fireEvent(GdxContextGameEventType.createBegin, this);

		try {
			appType = Gdx.app.getType();
			state.set(GdxGameState.LOADING);

			// Runs before any table cell or glyph run is pooled, so later users get the
			// synchronized pools.
			patchGdx();

			// Wraps Gdx.files before GdxHelper.init() and the context read any file, so those
			// reads go through the wrapper when a secret is set.
			initSecuredFiles();

			GdxHelper.init();
			LangHelper.validate(GdxHelper.batch != null);

			// A context injected before create() is kept; otherwise one is built from a descriptor
			// chosen by platform.
			if (context == null) {
				TimeLog.Event event = TimeLog.begin(this, "createContext");
				try {
					StreamFactory streamFactory = new StreamFactory() {
						@Override
						public InputStream getInputStream(String location) throws IOException {
							return GdxHelper.getFiles().internal(location).read();
						}
					};

					DefaultBeanFactory beanFactory = new DefaultBeanFactory(streamFactory, contextBeanIO);
					// HeadlessDesktop is mapped to Desktop, so both load "context/gdx-desktop",
					// while Android, for example, loads "context/gdx-android". Resources are read
					// from internal files through the stream factory above.
					context = ReflectionContext.create(beanFactory, "context/gdx-"
							+ (appType == Application.ApplicationType.HeadlessDesktop ? Application.ApplicationType.Desktop : appType).name()
									.toLowerCase());
				} finally {
					TimeLog.end(event);
				}
			}

			// Registers the game and the libGDX Application so beans created later can have them
			// injected.
			context.registerBean(GdxContextGame.class, this);
			context.registerBean(Application.class, Gdx.app);

			contextHolder.set(context);

			infoApi = context.getBean(InfoApi.class);
			info = infoApi.loadInfo(GameInfo.class);

			ButtonEx.ANIMATION_DELAY = info.buttonAnimationDelay;
			ClickListener.visualPressedDuration = info.buttonVisualPressedDuration;

			assets = context.getBean(Assets.class);
			// Routes every failed asset job's error into handle(), so a loading failure stops the
			// game the same way a render error does.
			assets.events.addListener(new Callable.CP<PayloadEvent>() {
				@Override
				public void call(PayloadEvent event) {
					AssetsEvent type = (AssetsEvent) event.getType();
					if (type == AssetsEvent.jobFailed) {
						AssetJob job = (AssetJob) event.getPayload();
						handle(job.error);
					}
				}
			});
			GdxHelper.textureFactory = assets.textureFactory;

			systemApi = context.getBean(SystemApi.class);
			inputApi = context.getBean(InputApi.class);

			if (!recorderDisabled) {
				recorder = context.getBean(GameRecorder.class);
				recorder.bind(this);
			}

			timeTaskManager = context.getBean(TimeTaskManager.class);
			// Errors from time tasks are passed to LangHelper.handleRuntime.
			timeTaskManager.errorListeners().add(new Callable.CP<TimeTask>() {
				@Override
				public void call(TimeTask timeTask) {
					LangHelper.handleRuntime(timeTask.getError());
				}
			});
			// Both task managers are bound to the same Time that render() advances each frame.
			timeTaskManager.bind(time);

			systemTimeTaskManager = context.getBean(SystemTimeTaskManager.class);
			systemTimeTaskManager.errorListeners().add(new Callable.CP<SystemTimeTask>() {
				@Override
				public void call(SystemTimeTask systemTimeTask) {
					LangHelper.handleRuntime(systemTimeTask.getError());

				}
			});
			systemTimeTaskManager.bind(time);

			// A data store assigned before create() takes priority over the preferences-backed one
			// from the context.
			if (dataStore == null) {
				dataStore = context.getBean(GdxPreferencesDataStore.class);
			}
			dataStoreHolder.set(dataStore);
			dataStore.txCheck();

			preferencesApi = context.getBean(PreferencesApi.class);
			preferencesApi.dataStore = dataStore;
			preferencesApi.timeTaskManager = timeTaskManager;

			prefs = preferencesApi.get(GdxContextGamePreferences.class);

			// created marks preferences that did not exist before this start, so install is true
			// only on the first run with an empty store, and only then is installTime written.
			install = prefs.created;
			if (install) {
				prefs.installTime = systime();
			}
			prefs.startTime = systime();

			// The stored version is read before it is overwritten below, so update compares the
			// previous run's version code with the current one: stored 41 and platform 42 give
			// update = true.
			lastVersionCode = prefs.versionCode;

			graphicsApi = context.getBean(GraphicsApi.class);

			// An atlas profile that fails to apply is logged and cleared, so the next start does
			// not retry it.
			if (prefs.atlasProfile != null) {
				try {
					graphicsApi.generatedAtlasManager.setProfile(prefs.atlasProfile);
				} catch (Exception e) {
					log.error(e, "setProfile() failed, id=%s", prefs.atlasProfile);
					prefs.atlasProfile = null;
				}
			}

			platformApi = context.getBean(PlatformApi.class);

			versionCode = prefs.versionCode = platformApi.getVersionCode();
			versionName = platformApi.getVersionName();

			update = versionCode != lastVersionCode;

			preferencesApi.saveAsync(prefs);

			viewApi = context.getBean(ViewApi.class);
			viewApi.timeTaskManager = timeTaskManager;

			SplitMessages.PACKS = info.getLocalizaionPackages();

			LocalApi localApi = context.getBean(LocalApi.class);
			AbstractEntity.localApi = localApi;

			// If the stored language is missing or unsupported, the device user language is tried,
			// then the default from GameInfo; with supported {en, de}, stored null and user "fr",
			// "en" is chosen when it is the default. Nothing changes when the supported list is
			// empty.
			if (!LangHelper.isEmpty(info.supportedLanguages)) {
				String current = localApi.getLanguage().get();
				if (current == null || !LangHelper.contains(info.supportedLanguages, current)) {
					String lang = localApi.getUserLanguage();
					if (!LangHelper.contains(info.supportedLanguages, lang)) {
						lang = info.defaultLanguage;
					}
					localApi.setLanguage(lang);
				}
			}

			if (isDebug()) {
				// Debug settings are loaded from preferences under a fixed key; on their first
				// creation, startDebugServer is turned on.
				debugSettings = GdxHelper.debugSettings = preferencesApi.get(GdxDebugSettings.class, "GdxDebugSettings");
				if (debugSettings.created) {
					debugSettings.startDebugServer = isDebug();
				}

				// occupy heap until only heapSize megabytes are left
				if (debugSettings.heapSize > 0) {
					// The loop keeps allocating 1 MB arrays, held in heapSizeData so they stay
					// reachable, until maxMemory - totalMemory + freeMemory falls to heapSize
					// megabytes or below; with heapSize 64 it stops once about 64 MB can still be
					// allocated.
					long left = (long) (debugSettings.heapSize * 1024 * 1024);
					Runtime runtime = Runtime.getRuntime();
					Array tmp = debugSettings.heapSizeData = LangHelper.array();
					while (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory() > left) {
						tmp.add(new byte[1024 * 1024]);
					}
				}
			}

			events.fireEvent(GdxContextGameEventType.debugSettingsSet, this);

			// A headless desktop run always starts the debug server, whatever the stored settings
			// say.
			if (GdxHelper.isHeadlessDesktop()) {
				debugSettings.startDebugServer = true;
			}

			// Any exception while starting the server or registering its pages is logged as a
			// warning and does not stop create().
			if (debugSettings.startDebugServer) {
				try {
					debugApi = context.getBean(DebugApi.class);
					debugApi.addProcessor(inputApi);
					
					debugApi.startHttpServer(GdxHttpServer.class);
					server = debugApi.httpServer;

					// Each HTTP request is run on the UI thread through runInUIAndWait with a
					// limit argument of 1000, so debug pages read game state from the same thread
					// that renders it.
					final Executor debugExecutor = new Executor() {
						@Override
						public void execute(final Runnable task) {
							GdxHelper.runInUIAndWait(new Callable.CR<Object>() {
								@Override
								public Object call() {
									task.run();
									return null;
								}
							}, 1000);
						}
					};

					if (server != null) {
						server.executor = debugExecutor;
					}

					debugApi.addProcessor(assets);
					debugApi.addAdapter(BeanTreeHtmlAdapter.class, context, "/contextBeanTree");
					debugApi.addHandler(LogFactory.getInstance());
					debugApi.addAdapter(RuntimeControlHtmlAdapter.class, this, "/ctl");
					debugApi.addAdapter(ReportHtmlAdapter.class, context, "/game-context");
					debugApi.addAdapter(BshAdapter.class, this, "/bsh");
					debugApi.addAdapter(GameFilesHtmlAdapter.class, this, "/game-files");
					if (recorder != null) {
						debugApi.addAdapter(GameRecorderHtmlAdapter.class, recorder, "/game-recorder");
					}
					debugApi.addProcessor(new FileIOHtmlAdapter(), "/game-files-performance");
					debugApi.addHandler(GraphicsHtmlAdapter.class, "/game-graphics");
					AbstractAnnotationManager annotationManager = context.getBean(AbstractAnnotationManager.class);
					debugApi.addAdapter(ReportHtmlAdapter.class, annotationManager, "/game-annotations");
					debugApi.addHandler(TimeLogHtmlAdapter.class, "/game-timelog");
					debugApi.addHandler(PoolsHtmlAdapter.class, "/game-pools");
					debugApi.addHandler(PropertyAccessorHtmlAdapter.class, "/game-propertyAdapter");
					debugApi.addHandler(InvokerHtmlAdapter.class, "/___");

					// expose beans created later as debug pages
					context.getEvents().addListener(new Callable.CP<PayloadEvent>() {
						@Override
						public void call(PayloadEvent event) {
							ContextEvent type = (ContextEvent) event.getType();
							switch (type) {
							case afterCreateBean: {
								Object bean = event.getPayload();
								if (bean instanceof HtmlReportWriter) {
									HtmlReportWriter writer = (HtmlReportWriter) bean;
									String url = "/" + bean.getClass().getName();
									debugApi.addAdapter(ReportHtmlAdapter.class, writer, url);
								} else if (bean instanceof HttpHandler && isHtmlAdapter(bean.getClass())) {
									HttpHandler handler = (HttpHandler) bean;
									debugApi.addHandler(handler);
								}
								break;
							}
							default:
								break;
							}
						}

					});

				} catch (Exception e) {
					log.warn(e, "Failed to start debug server");
				}
			}

			gdxLayoutApi = context.getBean(GdxLayoutApi.class);
			gdxViewApi = context.getBean(GdxViewApi.class);
			screenApi = context.getBean(ScreenApi.class);

			// With the layout adapter on, ScreenApi stops updating viewports and builds stages
			// through the adapter's factory.
			if (useLayoutAdapter) {
				layoutAdapter = context.getBean(GdxLayoutAdapter.class);
				layoutAdapter.bind(gdxLayoutApi);
				
				screenApi.updateViewportDisabled = true;
				screenApi.stageFactory = layoutAdapter.stageFactory;
				
				if (debugApi != null) {
					debugApi.addProcessor(layoutAdapter);
				}
			} 

			actorTransitionController = context.getBean(ActorTransitionController.class);
			if (debugApi != null) {
				debugApi.addProcessor(actorTransitionController);
			}
			actorTransitionController.bind(gdxLayoutApi);

			// The configurator is registered as a bean and as a listener of this game's events
			// before load(), so it also receives the load begin and end events fired around it.
			configurator = context.getBean(GdxGameConfigurator.class);
			context.registerBean(configurator);
			events.addListener(configurator);
			configurator.bind(this);

			events.fireEvent(GdxContextGameEventType.configuratorLoadBegin, this);
			configurator.load();
			events.fireEvent(GdxContextGameEventType.configuratorLoadEnd, this);

			configurator.onCreateEnd();

			events.fireEvent(GdxContextGameEventType.createEnd, this);

			// STARTING is reached only when every step above succeeded.
			state.set(GdxGameState.STARTING);

		} catch (Exception e) {
			log.errorClasspath();
			handle(e);
		} finally {
			TimeLog.end(logEvent);
		}
	}
	
	/**
	 * Only methods declared on the class itself are searched, so a processRequest inherited from a
	 * superclass does not count.
	 */
	public static boolean isHtmlAdapter(Class<?> actual) {
		
		for (Method method : actual.getDeclaredMethods()) {
			if (method.getName().equals("processRequest")) {
				return true;
			}
		}
		
		return false;
	}
	
	// replaces libGDX pools with thread-safe ones
	final void patchGdx() throws Exception {
		// Table's static cell pool is replaced through reflection. On platforms other than Android
		// the FINAL bit is cleared from the field's modifiers first, so the static field can be
		// set.
		Field cellPoolField = Table.class.getDeclaredField("cellPool");
		cellPoolField.setAccessible(true);
		if (Gdx.app.getType() != Application.ApplicationType.Android) {
			Field modifiersField = Field.class.getDeclaredField("modifiers");
			modifiersField.setAccessible(true);
			modifiersField.setInt(cellPoolField, cellPoolField.getModifiers() & ~Modifier.FINAL);
		}
		cellPoolField.set(null, new SynchronizedPool<Cell>() {
			@Override
			protected Cell newObject() {
				return new Cell();
			}
		});

		// Glyph runs get a synchronized pool registered through Pools.set.
		Pools.set(GlyphLayout.GlyphRun.class, SynchronizedReflectionPool.create(GlyphLayout.GlyphRun.class));
	}

	/**
	 * Puts the wrapper back as Gdx.files whenever something has replaced it; does nothing when no
	 * secret was configured.
	 */
	private void restoreSecuredFilesInstance() {
		if (securedFiles != null) {
			synchronized (securedFiles) {
				if (Gdx.files != securedFiles) {
					Gdx.files = securedFiles;
				}
			}
		}
	}

	/**
	 * When a secret is set, the original Gdx.files is bound into a SecuredFiles wrapper that takes
	 * its place, and GdxHelper gets a callback to reinstall it. A lifecycle listener is registered
	 * in either case and restores the wrapper on each resume.
	 */
	final void initSecuredFiles() {
		final TimeLog.Event event = TimeLog.begin(this, "initSecuredFiles");

		try {
			if (securedFilesSecret != null) {
				securedFiles = new SecuredFiles(securedFilesSecret);
				securedFiles.bind(Gdx.files);
				Gdx.files = securedFiles;

				GdxHelper.gdxFilesCallback = new Runnable() {
					@Override
					public void run() {
						restoreSecuredFilesInstance();
					}
				};
			}
			LifecycleListener lifecycleListener = new LifecycleListener() {

				@Override
				public void resume() {
					restoreSecuredFilesInstance();
				}

				@Override
				public void pause() {
				}

				@Override
				public void dispose() {
				}
			};
			Gdx.app.addLifecycleListener(lifecycleListener);
		} finally {
			TimeLog.end(event);
		}
	}

	/**
	 * On platforms other than desktop, FastPool.destruction stays true while the context is torn
	 * down and is reset at the end. The stop time is saved first, and context is set to null even
	 * when destroy() throws.
	 */
	@Override
	public void dispose() {
		log.debugMethod();

		if (!GdxHelper.isHeadlessDesktop() && !GdxHelper.isDesktop()) {
			FastPool.destruction = true;
		}

		state.set(GdxGameState.DESTROYING);

		if (prefs != null) {
			prefs.stopTime = systime();
			prefs.save();
		}

		if (configurator != null) {
			configurator.onDispose();
		}

		if (context != null) {
			try {
				context.destroy();
			} catch (Exception e) {
				log.error("context.destroy() failed", e);
			} finally {
				context = null;
			}
		}

		FastPool.destruction = false;
	}

	/**
	 * A frame sleeps sleepTime when asked, marks rendering, rethrows a stored failure, advances
	 * time and renders screens. timeUpdate and timeRender record the nanoseconds spent in
	 * time.update and in clearing plus screen rendering. Both paths end with the same bookkeeping,
	 * so renderCount rises and dt resets even when the frame fails.
	 */
	@Override
	public void render() {
		GdxHelper.renderBegin();
		try {
			SpineApi.numDraws = 0;

			if (!debugSettings.skipRender) {
				if (debugSettings.sleepTime > 0) {
					LangHelper.sleep((long) debugSettings.sleepTime);
				}

				renderSystime = systime();

				rendering.setTrue();

				// Once a failure is recorded, every later frame rethrows it here and goes back
				// through handle(), so no frame is drawn until failure is cleared.
				if (failure != null) {
					throw failure;
				}

				if (Float.isNaN(dt)) {
					dt = calculateDt();
				}

				long t = System.nanoTime();

				time.update(dt);

				timeUpdate = System.nanoTime() - t;

				GdxHelper.clearGraphics();

				screenApi.render(time);

				timeRender = System.nanoTime() - t - timeUpdate;
			}
		} catch (Throwable e) {
			// An open batch is flushed and ended before handling, so the next frame's begin() does
			// not meet a batch that is still drawing.
			try {
				Batch batch = GdxHelper.batch;
				if (batch != null && batch.isDrawing()) {
					batch.flush();
					batch.end();
				}
				handle(e);
			} finally {
				rendering.setFalse();
				dt = Float.NaN;
				renderSystimePrev = renderSystime;
				renderCount++;
				GdxHelper.renderEnd();
			}
			return;
		}

		rendering.setFalse();
		dt = Float.NaN;
		renderSystimePrev = renderSystime;
		renderCount++;
		GdxHelper.renderEnd();
	}

	/**
	 * Scales both the raw delta and the cap by timeScale, then clamps: a 0.25 s delta with
	 * timeScale 2 gives 0.5 against a cap of 0.2, so 0.2 is returned.
	 */
	public float calculateDt() {
		float maxValue = dtMax;
		float result = Gdx.graphics.getDeltaTime();

		if (debugSettings != null) {
			result *= debugSettings.timeScale;
			maxValue *= debugSettings.timeScale;
		}

		return result > maxValue ? maxValue : result;
	}

	/**
	 * Upper bound in seconds for one frame's delta before scaling, so a long stall advances game
	 * time by at most this much.
	 */
	public float dtMax = 0.1f;

	@Override
	public void pause() {
		log.debugMethod();
		state.set(GdxGameState.PAUSED);
	}

	@Override
	public void resume() {
		log.debugMethod();
		// Records the calling thread as the libGDX thread on each resume.
		GdxHelper.gdxThread = Thread.currentThread();
		state.set(GdxGameState.RUNNING);
	}

	@Override
	public void resize(int width, int height) {
		log.debugMethod("width", width, "height", height);

		// A square surface counts as PORTRAIT, because only width > height gives LANDSCAPE.
		GdxGameOrientation orientation = width > height ? GdxGameOrientation.LANDSCAPE : GdxGameOrientation.PORTRAIT;

		// With a fixed orientationMode, sizes of the other orientation are ignored: 1920x1080 is
		// dropped when the mode is PORTRAIT.
		if (orientationMode != null && orientation != orientationMode) {
			return;
		}

		// A repeated resize to the current size returns early, so listeners see the resize event
		// only for real changes.
		DimensionInt old = size.get();
		if (old != null && old.width == width && old.height == height) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Resize: %dx%d", width, height);
		}

		size.set(new DimensionInt(width, height));
		this.orientation.set(orientation);
		events.fireEvent(GdxContextGameEventType.resize, this);
	}

	public GdxGameOrientation orientationMode;

	public final Holder<DimensionInt> size = Holder.Impl.create();

	public final Holder<GdxGameOrientation> orientation = Holder.Impl.create();

	public boolean recorderDisabled;

	/**
	 * On the first call the flag is read from PlatformApi and cached, which needs a context to be
	 * set; later calls return the cached value.
	 */
	public boolean isDebug() {
		if (debug == null) {
			debug = context.getBean(PlatformApi.class).getPlatformInfo().debug;
		}
		return debug;
	}

	@Override
	public void setContext(IContext context) {
		super.setContext(context);
		// When not in debug, time logging that the constructor turned on is switched off and its
		// entries cleared.
		if (!isDebug()) {
			TimeLog.getInstance().enabled = false;
			TimeLog.getInstance().clear();
		}
	}

	@Override
	public void handle(Throwable e) {
		if (failure != e) {
			log.error(e);
			failure = e;
			events.fireEvent(GdxContextGameEventType.failure, this);
			Gdx.app.log("CRASH", e.toString());
		}
		failure = e;
		if (GdxHelper.isGdxThread()) {
			if (failureHandler != null) {
				failureHandler.run();
			} else {
				if (appType == Application.ApplicationType.Desktop || appType == Application.ApplicationType.HeadlessDesktop) {
					Gdx.app.exit();
				} else {
					LangHelper.handleRuntime(e);
				}
			}
		}
	}

	public final ScheduledExecutorService getAsyncExecutor() {
		return systemApi.scheduler();
	}

	public final void scheduleRandomQuit() {
		if (log.isDebugEnabled()) {
			log.debug("scheduleRandomQuit");
		}

		// Math.random() is in [0, 1), so the truncated delay is 3 to 12 seconds.
		long delay = (long) (Math.random() * 10 + 3);
		getAsyncExecutor().schedule(new Runnable() {
			@Override
			public void run() {
				Gdx.app.exit();
			}
		}, delay, TimeUnit.SECONDS);
	}

	/**
	 * async() runs on the scheduler, then sync() or syncError() is posted to the render thread.
	 * canceled is checked only after async() returns, so cancelling while it runs skips the
	 * callback entirely.
	 */
	public final void exec(final AsyncSync asyncSync) {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				Throwable error = null;
				try {
					asyncSync.async();
				} catch (Throwable e) {
					error = e;
				}

				if (asyncSync.canceled)
					return;

				final Throwable errorFinal = error;
				GdxHelper.post(new Runnable() {
					@Override
					public void run() {
						if (errorFinal == null) {
							asyncSync.sync();
						} else {
							asyncSync.syncError(errorFinal);
						}

					}
				});
			}
		};
		getAsyncExecutor().execute(command);
	}

	public final void onBadState(String message) {
		log.error(message);
	}

	public final Properties getDumpProperties() {
		return ReflectHelper.asProperties(getEnvironmentInfo());
	}

	/**
	 * One GameEnvironmentInfo is reused and refreshed on every call, so callers receive the same
	 * object with current values. A failure reading the vendor identifier is logged and leaves the
	 * previous value in place.
	 */
	public final GameEnvironmentInfo getEnvironmentInfo() {
		if (env == null) {
			env = new GameEnvironmentInfo();
		}

		env.platform = Gdx.app.getType().name();

		env.systemTime = systime();
		env.gameTime = time.getTime();

		env.gameDebug = isDebug();

		PlatformApi platformApi = context.getBean(PlatformApi.class);
		PlatformInfo platformInfo = platformApi.getPlatformInfo();
		if (fetchAdvertisingId) {
			try {
				env.advertisingId = platformApi.getIdentifierForVendor();
			} catch (Exception e) {
				log.error("platformApi.getAdvertisingId() failed", e);
			}
		}

		env.deviceModel = platformInfo.deviceModel;
		env.deviceSoftware = platformInfo.deviceSoftware;

		env.versionCode = platformInfo.appVersionCode;
		env.versionName = platformInfo.appVersionName;
		env.appPackage = platformInfo.appPackage;

		env.buildNumber = platformInfo.buildNumber;

		Runtime runtime = Runtime.getRuntime();
		// Used memory is the heap already allocated minus its free part; max is the limit the heap
		// may grow to.
		env.memUsed = runtime.totalMemory() - runtime.freeMemory();
		env.memFree = runtime.freeMemory();
		env.memTotal = runtime.totalMemory();
		env.memMax = runtime.maxMemory();

		env.heapJava = Gdx.app.getJavaHeap();
		env.heapNative = Gdx.app.getNativeHeap();

		return env;
	}

	/**
	 * Only changes the state holder; it does not stop the application itself.
	 */
	public final void exit() {
		state.set(GdxGameState.EXITING);
	}

	/**
	 * Scheduling with zero delay runs the task on the scheduler as soon as possible and returns
	 * its future.
	 */
	public final ScheduledFuture<?> execAsync(Runnable run) {
		return getAsyncExecutor().schedule(run, 0, TimeUnit.SECONDS);
	}

	public final boolean isDesktop() {
		return appType == Application.ApplicationType.Desktop;
	}

	public final boolean isAndroid() {
		return appType == Application.ApplicationType.Android;
	}

	public final boolean isIOS() {
		return appType == Application.ApplicationType.iOS;
	}

	/**
	 * The profile is applied before it is stored, so an id that fails to apply throws before the
	 * preferences change.
	 */
	public final void setAtlasProfile(String profileId) {
		graphicsApi.generatedAtlasManager.setProfile(profileId);
		prefs.atlasProfile = profileId;
		prefs.saveAsync();
	}

	public final String getAtlasProfile() {
		return prefs.atlasProfile;
	}
	
	
}
