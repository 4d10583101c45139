/*
 * Drives the menu's dialogs through GameDriver: it taps actors by name, presses Back, and checks
 * which SupaplexView is visible, the URL of each started activity and what is saved. The helpers
 * share the game field. start builds a loaded game at fourfold speed, openContextMenu also accepts
 * the terms and taps the logo, and await turns a failed wait into an error that names the view.
 * The command-code test also runs a CommandServer and points PlayerCommandAdapter at it through a
 * system property. That property must be set before the game starts, and stop clears it after the
 * test.
 */
package lorvario.sp2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameservers.CommandServer;
import lorvario.common.gdx.api.input.InputApi;
import lorvario.sp2.player.PlayerApi;
import lorvario.sp2.player.PlayerInfo;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.player.cast.CastItem;
import lorvario.sp2.player.command.PlayerCommandAdapter;

/**
 * The dialogs of the menu through the start: the logo's context menu (cast, credits, rate,
 * command code), the terms, Back and exit, toasts. Each test starts its own game and does its work
 * within the seconds the signature check leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	GameDriver game;

	CommandServer server;

	@After
	public void stop() {
		// Only the command test creates a server; clearing the property together with stopping it
		// keeps its address out of later tests in the same JVM.
		if (server != null) {
			server.stop();
			System.clearProperty(PlayerCommandAdapter.PROPERTY_URL);
		}
	}

	/** Waits until the view is shown or hidden; says so if the game exited first (the signature check). */
	void await(SupaplexView view, boolean visible) {
		if (!game.waitVisible(view, visible)) {
			// game.exited() is appended to the message, so a wait cut short by the game quitting
			// can be told from a plain timeout.
			throw new AssertionError(view + (visible ? " not shown" : " not hidden") + game.exited());
		}
	}

	PlayerInfo info() {
		return game.player().info;
	}

	/** Starts the game with its time 4 times faster, so that dialogs fade in and out before the signature check's quit. */
	void start() {
		game = GameDriver.startLoaded();
		game.timeFaster(4);
	}

	/** Starts the game, accepts the terms and opens the logo's menu. */
	void openContextMenu() {
		start();
		game.acceptTerms();
		game.tapShown("logo");
	}

	/** The URL of the last activity the game started, null if none. */
	String lastStartedUrl() {
		List<Intent> started = game.device.started;
		// device.started collects intents in start order, so the last entry is the newest;
		// getDataString gives its data URI as text.
		return started.isEmpty() ? null : started.get(started.size() - 1).getDataString();
	}

	/**
	 * Counts the actors named name in the tree under actor, actor included, depth first. A
	 * non-Group ends the loop at once. For example, a Group named icon holding two images named
	 * icon counts 3.
	 */
	int count(Actor actor, String name) {
		int n = name.equals(actor.getName()) ? 1 : 0;
		for (int i = 0; actor instanceof Group && i < ((Group) actor).getChildren().size; i++) {
			n += count(((Group) actor).getChildren().get(i), name);
		}
		return n;
	}

	@Test
	public void castListsTheObjectsAndATapShowsItsTextAndIcons() {
		openContextMenu();
		game.tapShown("cast");
		await(SupaplexView.cast, true);
		PlayerApi playerApi = game.bean(PlayerApi.class);
		// The cast has 16 items; the list on screen fills later than the dialog shows, so its 16
		// name labels are awaited separately.
		assertEquals(16, playerApi.castItems.size());
		assertTrue(game.device.runUntil(() -> count(game.actor("items.scroll"), "name") == 16, 2000));
		CastItem hardware = null;
		// Keeps the item whose info id is hardware, to compare with the selection the tap below
		// makes.
		for (CastItem item : playerApi.castItems) {
			hardware = item.info.id.equals("hardware") ? item : hardware;
		}
		game.tapText("Hardware");
		assertEquals(hardware, playerApi.castSelection.selected.get());
		assertTrue(game.device.runUntil(() -> game.label("Walls that nothing destroys.") != null, 2000));
		Group text = (Group) game.actor("textScroll");
		// One icon actor must be built for each entry of the item's showIds.
		assertEquals(hardware.info.showIds.length, count(text, "icon"));
		assertTrue(((Image) text.findActor("icon")).getDrawable() != null);

		game.tapShown("closeButton");
		await(SupaplexView.cast, false);
	}

	@Test
	public void creditsShowAndTheirLinkOpensIt() {
		openContextMenu();
		game.tapShown("credits");
		await(SupaplexView.credits, true);
		game.tapShown("yarmoshButton");
		// The credits button starts an activity whose data is the link held in PlayerInfo.
		assertEquals(info().yarmoshLink, lastStartedUrl());
		game.tapShown("closeButton");
		await(SupaplexView.credits, false);
	}

	@Test
	public void rateOpensTheStorePage() {
		openContextMenu();
		game.tapShown("rate");
		// The store page is started after the tap returns, so the test waits for any started
		// activity before comparing its URL.
		assertTrue(game.device.runUntil(() -> !game.device.started.isEmpty(), 2000));
		assertEquals(info().googlePlayAppPageUrl, lastStartedUrl());
	}

	@Test
	public void commandCodeOfItsLengthIsAskedAndTheAnswerSaved() throws Exception {
		byte[] gift = "5".getBytes(StandardCharsets.UTF_8);
		// The server maps the code 123456 to a data entry named gift that holds the bytes of "5".
		// The property is set next, before openContextMenu starts the game.
		server = new CommandServer(0).put("123456", "gift", gift).start();
		System.setProperty(PlayerCommandAdapter.PROPERTY_URL, server.url());
		openContextMenu();
		game.tapShown("command");
		await(SupaplexView.command, true);
		PlayerCommandAdapter.Code code = game.player().command.code;
		// With a length of 6, the five digits typed below leave the execute button disabled.
		assertEquals(6, info().commandIdLen);
		game.tapText("1"); // the dialog has settled: the other keys are tapped at once
		// "2345".split("") yields the four single digits, each tapped without waiting.
		for (String digit : "2345".split("")) {
			game.tap(game.label(digit));
		}
		assertEquals("12345", code.value.get());
		Button execute = (Button) game.actor("executeButton");
		assertTrue(execute.isDisabled());
		// A disabled button ignores the tap: the working view never shows and the code keeps its
		// five digits.
		game.tap(execute); // too short: nothing is sent
		game.device.frames(4);
		assertFalse(game.player().views.isVisible(SupaplexView.working));
		assertTrue(game.player().views.isVisible(SupaplexView.command));
		assertEquals("12345", code.value.get());

		// Typing 7 makes "123457"; del then removes it, so the value is back to "12345" before the
		// real last digit.
		game.tap(game.label("7"));
		game.tap(game.actor("delButton"));
		assertEquals("12345", code.value.get());
		game.tap(game.label("6"));
		assertEquals("123456", code.value.get());
		game.tap(execute);
		await(SupaplexView.command, false);
		// The command's answer ends up in the preferences data store under the key gift, byte for
		// byte what the server held.
		assertArrayEquals(gift, game.player().preferencesApi.dataStore.load(byte[].class, "gift"));
		assertTrue(game.device.runUntil(() -> game.label("Command executed") != null, 2000));
		// A successful command also empties the code field.
		assertEquals("", code.value.get());
	}

	@Test
	public void termsButtonsOpenTheirPagesAndClosingWithoutAcceptingWarnsThenExits() {
		start();
		game.tapShown("termsButton");
		assertEquals(info().termsOfUseUrl, lastStartedUrl());
		game.tapShown("policyButton");
		assertEquals(info().privacyPolicyUrl, lastStartedUrl());

		// Closing without accepting replaces the terms with the warning instead of stacking it on
		// top.
		game.tapShown("close");
		await(SupaplexView.termsAndPolicyWarning, true);
		assertFalse(game.player().views.isVisible(SupaplexView.termsAndPolicy));
		game.tapShown("cancel"); // back to the terms
		await(SupaplexView.termsAndPolicy, true);
		game.tapShown("close");
		await(SupaplexView.termsAndPolicyWarning, true);
		assertOkExits();
	}

	/** Taps ok: the screen dims and the activity finishes half a second of game time later. */
	void assertOkExits() {
		game.tapShown("ok");
		// The dim actor exists as soon as ok is tapped, before the activity finishes.
		assertTrue(game.actor("dim") != null);
		assertTrue(game.device.runUntil(() -> game.device.activity.isFinishing(), 2000));
	}

	@Test
	public void backClosesTheTopDialogWithItsDefaultButton() {
		start();
		// Back is sent only once close can be reached, so the terms dialog is on top and takes
		// input.
		game.waitReachable("close");
		game.device.key(KeyEvent.KEYCODE_BACK); // the terms' default is close
		await(SupaplexView.termsAndPolicyWarning, true);
		game.waitReachable("cancel");
		game.device.key(KeyEvent.KEYCODE_BACK); // the warning's default is back to the terms
		await(SupaplexView.termsAndPolicy, true);
		assertFalse(game.player().views.isVisible(SupaplexView.termsAndPolicyWarning));
	}

	@Test
	public void backPausesALiveLevel() {
		start();
		game.acceptTerms();

		game.tapShown("buttonL");
		await(SupaplexView.worldHud, true);
		// Back is sent only when Murphy is alive and no input lock is held, so it reaches the
		// running level and not its fade-in.
		assertTrue(game.device.runUntil(() -> game.player().world.getMurphy().isAlive() && game.bean(InputApi.class).inputLocks.size == 0, 2000));
		game.device.key(KeyEvent.KEYCODE_BACK);
		await(SupaplexView.worldPaused, true);
		// On a live level Back pauses the game and never opens the exit dialog.
		assertFalse(game.player().views.isVisible(SupaplexView.exit));
	}

	@Test
	public void backOnTheMainScreenAsksToExitAndOkEndsTheApp() {
		start();
		game.acceptTerms();
		game.waitReachable("logo");
		game.device.key(KeyEvent.KEYCODE_BACK);
		await(SupaplexView.exit, true);
		game.waitReachable("cancel");
		game.device.key(KeyEvent.KEYCODE_BACK); // cancel is the default
		// Back on the exit dialog picks cancel, so the dialog closes and the main screen stays.
		await(SupaplexView.exit, false);
		game.waitReachable("logo");
		game.device.key(KeyEvent.KEYCODE_BACK);
		await(SupaplexView.exit, true);
		assertOkExits();
	}

	@Test
	public void toastShowsThenGoes() {
		start();
		game.waitReachable("accept");
		// showToast goes through game.onGl like the other direct game calls; the lambda returns a
		// value because onGl takes one.
		game.onGl(() -> {
			game.player().showToast("Hello");
			return true;
		});
		assertTrue(game.device.runUntil(() -> game.label("Hello") != null, 2000));
		// At 20 times speed the toast's 5 s take about 0.25 s, well inside the 2000 wait.
		game.timeFaster(20); // the toast stays 5 s
		assertTrue(game.device.runUntil(() -> game.label("Hello") == null, 2000));
		// Once the label is gone, no actor named toast is left on the stage.
		assertNull(game.actor("toast"));
	}
}
