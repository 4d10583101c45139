/*
 * End-to-end tests of level sets and skips on a game started through GameDriver. start() clears
 * the toast list, speeds up time, accepts the terms inside game.onGl and records every toastShow
 * payload, so a test can assert which toasts an action produced. For imports, levelFile() writes a
 * temporary file and importFile() passes its path to the device's picker through the start.pick
 * system property. importFile() then taps import and waits until the working view is gone and
 * either a toast or the name-conflict view has appeared. State changes not made by taps run inside
 * game.onGl.
 */
package lorvario.sp2.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvario.sp2.GameDriver;
import lorvario.sp2.player.PlayerEvent;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.ui.components.inapps.ExtraSkipsView;
import lorvario.sp2.ui.components.level.LevelSetRemoveConfirmView;
import lorvario.sp2.ui.components.level.LevelSetsView;
import lorvario.sp2.ui.components.level.LevelSkipView;
import lorvario.sp2.ui.components.level.LevelsView;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.PayloadEvent;

/**
 * Level sets and skips through the start: pick a set (kept over a restart), import one from a file
 * the content picker hands back, remove it, the help, skip a level. Each game does its work within
 * the seconds the signature check leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelSetsTest {

	@Rule
	public GameDriver.Rerun rerun = new GameDriver.Rerun();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	GameDriver game;

	/**
	 * A CopyOnWriteArrayList, so the listener can add entries while the test reads the list and
	 * compares it.
	 */
	final List<String> toasts = new CopyOnWriteArrayList<>();

	LevelManager levels() {
		return game.player().levelManager;
	}

	/** Starts the game, accepts the terms (the game's accept) and records the toasts. */
	void start() {
		toasts.clear(); // a test's run again keeps this instance
		game = GameDriver.startLoaded();
		game.timeFaster(4); // dialogs fade in and out 4 times faster: the test keeps its seconds
		game.onGl(() -> {
			game.player().termsAndPolicyAccept();
			return true;
		});
		// Only toastShow events are kept; the payload is the toast text, which the tests compare
		// against Success and Error.
		game.player().events.addListener(new Callable.CP<PayloadEvent>() {
			@Override
			public void call(PayloadEvent e) {
				if (e.getType() == PlayerEvent.toastShow) {
					toasts.add((String) e.getPayload());
				}
			}
		});
	}

	/** Starts the game and opens the level sets from the current-set button. */
	void openSets() {
		start();
		game.tapShown(game.view(LevelsView.class).levelButton.button);
		assertTrue(game.waitVisible(SupaplexView.levelSets, true));
	}

	static String sizeText(LevelSetsView view, LevelSet set) {
		return view.sets.getView(set).size.getText().toString();
	}

	/** Levels of 1536 bytes: Murphy, an exit and the name; n whole records, then extra bytes. */
	File levelFile(String fileName, int n, int extra, String... names) throws Exception {
		byte[] data = new byte[n * LevelApi.LEVEL_LENGTH + extra];
		for (int i = 0; i < n; i++) {
			int at = i * LevelApi.LEVEL_LENGTH;
			data[at + 61] = 3;
			data[at + 63] = 7;
			String name = i < names.length ? names[i] : "";
			// Pads the name with dashes to 23 characters; records past the given names get an
			// all-dash name, and a name over 23 characters would make substring throw.
			name += "-----------------------".substring(name.length());
			// US-ASCII gives one byte per character, so exactly 23 bytes land at offset 1446.
			System.arraycopy(name.getBytes("US-ASCII"), 0, data, at + 1446, 23);
		}
		File f = dir.newFile(fileName);
		Files.write(f.toPath(), data);
		return f;
	}

	/** Taps import in the sets view and picks the file in the device's document picker; waits until the import ended. */
	void importFile(File picked) {
		// The picker reads its path from this system property; the finally block clears it, so a
		// later pick in the same JVM does not reuse this file.
		System.setProperty("start.pick", picked.getPath());
		try {
			int before = toasts.size();
			// Counts the device's started entries before the tap; the tap counts as answered only
			// once a new one, the picker, has started.
			int pickers = game.device.started.size();
			assertTrue(game.tapAnswered(game.view(LevelSetsView.class).importLevel, () -> game.device.started.size() > pickers));
			// An import ends either with a toast or, for a duplicate name, with the conflict view
			// and no toast; waiting for the working view to close covers both.
			assertTrue(game.device.runUntil(() -> !game.player().views.isVisible(SupaplexView.working)
					&& (toasts.size() > before || game.player().views.isVisible(SupaplexView.levelSetNameConflict)), 5000));
		}
		finally {
			System.clearProperty("start.pick");
		}
	}

	@Test
	public void pickedSetShowsItsGridAndProgressAndStaysPickedAfterARestart() throws Exception {
		openSets();
		game.onGl(() -> {
			// Skipping set 0's first level inside onGl makes its size text "2 / 10", while the
			// untouched second set shows only its count, 3.
			levels().skipCurrentLevel();
			return true;
		});
		LevelSetsView list = game.view(LevelSetsView.class);
		assertTrue(game.device.runUntil(() -> "2 / 10".equals(sizeText(list, levels().sets.get(0))), 2000));
		assertEquals("3", sizeText(list, levels().sets.get(1)));

		game.tapText("Second wave");
		assertTrue(game.waitVisible(SupaplexView.levelSets, false));
		// Tapping a set's name closes the list and makes that set current; its grid fills with its
		// 3 levels.
		assertEquals(levels().sets.get(1), levels().currentSet.get());
		LevelsView grid = game.view(LevelsView.class);
		assertTrue(game.device.runUntil(() -> grid.pages.adapter.clients.size() == 3, 2000));
		assertEquals("CRUSHER", grid.pages.adapter.clients.getByKey(levels().levels.get(1)).title.getText().toString());
		assertEquals("Second wave", grid.levelButton.title.getText().toString());
		assertEquals(LevelState.CURRENT, levels().levels.get(0).state.get());
		// After the restart set 01 is still current and its levels load in their file order.
		game = game.restart();
		assertTrue(game.device.runUntil(() -> levels().currentSet.get() != null, 3000));
		assertEquals("01", levels().currentSet.get().getId());
		assertEquals(Arrays.asList("CHAIN REACTION", "CRUSHER", "HARDWARE MAZE"), Arrays.asList(
				levels().levels.get(0).id, levels().levels.get(1).id, levels().levels.get(2).id));
		// Set 0 keeps its own saved index, 1 from the skip, even though set 1 was current when the
		// game restarted.
		assertEquals("each set keeps its own progress", 1, levels().sets.get(0).currentLevel.getInt());
		game.onGl(() -> {
			levels().selectSet(levels().sets.get(0));
			return true;
		});
		// Selecting set 0 again restores its states: the first level SKIPPED, the second CURRENT.
		assertEquals(LevelState.SKIPPED, levels().levels.get(0).state.get());
		assertEquals(LevelState.CURRENT, levels().levels.get(1).state.get());
	}

	@Test
	public void aSetWhoseLevelsAreAllCompletedShowsThemCompletedAfterARestart() throws Exception {
		start();
		game.onGl(() -> {
			levels().selectSet(levels().sets.get(1));
			for (int i = 0; i < 3; i++) {
				// Records a completing time for each of the three levels; with none left,
				// currentLevel becomes -1.
				levels().addLevelTime(i, 1f, true, false);
			}
			return true;
		});
		assertEquals(-1, levels().currentSet.get().currentLevel.getInt());
		game = game.restart();
		assertEquals("01", levels().currentSet.get().getId());
		for (int i = 0; i < 3; i++) {
			assertEquals(LevelState.COMPLETED, levels().levels.get(i).state.get());
		}
	}

	@Test
	public void importedSetIsSelectedAndPlayable() throws Exception {
		File f = levelFile("Mine.sp", 2, 0, "MY FIRST", "MY SECOND");
		openSets();
		importFile(f);
		assertEquals(Arrays.asList("Success"), toasts);
		LevelSet mine = levels().currentSet.get();
		// The id is import. plus the file name without its extension, and the set's name is that
		// same base name.
		assertEquals("import.Mine", mine.getId());
		assertEquals("Mine", mine.info.name);
		assertEquals("MY SECOND", levels().levels.get(1).id);
		// A successful import selects the new set and closes the set list.
		assertFalse(game.player().views.isVisible(SupaplexView.levelSets));

		game.tapText("MY FIRST");
		assertTrue(game.waitVisible(SupaplexView.worldHud, true));
		// Tapping a level's title starts that level in the world.
		assertEquals(levels().levels.get(0), game.player().world.levelInfo.get().level);
	}

	@Test
	public void secondImportOfANameShowsTheConflict() throws Exception {
		File f = levelFile("Twice.sp", 1, 0, "TWICE");
		openSets();
		importFile(f);
		// The list closed after the first import, so it is opened again before importing the same
		// file a second time.
		game.tapShown(game.view(LevelsView.class).levelButton.button);
		importFile(f);
		assertTrue(game.player().views.isVisible(SupaplexView.levelSetNameConflict));
		game.tapShown("ok");
		assertTrue(game.waitVisible(SupaplexView.levelSetNameConflict, false));
		// The second import adds no toast and no set: the 2 built-in sets plus the first import.
		assertEquals(Arrays.asList("Success"), toasts);
		assertEquals(3, levels().sets.size());
	}

	@Test
	public void fileOverTheLimitOrOfPartRecordsGivesTheErrorToast() throws Exception {
		File big = levelFile("Big.sp", 683, 0); // whole records, 1 049 088 bytes
		// One whole record plus 100 bytes, which is not a multiple of the record length.
		File half = levelFile("Half.sp", 1, 100, "HALF");
		openSets();
		importFile(big);
		importFile(half);
		assertEquals(Arrays.asList("Error", "Error"), toasts);
		assertEquals(2, levels().sets.size());
		// Both failures leave only the two built-in sets, with set 00 current.
		assertEquals("00", levels().currentSet.get().getId());
	}

	@Test
	public void removedSetGoesAndSetZeroIsSelected() throws Exception {
		File f = levelFile("Gone.sp", 1, 0, "GONE");
		openSets();
		importFile(f);
		LevelSet gone = levels().currentSet.get();
		game.tapShown(game.view(LevelsView.class).levelButton.button);
		assertTrue(game.waitVisible(SupaplexView.levelSets, true));
		game.tapShown(game.view(LevelSetsView.class).sets.getView(gone).removeButton);
		assertTrue(game.waitVisible(SupaplexView.levelSetRemoveConfirm, true));
		LevelSetRemoveConfirmView confirm = game.view(LevelSetRemoveConfirmView.class);
		assertEquals("Gone", confirm.title.getText().toString());
		game.tapShown(confirm.ok);
		assertTrue(game.waitVisible(SupaplexView.levelSetRemoveConfirm, false));
		// Removal drops the set and its stored levels, and falls back to set 0, whose first level
		// is WARM UP.
		assertNull(levels().sets.findByKey("import.Gone"));
		assertNull("its levels are deleted", levels().localDS.get(LevelSetData.class, "import.Gone"));
		assertEquals(levels().sets.get(0), levels().currentSet.get());
		assertEquals("WARM UP", levels().levels.get(0).id);
	}

	@Test
	public void helpOpensAndCloses() {
		openSets();
		game.tapShown("helpButton");
		assertTrue(game.waitVisible(SupaplexView.levelManagerHelp, true));
		game.tapShown("ok");
		assertTrue(game.waitVisible(SupaplexView.levelManagerHelp, false));
		assertTrue(game.player().views.isVisible(SupaplexView.levelSets));
	}

	@Test
	public void skipMarksTheLevelSkippedWhileSkipsLastThenOffersMore() {
		start();
		Level first = levels().levels.get(0);
		game.tapShown("skip");
		assertTrue(game.waitVisible(SupaplexView.levelSkip, true));
		assertEquals(first.id, game.view(LevelSkipView.class).title.getText().toString());
		game.tapShown(game.view(LevelSkipView.class).ok);
		assertTrue(game.waitVisible(SupaplexView.levelSkip, false));
		assertEquals(LevelState.SKIPPED, first.state.get());
		assertEquals(levels().levels.get(1), levels().currentLevel.get());
		assertEquals(LevelState.CURRENT, levels().levels.get(1).state.get());
		// Two skips remain after this one.
		assertEquals(2, levels().skips.getInt());

		game.onGl(() -> {
			levels().skipCurrentLevel();
			// Two more skips inside onGl use up the rest, so the next tap on skip opens the
			// extra-skips offer instead of the skip dialog.
			levels().skipCurrentLevel();
			return true;
		});
		game.tapShown("skip");
		assertTrue(game.waitVisible(SupaplexView.extraSkips, true));
		ExtraSkipsView extra = game.view(ExtraSkipsView.class);
		assertTrue("a button per product, once the store answers", game.device.runUntil(() -> extra.purchaseButton2.price.isVisible(), 3000));
		assertEquals("3 skips", extra.purchaseButton1.title.getText().toString());
		// String.format uses the default locale, so the expected price has that locale's decimal
		// separator.
		assertEquals(String.format("%.2f USD", 1.99), extra.purchaseButton2.price.getText().toString());
	}
}
