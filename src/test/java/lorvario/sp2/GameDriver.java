/*
 * Drives the game under a Device from the test's thread. The start methods run frames until a
 * condition on the game's fields holds, and start again when a start was slow or quit. The finders
 * walk the stage's actor tree by index, and the tap helpers convert an actor's centre to screen
 * coordinates and send touches through the device. Work that must run on the game's thread goes
 * through onGl or view, which post runnables to Gdx.app and run frames until a result arrives.
 * Each driver joins the static running list when made; stop removes it and ends the game's
 * executors, debug server and static state.
 */
package lorvario.sp2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import device.Device;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.SupaplexView;
import lorvario.supaplex.android.SupaplexActivity;

/**
 * Test helper: starts the game on the device as a person would, waits for the main screen, finds
 * actors by their layout ids and taps them where they are shown.
 */
public class GameDriver {

	/**
	 * The started activity. runUntil runs frames until its condition holds or the milliseconds
	 * given pass, and answers whether it held.
	 */
	public final Device<SupaplexActivity> device;

	/**
	 * Starts the game and runs until its configurator has shown the main view with the level
	 * grid, reading only the game's fields: asking the context for a bean while the game still
	 * loads would make that bean on this thread, ahead of the game.
	 */
	public static GameDriver startLoaded() {
		return startUntil(driver -> {
			// Game, configurator and view are made one after another while loading, so each step
			// is checked for null before the next is read.
			lorvario.common.gdx.GdxContextGame game = driver.device.activity.game;
			Sp2GameConfigurator c = game == null ? null : (Sp2GameConfigurator) game.configurator;
			// A view with a stage is on screen, and the level grid being visible marks the main
			// screen.
			return c != null && c.view != null && c.view.getView().getStage() != null && c.player.views.isVisible(SupaplexView.levels);
		}, "the main screen did not show");
	}

	/**
	 * Starts the game and runs until it shows what the test waits for. A game that quit before (the
	 * signature check's seconds ran out while a busy machine loaded it), or took over 2 s to show it
	 * and so left the test too few of those seconds, is started again, up to three starts, as a
	 * player restarts a game that quit.
	 */
	static GameDriver startUntil(java.util.function.Predicate<GameDriver> shown, String failure) {
		// Counts starts from 1; the loop ends only by a return or a throw.
		for (int start = 1;; start++) {
			long begin = System.nanoTime();
			GameDriver driver = new GameDriver(Device.start(SupaplexActivity.class));
			// Each start gets 20 s of frames to show what the test waits for.
			if (driver.device.runUntil(() -> shown.test(driver), 20000)) {
				// Example: on start 1 the screen shows after 2.5 s, so this driver is stopped and
				// the game is started again; on start 3 the driver is kept however long it took.
				if (start == 3 || System.nanoTime() - begin < 2000_000_000L) {
					return driver;
				}
			}
			else if (start == 3 || !driver.device.activity.isFinishing()) {
				driver.stop(); // a game left running would go on drawing beside the next
				throw new AssertionError(failure, driver.device.failure);
			}
			// Stops the discarded start before the next one is made.
			driver.stop();
		}
	}

	/**
	 * startLoaded, then runs until the player's levels are loaded. A start that took over 1.5 s (the
	 * first in a JVM loads classes for seconds while the signature check's seconds run) is done
	 * again once, as a player restarts a game that quit: the test keeps most of its ~3 s.
	 */
	public static GameDriver startInTime() {
		// Only attempt 0 can be retried; attempt 1 either answers or throws.
		for (int attempt = 0;; attempt++) {
			long begin = System.nanoTime();
			GameDriver driver = startLoaded();
			// Levels count as loaded when there is a current level, or when the current set
			// reports -1 as its level.
			boolean loaded = driver.device.runUntil(() -> {
				lorvario.sp2.level.LevelManager levels = driver.player().levelManager;
				// a set whose levels are all completed has no current level
				return levels.currentLevel.get() != null
						|| levels.currentSet.get() != null && levels.currentSet.get().currentLevel.getInt() == -1;
			}, 5000);
			// The timer began before startLoaded, so the start counts toward the limit. Example:
			// levels loaded 1.8 s after begin on attempt 0 means a second attempt, which is kept
			// whatever its time but fails if its levels never load.
			if (attempt > 0 || loaded && System.nanoTime() - begin < 1500_000_000L) {
				if (!loaded) {
					driver.stop();
					throw new AssertionError("the levels did not load", driver.device.failure);
				}
				return driver;
			}
			driver.stop();
		}
	}

	/**
	 * Starts the game and runs until it has loaded (past LOADING, the build's quit timer running),
	 * before the main view shows: for what needs only the screen and the overlay.
	 */
	public static GameDriver startStarted() {
		// Any game state declared after LOADING counts as loaded, so this depends on the order of
		// GdxGameState's constants.
		return startUntil(driver -> driver.device.activity.context != null
				&& driver.device.activity.game.state.get().ordinal() > lorvario.common.gdx.GdxGameState.LOADING.ordinal(), "the game did not load");
	}

	/** When this game was started (System.nanoTime). */
	public final long started = System.nanoTime();

	/** The games started and not stopped yet: Rerun stops them when a run ends. */
	static final java.util.List<GameDriver> running = new java.util.concurrent.CopyOnWriteArrayList<>();

	GameDriver(Device<SupaplexActivity> device) {
		this.device = device;
		// Registered as soon as it exists, so Rerun can stop it even when the test throws before
		// stopping it.
		running.add(this);
	}

	/** For a failure's message: " (the game exited, N s after its start)" if it did, else "". */
	public String exited() {
		// Example: 4 200 000 000 ns after the start gives " (the game exited, 4.2 s after its
		// start)".
		return device.activity.isFinishing() ? String.format(" (the game exited, %.1f s after its start)", (System.nanoTime() - started) / 1e9) : "";
	}

	/** The game's player, once the configurator has made it (null before); no bean is made here. */
	public Player player() {
		// Reads fields only, so it never makes a bean from the test's thread.
		Sp2GameConfigurator configurator = device.activity.game == null ? null : (Sp2GameConfigurator) device.activity.game.configurator;
		return configurator == null ? null : configurator.player;
	}

	/**
	 * A context bean. A bean not made yet is made by this call, so call it on the GL thread
	 * (onGl), where the game makes its beans, unless the bean surely exists.
	 */
	public <T> T bean(Class<T> type) {
		return device.activity.context.getBean(type);
	}

	public Stage stage() {
		return device.activity.game.screenApi.getStage();
	}

	/** The visible actor with this name (a layout id), searched from the stage's root; null if none. */
	public Actor actor(String name) {
		return find(stage().getRoot(), name);
	}

	/**
	 * Depth-first, and the first visible match in that order is answered; an actor that matches is
	 * answered before its children are searched.
	 */
	static Actor find(Group group, String name) {
		// by index: the GL thread may be iterating the same children, and a second for-each on
		// a libGDX array ends its iteration with "#iterator() cannot be used nested"
		for (int i = 0; i < group.getChildren().size; i++) {
			Actor child = group.getChildren().get(i);
			// An invisible actor hides its whole subtree, so its children are not searched either.
			if (!child.isVisible()) {
				continue;
			}
			if (name.equals(child.getName())) {
				return child;
			}
			if (child instanceof Group) {
				Actor found = find((Group) child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the named actor shows, then taps its centre on the screen. */
	public void tap(String name) {
		if (!device.runUntil(() -> actor(name) != null, 5000)) {
			throw new AssertionError("no actor " + name);
		}
		tap(actor(name));
	}

	public void tap(Actor actor) {
		// The centre in the actor's local coordinates goes to stage coordinates, then to the
		// screen coordinates the device takes.
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		actor.getStage().stageToScreenCoordinates(p);
		device.tap(p.x, p.y);
	}

	/** Taps the actor at a fraction of its width (0 its left end, 1 its right end), at half its height: e.g. a slider's value. */
	public void tapAt(Actor actor, float fraction) {
		// Keeps the tap one unit inside each end. Example: width 102 gives x 1 at fraction 0, 51
		// at 0.5 and 101 at 1.
		Vector2 p = actor.localToStageCoordinates(new Vector2(1 + fraction * (actor.getWidth() - 2), actor.getHeight() / 2));
		actor.getStage().stageToScreenCoordinates(p);
		device.tap(p.x, p.y);
	}

	/** The visible label showing this text, searched from the stage's root; null if none. */
	public com.badlogic.gdx.scenes.scene2d.ui.Label label(String text) {
		return findLabel(stage().getRoot(), text);
	}

	/**
	 * Same traversal as find, but matches a Label's whole text; labelStarting matches a prefix
	 * instead.
	 */
	static com.badlogic.gdx.scenes.scene2d.ui.Label findLabel(Group group, String text) {
		for (int i = 0; i < group.getChildren().size; i++) {
			Actor child = group.getChildren().get(i);
			if (child.isVisible() && child instanceof com.badlogic.gdx.scenes.scene2d.ui.Label
					&& text.equals(((com.badlogic.gdx.scenes.scene2d.ui.Label) child).getText().toString())) {
				return (com.badlogic.gdx.scenes.scene2d.ui.Label) child;
			}
			if (child.isVisible() && child instanceof Group) {
				com.badlogic.gdx.scenes.scene2d.ui.Label found = findLabel((Group) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until a label with this text shows where a touch reaches it, then taps it (its button takes it). */
	public void tapText(String text) {
		tapReachable(() -> label(text), text);
	}

	/** Waits until the game takes input and a touch at the named actor's centre reaches it, then taps it. */
	public void tapShown(String name) {
		tapReachable(() -> actor(name), name);
	}

	/** Waits until a touch at this actor's centre reaches it (its dialog settled), then taps it. */
	public void tapShown(Actor actor) {
		tapReachable(() -> actor, actor.getName());
	}

	/**
	 * Taps the named actor once a touch reaches it and waits up to 1.5 s for the game's answer. Now
	 * and then a first tap goes unanswered; a player then taps again while the actor is there
	 * (three taps at most).
	 */
	public boolean tapAnswered(String name, Callable<Boolean> answered) {
		return tapAnswered(() -> actor(name), name, answered);
	}

	public boolean tapAnswered(Actor actor, Callable<Boolean> answered) {
		return tapAnswered(() -> actor, actor.getName(), answered);
	}

	boolean tapAnswered(java.util.function.Supplier<Actor> find, String what, Callable<Boolean> answered) {
		// At most three taps; each begins only once the actor is reachable again.
		for (int tap = 1; tap <= 3; tap++) {
			tapReachable(find, what);
			if (device.runUntil(answered, 1500)) {
				return true;
			}
			// An actor no longer reachable after the tap means the tap landed, so a longer wait
			// follows instead of another tap.
			if (!reachable(find.get())) {
				return device.runUntil(answered, 3000); // the tap was taken: its answer comes later
			}
		}
		// Three taps on a still-reachable actor went unanswered.
		return false;
	}

	void tapReachable(java.util.function.Supplier<Actor> find, String what) {
		waitReachable(find, what);
		// find is asked again, because the supplier may answer an actor that differs from the one
		// waited on.
		tap(find.get());
	}

	/**
	 * Runs game time this many times faster from the next frame on, as the debug time control does
	 * (the game time's multiplier; a recording game sets each frame's dt itself, so dt can't be set).
	 */
	public void timeFaster(float factor) {
		// Runs on the GL thread, since bean may make the game object there; the lambda answers
		// true because onGl waits for a non-null result.
		onGl(() -> {
			bean(lorvario.common.gdx.GdxContextGame.class).time.getMultiplier().setFloat(factor);
			return true;
		});
	}

	/** Waits until the game takes input (no dialog fading in or out) and a touch would reach the named actor. */
	public void waitReachable(String name) {
		waitReachable(() -> actor(name), name);
	}

	void waitReachable(java.util.function.Supplier<Actor> find, String what) {
		// reachable at the same place for two frames: a dialog is laid out first, then placed
		Object[] seen = new Object[2];
		if (!device.runUntil(() -> {
			// Any input lock counts as unreachable, as does an actor off the stage.
			Vector2 p = bean(lorvario.common.gdx.api.input.InputApi.class).inputLocks.size == 0 ? reachableAt(find.get()) : null;
			// A new position, or none, restarts the count from the current frame.
			if (p == null || !p.equals(seen[0])) {
				seen[0] = p;
				seen[1] = device.frames.get();
				return false;
			}
			// Example: position first seen at frame 10, accepted from frame 12 on.
			return device.frames.get() >= (Long) seen[1] + 2;
		}, 10000)) {
			// On timeout the message names the chain of actors a touch at the centre reaches,
			// innermost first, such as "label in button in Group".
			Actor actor = find.get();
			Vector2 p = actor == null || actor.getStage() == null ? null
					: actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			StringBuilder hit = new StringBuilder();
			for (Actor a = p == null ? null : actor.getStage().hit(p.x, p.y, true); a != null; a = a.getParent()) {
				hit.append(a.getName() != null ? a.getName() : a.getClass().getSimpleName()).append(a.getParent() != null ? " in " : "");
			}
			throw new AssertionError("not reachable: " + what + (p == null ? ", not on the stage" : ", a touch reaches "
					+ hit + ", input locks " + bean(lorvario.common.gdx.api.input.InputApi.class).inputLocks) + exited());
		}
	}

	/** A touch at the actor's centre reaches it, a child of it, or the button holding it. */
	static boolean reachable(Actor actor) {
		return reachableAt(actor) != null;
	}

	/** The actor's centre on the stage if a touch there reaches it (see reachable), else null. */
	static Vector2 reachableAt(Actor actor) {
		// An actor that is missing or off the stage is never reachable.
		if (actor == null || actor.getStage() == null) {
			return null;
		}
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		Actor hit = actor.getStage().hit(p.x, p.y, true);
		// isAscendantOf is true for the actor itself, so the hit may be the actor, one of its
		// children, or a Button that holds it (a label inside a button, where the button takes the
		// hit).
		return hit != null && (actor.isAscendantOf(hit) || hit instanceof com.badlogic.gdx.scenes.scene2d.ui.Button && hit.isAscendantOf(actor)) ? p : null;
	}

	/** Taps Accept on the first-start terms dialog and waits until it is gone. */
	public void acceptTerms() {
		tapShown("accept");
		// Waits until the terms view is no longer visible, up to 10 s.
		if (!waitVisible(SupaplexView.termsAndPolicy, false)) {
			throw new AssertionError("the terms dialog did not close" + exited());
		}
	}

	/**
	 * Lets the saves the game has scheduled run (settings save 1 s of game time after a change):
	 * runs 1.5 s of game time fast, then waits until the preferences' executor has written what
	 * was queued.
	 */
	public void flushPrefs() throws Exception {
		lorvario.common.gdx.GdxContextGame game = device.activity.game;
		// Game time is read now, and the target is 1.5 game seconds later.
		float end = game.time.getTime() + 1.5f;
		timeFaster(50);
		// At 50 times speed, 1.5 game seconds take a few frames; the wait gives up after 5 s.
		device.runUntil(() -> game.time.getTime() >= end, 5000);
		timeFaster(1);
		// get blocks until the empty task has run on the preferences' executor.
		bean(lorvario.common.api.preferences.PreferencesApi.class).asyncExecutor.submit(() -> null).get();
	}

	/** The game's SupaplexAudio (the one the start binds to the player; the context makes a new one per lookup). */
	public lorvario.sp2.audio.SupaplexAudio audio() {
		return ((Sp2GameConfigurator) bean(lorvario.common.gdx.GdxGameConfigurator.class)).audio;
	}

	/** The game's main view (menu, level grid, world, input, dialogs), once the start has shown it (up to 5 s). */
	public lorvario.sp2.ui.components.MainView mainView() {
		Sp2GameConfigurator configurator = (Sp2GameConfigurator) bean(lorvario.common.gdx.GdxGameConfigurator.class);
		device.runUntil(() -> configurator.view != null && configurator.view.getView().getStage() != null, 5000);
		return configurator.view;
	}

	/**
	 * Taps the menu's settings and answers the settings view, the given tab taking input. Before,
	 * it accepts the first-start terms by the game's own handler and runs game time 4 times faster
	 * from then on, as the debug time control does, so the dialogs fade in and out quickly: the
	 * test keeps its seconds before the signature check's quit.
	 */
	public lorvario.sp2.ui.components.settings.SettingsView openSettings(lorvario.sp2.ui.components.settings.SettingsViewMode tab) {
		timeFaster(4);
		// Accepts the terms through the player's handler on the GL thread instead of the dialog,
		// so no dialog has to fade first.
		if (player().preferences.termsAndPolicyAccepted.isFalse()) {
			onGl(() -> {
				player().termsAndPolicyAccept();
				return true;
			});
		}
		tapShown(mainView().menu.settings);
		lorvario.sp2.ui.components.settings.SettingsView settings = view(lorvario.sp2.ui.components.settings.SettingsView.class);
		if (settings.mode.get() != tab) {
			// The tab list is indexed by the mode's ordinal, so tabs must stay in the enum's
			// order.
			tapShown(settings.tabs.tabs.get(tab.ordinal()).button);
		}
		return settings;
	}

	/** Lets the scheduled saves run, stops this game and starts it again (a restart of the app); answers the new game. */
	public GameDriver restart() throws Exception {
		// Flushed first, so the new game reads the settings this one changed.
		flushPrefs();
		stop();
		return startInTime();
	}

	/** The shown view of this type, looked up on the GL thread each frame (the stage is the game's); waits up to 5 s for it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <V> V view(Class<V> type) {
		AtomicReference<Object> view = new AtomicReference<>();
		// Cleared once the test stops waiting, which ends the runnable's reposting.
		java.util.concurrent.atomic.AtomicBoolean waiting = new java.util.concurrent.atomic.AtomicBoolean(true);
		Runnable look = new Runnable() {
			@Override
			public void run() {
				view.set(bean(ScreenApi.class).findView((Class) type));
				// Posts itself again for the next frame until the view is found or the test has
				// stopped waiting.
				if (view.get() == null && waiting.get()) {
					Gdx.app.postRunnable(this);
				}
			}
		};
		Gdx.app.postRunnable(look);
		device.runUntil(() -> view.get() != null, 5000);
		waiting.set(false);
		// Null when the view did not show within 5 s.
		return (V) view.get();
	}

	/** Runs n frames, each stepping the game's time by dt seconds: the game runs faster than real time. */
	public void fast(int n, float dt) {
		for (int i = 0; i < n; i++) {
			// Each onGl call takes one frame; the assignment's value is a non-null Float, which is
			// the result onGl waits for.
			onGl(() -> device.activity.game.dt = dt);
		}
	}

	/** Runs frames of dt game seconds each until the condition holds, at most n frames; answers the condition. */
	public boolean fastUntil(Callable<Boolean> condition, int n, float dt) {
		// The condition is checked n + 1 times with at most n frames between. Example: n = 2 gives
		// check, frame, check, frame, check, then false.
		for (int i = 0; i <= n; i++) {
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
			}
			catch (Exception e) {
				// not yet
			}
			// Ends early when the game has quit or failed, since no later frame could make the
			// condition hold.
			if (i == n || device.activity.isFinishing() || device.failure != null) {
				return false;
			}
			onGl(() -> device.activity.game.dt = dt);
		}
		return false;
	}

	/** Puts a finger down (MotionEvent.ACTION_DOWN) or lifts it (ACTION_UP) at the actor's centre. */
	public void touch(Actor actor, int action) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		actor.getStage().stageToScreenCoordinates(p);
		device.touch(action, p.x, p.y);
	}

	public boolean waitVisible(SupaplexView view, boolean visible) {
		return device.runUntil(() -> player().views.isVisible(view) == visible, 10000);
	}

	/** Runs on the GL thread at the next frame and answers its result. */
	public <T> T onGl(Callable<T> call) {
		// Holds the call's value or its exception; null means no frame has run it yet, so a call
		// must answer non-null or onGl waits out its 10 s.
		AtomicReference<Object> result = new AtomicReference<>();
		Gdx.app.postRunnable(() -> {
			try {
				result.set(call.call());
			}
			catch (Exception e) {
				result.set(e);
			}
		});
		if (!device.runUntil(() -> result.get() != null, 10000)) {
			throw new AssertionError("no frame ran the call" + exited());
		}
		if (result.get() instanceof Exception) {
			// Wrapped so the test fails with the exception as the cause.
			throw new AssertionError((Exception) result.get());
		}
		@SuppressWarnings("unchecked")
		T t = (T) result.get();
		return t;
	}

	/** Signs in to Play Games through the game's GoogleGames (the device answers the sign-in screen) and waits until it is signed in. */
	public void signIn() {
		lorvario.common.gdx.api.google.GoogleGames google = bean(lorvario.common.gdx.api.google.GoogleGames.class);
		// Signing in runs on the GL thread; the test thread then runs frames so the device can
		// answer the sign-in screen.
		onGl(() -> {
			google.signIn();
			return true;
		});
		if (!device.runUntil(google::isSignedIn, 5000)) {
			throw new AssertionError("not signed in");
		}
	}

	/**
	 * The debug server's pages at these paths (with their queries), asked for all at once while
	 * frames run (each waits for a frame of its own otherwise); "POST <body>" after a path, on a
	 * line of its own, posts the body. Fails on an error answer or none.
	 */
	public String[] pages(String... paths) {
		// One thread per path, so all requests are in flight together while this thread runs
		// frames for the debug server.
		AtomicReference<Object>[] answers = new AtomicReference[paths.length];
		for (int i = 0; i < paths.length; i++) {
			AtomicReference<Object> answer = answers[i] = new AtomicReference<>();
			// Splits at the first "\nPOST ": "/log\nPOST a=1" gives path "/log" and body "a=1"; a
			// path without it stays one element.
			String[] request = paths[i].split("\nPOST ", 2);
			new Thread(() -> {
				try {
					java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:"
							+ device.activity.game.debugApi.httpServer.port + request[0]).openConnection();
					if (request.length > 1) {
						// Writing a body makes HttpURLConnection send a POST.
						c.setDoOutput(true);
						c.getOutputStream().write(request[1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
					}
					// A status of 400 or above is read from the error stream; a null stream gives
					// empty text.
					boolean ok = c.getResponseCode() < 400;
					java.io.InputStream in = ok ? c.getInputStream() : c.getErrorStream();
					String text = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
					// Errors are stored as values and thrown on the test's thread, where JUnit
					// sees them.
					answer.set(ok ? text : new AssertionError(request[0] + ": " + c.getResponseCode() + " " + text));
				}
				catch (Exception e) {
					answer.set(new AssertionError(request[0], e));
				}
			}).start();
		}
		String[] texts = new String[paths.length];
		for (int i = 0; i < paths.length; i++) {
			AtomicReference<Object> answer = answers[i];
			// Answers are awaited in order, up to 20 s each, with frames running all the while.
			if (!device.runUntil(() -> answer.get() != null, 20000)) {
				throw new AssertionError(paths[i] + ": no answer" + exited(), device.failure);
			}
			if (answer.get() instanceof AssertionError) {
				throw (AssertionError) answer.get();
			}
			texts[i] = (String) answer.get();
		}
		return texts;
	}

	public String page(String path) {
		return pages(path)[0];
	}

	/**
	 * Taps the actor's centre on its stage, down and up in one frame (quick, before the build's
	 * quit), once the game takes input: no view fading in or out for 3 frames.
	 */
	public void tapNow(Actor actor) {
		lorvario.common.gdx.api.input.InputApi input = bean(lorvario.common.gdx.api.input.InputApi.class);
		// The frame when input was last seen locked; starts at the current frame.
		long[] since = { device.frames.get() };
		if (!device.runUntil(() -> {
			if (input.inputLocks.size > 0) {
				since[0] = device.frames.get();
			}
			// Needs more than three frames since the last lock.
			return device.frames.get() > since[0] + 3;
		}, 5000)) {
			throw new AssertionError("input locked" + exited());
		}
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		actor.getStage().stageToScreenCoordinates(p);
		// Down and up are sent back to back, with no frame between them.
		device.touch(android.view.MotionEvent.ACTION_DOWN, p.x, p.y);
		device.touch(android.view.MotionEvent.ACTION_UP, p.x, p.y);
	}

	/** Opens the in-app debug dialog with the overlay's debug button and answers it once shown. */
	public com.badlogic.gdx.scenes.scene2d.ui.Dialog openDebugDialog() {
		ScreenApi screenApi = bean(ScreenApi.class);
		// a first tap now and then goes unanswered: a player taps again
		for (int tap = 1; tap <= 3 && !screenApi.getDebugView().dialog.hasParent(); tap++) {
			tapNow(screenApi.getDebugOverlayView().debugButton);
			device.runUntil(() -> screenApi.getDebugView().dialog.hasParent(), 1500);
		}
		// A last 3 s wait catches a tap answered late.
		if (!device.runUntil(() -> screenApi.getDebugView().dialog.hasParent(), 3000)) {
			throw new AssertionError("the debug dialog did not open" + exited());
		}
		return screenApi.getDebugView().dialog;
	}

	/** Taps the debug dialog's button with this text, then waits for a label starting with shows (unless null). */
	public void tapInDialog(Group dialog, String button, String shows) {
		// Waits until a label starting with the button's text sits directly in a Button.
		if (!device.runUntil(() -> labelStarting(dialog, button).getParent() instanceof com.badlogic.gdx.scenes.scene2d.ui.Button, 5000)) {
			throw new AssertionError("no button " + button);
		}
		// Taps the Button holding the label, not the label.
		tapNow(labelStarting(dialog, button).getParent());
		if (shows != null && !device.runUntil(() -> labelStarting(dialog, shows) != null, 5000)) {
			throw new AssertionError("not shown: " + shows + exited());
		}
	}

	/** The visible label under group whose text starts with this, or null. */
	public static com.badlogic.gdx.scenes.scene2d.ui.Label labelStarting(Group group, String text) {
		for (int i = 0; i < group.getChildren().size; i++) {
			Actor child = group.getChildren().get(i);
			if (child.isVisible() && child instanceof com.badlogic.gdx.scenes.scene2d.ui.Label
					&& ((com.badlogic.gdx.scenes.scene2d.ui.Label) child).getText().toString().startsWith(text)) {
				return (com.badlogic.gdx.scenes.scene2d.ui.Label) child;
			}
			com.badlogic.gdx.scenes.scene2d.ui.Label found = child.isVisible() && child instanceof Group ? labelStarting((Group) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Stops the device and ends what the game's process would take with it on a phone: its
	 * scheduled tasks (a pending quit would end the next game), its queued saves (written first),
	 * its debug server (it holds a port), the static queue of runnables posted to the ended app and
	 * the static time log.
	 */
	public void stop() {
		running.remove(this);
		device.stop();
		// Each part is null-checked because stop may come before the game made it.
		if (device.activity.game != null) {
			if (device.activity.game.systemApi != null) {
				// shutdownNow drops the scheduled tasks that have not run.
				device.activity.game.getAsyncExecutor().shutdownNow();
			}
			if (device.activity.game.preferencesApi != null) {
				// the saves queued so far are written before the next game or test begins
				device.activity.game.preferencesApi.asyncExecutor.shutdown();
				try {
					// Waits up to 5 s for the queued saves; an interrupt is kept on the thread.
					device.activity.game.preferencesApi.asyncExecutor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			if (device.activity.game.debugApi != null) {
				device.activity.game.debugApi.stopHttpServer();
			}
		}
		try {
			Field runnables = GdxHelper.class.getDeclaredField("runnables");
			runnables.setAccessible(true);
			((Array<?>) runnables.get(null)).clear();
			// the time log keeps every event of the process: a new process starts a new one
			Field timeLog = lorvario.common.api.time.model.TimeLog.class.getDeclaredField("instance");
			timeLog.setAccessible(true);
			// The next game starts with a new time log.
			timeLog.set(null, null);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs a game test on a device wiped as by a new install (preferences and files: the sandbox's
	 * data directory outlives a test, and a previous test's saves would make this one a later
	 * start), and again when it failed, three runs in all; the games a run started are stopped
	 * when it ends. The signature check quits the game at a
	 * random moment 3 to 12 s after its start, and a slow or busy machine may spend those seconds
	 * before the test's last step; a job that is broken fails every run.
	 */
	public static class Rerun implements org.junit.rules.TestRule {

		@Override
		public org.junit.runners.model.Statement apply(org.junit.runners.model.Statement base, org.junit.runner.Description description) {
			return new org.junit.runners.model.Statement() {
				@Override
				public void evaluate() throws Throwable {
					// Up to three runs; the first run that passes returns.
					for (int run = 1;; run++) {
						// Wiped before every run, the first included.
						wipe();
						try {
							base.evaluate();
							return;
						}
						catch (Throwable e) {
							if (run == 3) {
								// The third failure reaches JUnit as it is.
								throw e;
							}
							// The first stack frame in the test's own class shows where the run
							// failed.
							StackTraceElement at = java.util.Arrays.stream(e.getStackTrace())
									.filter(frame -> frame.getClassName().startsWith(description.getClassName())).findFirst().orElse(null);
							System.err.println(description + ": run " + run + " failed at " + at + ", run again: " + e);
						}
						finally {
							// the games of a run end with it, as with its process
							for (GameDriver game : running) {
								// The copy-on-write list lets stop remove this driver while the
								// loop iterates a snapshot.
								game.stop();
							}
						}
					}
				}
			};
		}

		static void wipe() {
			android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
			// list answers null when the directory is missing; that is taken as no files.
			String[] prefs = new java.io.File(context.getApplicationInfo().dataDir, "shared_prefs").list();
			for (String name : prefs == null ? new String[0] : prefs) {
				// deleteSharedPreferences takes the name without ".xml": "settings.xml" gives
				// "settings".
				context.deleteSharedPreferences(name.replaceAll("\\.xml$", ""));
			}
			delete(context.getFilesDir());
		}

		static void delete(java.io.File dir) {
			java.io.File[] files = dir.listFiles();
			// listFiles answers null for a plain file, so the recursion ends there; each directory
			// is emptied before it is deleted, and the files directory itself remains.
			for (java.io.File file : files == null ? new java.io.File[0] : files) {
				delete(file);
				file.delete();
			}
		}
	}
}
