package lorvario.sp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import lorvario.common.api.preferences.PreferencesApi;
import lorvario.common.gdx.GdxGameConfigurator;
import lorvario.common.gdx.api.screen.DialogManager;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.sp2.level.Level;
import lorvario.sp2.level.LevelState;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.ui.components.MainView;
import lorvario.sp2.ui.components.common.TermsAndPolicyView;
import lorvario.supaplex.android.SupaplexActivity;

/**
 * The main screen through the start: the terms dialog on first start, the menu bar and the level
 * grid of the first set. Taps are in view pixels, y down, on the 800x480 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	Device<SupaplexActivity> device;

	/**
	 * Ends the game as its process would end (GdxActivity.onDestroy exits the process): frames
	 * stop, its timers (such as the signature check's quit) are cancelled and the gdx tasks it left
	 * queued in GdxHelper's static queue are dropped, so a later start in this JVM begins as in a
	 * new process.
	 */
	@After
	public void endProcess() throws Exception {
		device.stop();
		device.activity.game.getAsyncExecutor().shutdownNow();
		Field queue = GdxHelper.class.getDeclaredField("runnables");
		queue.setAccessible(true);
		((Array<?>) queue.get(null)).clear();
	}

	Sp2GameConfigurator configurator() {
		return (Sp2GameConfigurator) device.activity.context.getBean(GdxGameConfigurator.class);
	}

	/** Starts the game and runs until the main view is on the stage with the current level. */
	Player start() {
		device = Device.start(SupaplexActivity.class);
		assertTrue(device.runUntil(() -> configurator().view.getView().getStage() != null
				&& configurator().player.levelManager.currentLevel.get() != null, 60000));
		return configurator().player;
	}

	boolean termsShown() {
		return device.activity.context.getBean(DialogManager.class).hasDialog(true, true, true, TermsAndPolicyView.class);
	}

	/** Taps Accept and runs until the dialog has faded out. */
	void acceptTerms() {
		assertTrue(device.runUntil(this::termsShown, 15000));
		device.frames(20);
		device.tap(525, 350);
		assertTrue(device.runUntil(() -> !termsShown(), 15000));
	}

	@Test
	public void termsShowOnFirstStartOnlyUntilAccepted() throws Exception {
		Player player = start();
		assertTrue(player.views.isVisible(SupaplexView.termsAndPolicy));
		acceptTerms();
		assertTrue(player.preferences.termsAndPolicyAccepted.getBoolean());
		// the save runs on the preferences' executor: wait until it is done
		device.activity.context.getBean(PreferencesApi.class).asyncExecutor.submit(() -> null).get();
		endProcess();

		player = start();
		device.frames(20);
		assertFalse(player.views.isVisible(SupaplexView.termsAndPolicy));
		assertFalse(termsShown());
	}

	@Test
	public void menuAndLevelGridOfTheFirstSetAreShownAndTappable() {
		Player player = start();
		assertTrue(player.views.isVisible(SupaplexView.menu));
		assertTrue(player.views.isVisible(SupaplexView.levels));
		assertEquals(player.levelManager.sets.get(0), player.levelManager.currentSet.get());
		for (Level level : player.levelManager.levels) {
			assertEquals(level.index == 0 ? LevelState.CURRENT : LevelState.LOCKED, level.state.get());
		}
		MainView view = configurator().view;
		Level first = player.levelManager.levels.get(0);
		assertEquals(first.id, view.levels.pages.adapter.clients.getByKey(first).title.getText().toString());
		acceptTerms();

		device.tap(80, 30); // logo: the context menu pops up under it
		assertTrue(device.runUntil(() -> view.menu.contextMenu.popupAdapter.shown.getBoolean(), 10000));
		device.tap(720, 30); // settings: the popup closes and the settings open
		assertTrue(device.runUntil(() -> player.views.isVisible(SupaplexView.settings), 10000));
		assertFalse(view.menu.contextMenu.popupAdapter.shown.getBoolean());
	}
}
