/*
 * Hosts a libGDX game in an Android activity and republishes the activity lifecycle through the
 * events manager as GdxActivityEvent events. onCreate reads package info, picks the log factory
 * from the debuggable flag, runs gameAdapter.init to build the bean IO and game, then starts the
 * backend with audio disabled before creating its own AndroidAudioEx, which getAudio returns. The
 * game adapter routes game events, context setup and game start back to the activity, and the
 * configuratorLoadBegin event binds any adapter types the subclass returns. onPause adds a kill
 * watchdog and a quick re-resume path, and onDestroy ends the process.
 */
package lorvario.common.gdx.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudioEx;
import com.badlogic.gdx.backends.android.AndroidFiles;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.io.BeanIO;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxContextGameEventType;
import lorvario.common.gdx.GdxDebugLogFactory;
import lorvario.common.gdx.GdxGameAdapter;
import lorvario.common.gdx.SecurityInfo;
import lorvario.common.gdx.api.gdxlayout.GdxLayoutApi;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.SecuredFiles;
import lorvario.context.IContext;
import lorvario.util.gson.GsonBeanIO;
import lorvario.util.io.DefaultBeanFactory;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;
import lorvario.util.log.ProductionLogFactory;
import lorvario.util.reflect.ReflectHelper;

public abstract class GdxActivity extends AndroidApplication {

	/**
	 * Set by onContextSet once the game's context exists.
	 */
	public IContext context;

	/**
	 * Copied from the game adapter during its init.
	 */
	public GdxContextGame game;
	
	/**
	 * Filled once in onCreate from the package flags; isDebug reads the flags again instead.
	 */
	public boolean debug;
	public String packageName;
	public int versionCode;
	public String versionName;
	
	protected static final Log LOG = LogFactory.getLog(GdxActivity.class);

	/**
	 * Taken in onResume; onPause uses it to detect a pause under 1000 ms after a resume.
	 */
	private long resumeTime;

	private AndroidAudioEx androidAudio;

	/**
	 * True after onResume, false after a normal pause; the quick re-resume path in onPause leaves
	 * it unchanged.
	 */
	public static boolean running;

	protected void scheduleRandomQuit() {
		gameAdapter.game.scheduleRandomQuit();
	}

	public final GdxGameAdapter gameAdapter = new GdxGameAdapter() {
		
		@Override
		public void init() {
			// The Gson default is set first; the subclass's createBeanIO then backs one bean
			// factory shared by GdxLayoutApi and InfoApi, and later the game's contextBeanIO.
			DataStore.setDefaultBeanIO(GsonBeanIO.instance);
			BeanIO beanIO = GdxActivity.this.createBeanIO();
			GdxLayoutApi.beanFactory = InfoApi.beanFactory = new DefaultBeanFactory(GdxHelper.internalFileStreamFactory, beanIO);
			super.init();
			// Read after super.init so the activity and the two lines below use the adapter's
			// game.
			GdxActivity.this.game = game;
			// The package name serves as the secret for the game's secured files.
			game.securedFilesSecret = GdxActivity.this.getApplicationContext().getPackageName();
			game.contextBeanIO = beanIO;
		}

		@Override
		protected void onGameEvent(GdxContextGameEventType event) {
			GdxActivity.this.onGameEvent(event);
		}

		@Override
		protected void onContextSet() {
			GdxActivity.this.onContextSet(context);
		}

		@Override
		protected void onGameStart() {
			GdxActivity.this.onGameStart();
			if (!GdxActivity.this.securityCheck) {
				return;
			}
			// The expected signatures and package names come from the SecurityInfo loaded through
			// InfoApi.
			SecurityInfo info = context.getBean(InfoApi.class).loadInfo(SecurityInfo.class);
			try {
				PackageManager pm = GdxActivity.this.getPackageManager();
				String name = GdxActivity.this.getPackageName();
				PackageInfo packageInfo = pm.getPackageInfo(name, PackageManager.GET_SIGNATURES);
				Signature[] signatures = packageInfo.signatures;
				for (Signature signature : signatures) {
					byte[] b = signature.toByteArray();
					// Each signing certificate is hashed with SHA, Base64-encoded and trimmed
					// (Base64.DEFAULT appends a line break), then looked up in info.signatures;
					// any miss, or a package name absent from info.appPackages, schedules a random
					// quit.
					MessageDigest digest = MessageDigest.getInstance("SHA");
					digest.update(b);
					String encoded = Base64.encodeToString(digest.digest(), Base64.DEFAULT);
					encoded = encoded.trim();
					boolean contains = LangHelper.contains(info.signatures, encoded);
					if (!contains) {
						GdxActivity.this.scheduleRandomQuit();
					}
				}
				boolean contains = LangHelper.contains(info.appPackages, name);
				if (!contains) {
					GdxActivity.this.scheduleRandomQuit();
				}
			}
			catch (Exception e) {
				LangHelper.handleRuntime(e);
			}
		}
	};

	/**
	 * Called when the game starts, before the security check
	 */
	protected void onGameStart() {
	}

	/**
	 * Subclasses can set this to false before the game starts to skip the signature and package
	 * checks.
	 */
	public boolean securityCheck = true;

	public final GenericPayloadEventManager<GdxActivityEvent> events = GenericPayloadEventManager.create(this);

	protected abstract BeanIO createBeanIO();

	/**
	 * Null by default, which binds no adapters.
	 */
	public Class<? extends GdxActivityAdapter>[] getAdapterTypes() {
		return null;
	}

	protected void onGameEvent(GdxContextGameEventType event) {
		switch (event) {
		case configuratorLoadBegin:
			// Each listed type is fetched from the context and bound to this activity via
			// addAdapter.
			Class<? extends GdxActivityAdapter>[] types = getAdapterTypes();
			if (types != null) {
				for (Class<? extends GdxActivityAdapter> type : types) {
					addAdapter(type);
				}
			}
			break;
		default:
			break;
		}
	}

	public void onContextSet(IContext context) {
		this.context = context;
		// Both beans are registered before listeners hear onContextSet, so they can look them up.
		context.registerBean(GdxActivity.class, this);
		context.registerBean(Context.class, getApplicationContext());
		events.fireEvent(GdxActivityEvent.onContextSet, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLogLevel(1);
		// make sure the AsyncTask class is loaded
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		// Gives the UI thread the activity's class loader for later class lookups.
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		packageName = getApplicationContext().getPackageName();

		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, 16384);
			// debug, versionName and versionCode come from this lookup; a NameNotFoundException
			// goes to handleRuntime.
			debug = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LangHelper.handleRuntime(e);
		}

		// A debuggable build gets GdxDebugLogFactory, any other ProductionLogFactory; AndroidLog
		// is then set as the log class.
		LogFactory.setFactoryClass(debug ? GdxDebugLogFactory.class : ProductionLogFactory.class);
		LogFactory.setLog(AndroidLog.class);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useImmersiveMode = true;
		// Runs before initialize because initialize takes gameAdapter.game.
		gameAdapter.init();
		// The backend starts without audio; the same config with audio re-enabled then builds the
		// AndroidAudioEx that getAudio returns.
		config.disableAudio = true;
		initialize(gameAdapter.game, config);
		// restore audio
		config.disableAudio = false;
		androidAudio = new AndroidAudioEx(this, config);
		
		events.fireEvent(GdxActivityEvent.onCreate, this);
	}
	
	/**
	 * Picks by API level: below 9 the fixed orientation, 9 to 17 the sensor variant, 18 and up the
	 * user variant; for example landscape on API 15 requests SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
	 */
	protected final void overrideOrientationMode(boolean landscape) {
		int apiLevel = Build.VERSION.SDK_INT;
		if (landscape) {
			if (apiLevel < 9) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else if (apiLevel < 18) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
			}
		}
		else {
			if (apiLevel < 9) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if (apiLevel < 18) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
			}
		}
	}
	

	@Override
	public Audio getAudio() {
		return androidAudio;
	}

	@Override
	protected void onStart() {
		super.onStart();
		events.fireEvent(GdxActivityEvent.onStart, this);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResult event = new ActivityResult();
		event.activity = this;
		event.requestCode = requestCode;
		event.resultCode = resultCode;
		event.data = data;
		// Listeners receive an ActivityResult payload rather than the activity itself.
		events.fireEvent(GdxActivityEvent.onActivityResult, event);
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RequestPermissionsResult event = new RequestPermissionsResult();
		event.activity = this;
		event.requestCode = requestCode;
		event.permissions = permissions;
		event.grantResults = grantResults;
		events.fireEvent(GdxActivityEvent.onRequestPermissionsResult, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		running = true;
		resumeTime = System.currentTimeMillis();

		events.fireEvent(GdxActivityEvent.onResume, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners must finish their work inside this event, since the lines below move the task
		// back and call System.exit(0).
		events.fireEvent(GdxActivityEvent.onDestroy, this);
		
		//finish all threads
		moveTaskToBack(true);
		System.exit(0);
	}

	
	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		try {
			return super.moveTaskToBack(nonRoot);
		}
		catch (Throwable e) {
			return false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		events.fireEvent(GdxActivityEvent.onStop, this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		events.fireEvent(GdxActivityEvent.onSaveInstanceState, this);
	}

	@Override
	protected void onPause() {
		boolean resumePause = System.currentTimeMillis() - resumeTime < 1000;
		// pause right after resume: keep graphics running and resume again
		if (resumePause) {
			// Clears the graphics "running" field by reflection around super.onPause, then sets it
			// back and calls super.onResume; on this path the static running flag is kept and no
			// onPause event fires.
			ReflectHelper.setFieldValue("running", false, graphics);
		}

		// If super.onPause has not returned within 3700 ms, the watchdog thread kills the process.
		AtomicBoolean killAppFlag = startKillAppThread();

		super.onPause();

		killAppFlag.set(true);

		if (resumePause) {
			ReflectHelper.setFieldValue("running", true, graphics);
			super.onResume();
		} else {
			running = false;
			events.fireEvent(GdxActivityEvent.onPause, this);
		}
	}

	/**
	 * Starts a thread that sleeps 3700 ms and kills this process unless the returned flag was set
	 * in the meantime.
	 */
	protected AtomicBoolean startKillAppThread() {
		final AtomicBoolean atomicBoolean = new AtomicBoolean();
		new Thread(new Runnable() {
			@Override
			public void run() {
				LangHelper.sleep(3700);
				if (!atomicBoolean.get()) {
					android.os.Process
							.killProcess(android.os.Process.myPid());
				}
			}
		}).start();
		return atomicBoolean;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back handling is whatever the onBackPressed listeners do.
		events.fireEvent(GdxActivityEvent.onBackPressed, this);
	}

	<T extends GdxActivityAdapter> T addAdapter(Class<T> clazz) {
		// Takes the adapter instance from the game adapter's context and binds it to this
		// activity.
		T adapter = gameAdapter.context.getBean(clazz);
		adapter.bind(this);
		return adapter;
	}

	/**
	 * Reads the flags on each call, unlike the debug field set once in onCreate.
	 */
	public boolean isDebug() {
		ApplicationInfo appInfo = getApplicationInfo();
		return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	/**
	 * Returns Gdx.files when it is AndroidFiles, or the model wrapped by SecuredFiles when that is
	 * AndroidFiles; otherwise null.
	 */
	public AndroidFiles getAndroidFiles() {
		if (Gdx.files instanceof AndroidFiles) {
			return ((AndroidFiles) Gdx.files);
		}
		if (Gdx.files instanceof SecuredFiles) {
			SecuredFiles securedFiles = (SecuredFiles) Gdx.files;
			Files model = securedFiles.getModel();
			if (model instanceof AndroidFiles) {
				return (AndroidFiles) model;
			}
		}
		return null;		
	}

	public boolean isPermissionGranted(String permission) {
		return ContextCompat.checkSelfPermission(getApplicationContext(), permission)
					== PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void postRunnable(Runnable runnable) {
		// postInternal may return null, and then nothing is posted to the backend.
		runnable = GdxHelper.postInternal(runnable);
		if (runnable != null) {
			super.postRunnable(runnable);
		}
	}

	public boolean isMainThread() {
		// API 23 and up ask the main looper directly; older levels compare its thread with the
		// current one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Looper.getMainLooper().isCurrentThread();
		} else {
			return Thread.currentThread() == Looper.getMainLooper().getThread();
		}
	}

	public void runInMainThread(Runnable runnable) {
		// Always posts, even from the main thread, so the runnable runs on a later loop pass.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
