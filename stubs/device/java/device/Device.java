/*
 * Device stand-in: the phone that runs the game under Robolectric. It gives the installed package a
 * signing certificate of its own (as every installed APK has; no key that any check lists), starts
 * the activity, and is the GL thread that a real surface would drive: onSurfaceCreated,
 * onSurfaceChanged, then onDrawFrame every frame, in real time, also during lifecycle calls. The
 * main looper is idled with the clock kept in step with real time. Touches and keys go through the
 * activity, as a finger or a keyboard would. The other apps' screens that the game starts are logged
 * and, where a player answers them at once, answered (answerStarted). Start keeps the app's data
 * between starts (keepData). On the test class path only.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class Device<A extends AndroidApplication> {

	/** This device's own certificate for the package: no key the game's check lists. */
	static final byte[] CERTIFICATE = "device certificate of this machine".getBytes(StandardCharsets.UTF_8);

	static final long FRAME_MILLIS = 16;

	/** Where Start keeps the app's data (preferences and files) between starts: deleting it is a fresh install. */
	public static final File KEPT_DATA = new File("target/device-data");

	public final ActivityController<A> controller;
	public final A activity;
	public final AndroidGraphics graphics;
	public final AtomicLong frames = new AtomicLong();
	public volatile Throwable failure;

	/** Each activity the game started (another app's screen), in order. */
	public final List<Intent> started = new CopyOnWriteArrayList<>();

	private final Thread glThread;
	private volatile boolean running = true;
	private long clock;

	public static <A extends AndroidApplication> Device<A> start(Class<A> type) {
		armNatives();
		installCertificate();
		playsMedia();
		Robolectric.setupContentProvider(Picker.class, Picker.AUTHORITY);
		return new Device<A>(Robolectric.buildActivity(type).setup());
	}

	/**
	 * libGDX 1.9.10 names no Arm library for 64-bit Linux and picks the x86 one there. On Arm the
	 * loader is pointed at libgdxarm64.so, which the test class path has from a later natives build;
	 * the natives it lacks are answered by Matrix4Shadow.
	 */
	static void armNatives() {
		String arch = System.getProperty("os.arch");
		if (arch.equals("aarch64") || arch.equals("arm64")) {
			SharedLibraryLoader.isARM = true;
			SharedLibraryLoader.is64Bit = true;
			SharedLibraryLoader.abi = "";
		}
	}

	/**
	 * A phone's MediaPlayer decodes the packaged music; Robolectric's plays any source it is told
	 * about, so every source is said to hold a few seconds of sound.
	 */
	static void playsMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	static void installCertificate() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.signatures = new Signature[] { new Signature(CERTIFICATE) };
	}

	private Device(ActivityController<A> controller) {
		this.controller = controller;
		this.activity = controller.get();
		this.graphics = (AndroidGraphics) field(AndroidApplication.class, "graphics", activity);
		this.clock = System.nanoTime();
		final int width = activity.getWindow().getDecorView().getWidth();
		final int height = activity.getWindow().getDecorView().getHeight();
		glThread = new Thread("GLThread") {
			@Override
			public void run() {
				try {
					graphics.onSurfaceCreated(Gpu.gl10(), null);
					graphics.onSurfaceChanged(Gpu.gl10(), width > 0 ? width : 800, height > 0 ? height : 480);
					while (running) {
						graphics.onDrawFrame(Gpu.gl10());
						frames.incrementAndGet();
						Thread.sleep(FRAME_MILLIS);
					}
				}
				catch (InterruptedException e) {
					// stopped
				}
				catch (Throwable e) {
					failure = e;
					e.printStackTrace();
				}
			}
		};
		glThread.setDaemon(true);
		glThread.start();
	}

	/** Main thread: idles the main looper for the given real time, the clock following real time. */
	public void run(long millis) {
		long end = System.nanoTime() + millis * 1000000L;
		do {
			step();
			sleep(5);
		} while (System.nanoTime() < end && !activity.isFinishing() && failure == null);
		step();
	}

	/** Main thread: runs until the condition holds, the time is out or the game exited; answers the condition. */
	public boolean runUntil(Callable<Boolean> condition, long millis) {
		long end = System.nanoTime() + millis * 1000000L;
		while (true) {
			step();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
			}
			catch (Exception e) {
				// not yet
			}
			// an exited game does nothing more: what was not done by then is not done
			if (System.nanoTime() > end || failure != null || activity.isFinishing()) {
				return false;
			}
			sleep(5);
		}
	}

	/** Runs until n more frames were drawn. */
	public void frames(int n) {
		final long target = frames.get() + n;
		runUntil(() -> frames.get() >= target, 30000);
	}

	/**
	 * The phone's part in the screens the game starts: each is logged (action and data). Google's
	 * sign-in screen is answered as a player picking the phone's one account (-Dstart.account, else
	 * Murphy); the document picker with the file -Dstart.pick names (Picker serves it), or as a
	 * player who backs out when none is named. The other screens stay up, unanswered.
	 */
	private void answerStarted() {
		ShadowActivity shadow = shadowOf(activity);
		List<ShadowActivity.IntentForResult> now = new ArrayList<>();
		for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null;) {
			now.add(0, r); // the last started comes first
		}
		while (shadow.getNextStartedActivity() != null) {
			// Robolectric lists each started activity here too
		}
		for (ShadowActivity.IntentForResult r : now) {
			Intent intent = r.intent;
			Log.i("Device", "started " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
			started.add(intent);
			if (GoogleSignInClient.ACTION_SIGN_IN.equals(intent.getAction())) {
				shadow.receiveResult(intent, Activity.RESULT_OK,
						new Intent().putExtra(GoogleSignIn.EXTRA_PLAYER_NAME, System.getProperty("start.account", "Murphy")));
			}
			else if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
				boolean picked = Picker.file() != null;
				shadow.receiveResult(intent, picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked ? new Intent().setData(Picker.PICKED) : null);
			}
		}
	}

	/** Before a start: the app's data directory gets the data kept by the last start, as an installed app finds it. */
	public static void restoreData() throws IOException {
		copy(KEPT_DATA.toPath(), dataDir());
	}

	/** After a game: keeps the app's data directory, its pending preference writes done first. */
	public static void keepData() throws IOException {
		QueuedWork.waitToFinish();
		if (KEPT_DATA.exists()) {
			try (Stream<Path> files = Files.walk(KEPT_DATA.toPath())) {
				for (Path f : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(f);
				}
			}
		}
		copy(dataDir(), KEPT_DATA.toPath());
	}

	static Path dataDir() {
		return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).toPath();
	}

	static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(target);
				}
				else {
					Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private void step() {
		long now = System.nanoTime();
		long elapsed = (now - clock) / 1000000L;
		if (elapsed > 0) {
			clock += elapsed * 1000000L;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
		}
		else {
			shadowOf(Looper.getMainLooper()).idle();
		}
		answerStarted();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	public void key(int keyCode) {
		keyDown(keyCode);
		frames(2);
		keyUp(keyCode);
		frames(2);
	}

	public void keyDown(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	public void keyUp(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Stops the GL thread; the activity is left as it is. */
	public void stop() {
		running = false;
		try {
			glThread.join(5000);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static Object field(Class<?> type, String name, Object target) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
