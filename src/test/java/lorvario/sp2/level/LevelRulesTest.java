/*
 * Unit tests, without the game, of LevelApi's record reading and name formatting, LevelManager's
 * skip allowance and LevelSet's next-level search. records() builds level data as zero bytes with
 * a 23-byte name at offset 1446 of each record. manager() sets the skip allowance and the level
 * states, then recomputes the skip flags.
 */
package lorvario.sp2.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import lorvario.util.io.ByteCountingInputStream;

/** The rules beneath the level-set jobs: records and names of an imported file, when a skip is allowed. */
public class LevelRulesTest {

	final LevelApi api = new LevelApi();

	static byte[] records(int n, int extra) {
		byte[] data = new byte[n * LevelApi.LEVEL_LENGTH + extra];
		for (int i = 0; i < n; i++) {
			// The dashed prefix is cut to 23 bytes; for record 0 the loader reads this back as the
			// id "LEVEL 0", with the dashes stripped.
			byte[] name = ("--- LEVEL " + i + " -------------").substring(0, 23).getBytes();
			System.arraycopy(name, 0, data, i * LevelApi.LEVEL_LENGTH + 1446, 23);
		}
		return data;
	}

	void assertRejected(byte[] data, int index) {
		try {
			// Uses the two-argument form, where the index picks the record; any RuntimeException
			// counts as a refusal.
			api.loadLevelInfo(new ByteArrayInputStream(data), index);
			fail("accepted");
		} catch (RuntimeException expected) {
			// not a whole record of valid codes
		}
	}

	@Test
	public void importReadsWholeRecordsBackToBackAndRejectsTheRest() {
		ByteCountingInputStream in = new ByteCountingInputStream(new ByteArrayInputStream(records(2, 0)));
		// Repeated calls on one counting stream with index 0 and false read the records back to
		// back: pos advances exactly one LEVEL_LENGTH per call.
		assertEquals("LEVEL 0", api.loadLevelInfo(in, 0, false).id);
		assertEquals(LevelApi.LEVEL_LENGTH, in.pos);
		assertEquals("LEVEL 1", api.loadLevelInfo(in, 0, false).id);
		assertEquals(2 * LevelApi.LEVEL_LENGTH, in.pos);

		// Index 1 of a one-record file, a record one byte short, and a record with 41 at offset 5
		// are all refused.
		assertRejected(records(1, 0), 1);
		assertRejected(new byte[LevelApi.LEVEL_LENGTH - 1], 0);
		byte[] badCode = records(1, 0);
		badCode[5] = 41;
		assertRejected(badCode, 0);
	}

	@Test
	public void importedNamesAreNumberedAndReadBackStripped() {
		String line = api.createLevelName(7, "WARM UP");
		// A three-digit number and a space, then the name padded with dashes to 23 characters;
		// stripWorldName removes the number and the dashes again.
		assertEquals("007 ------- WARM UP -------", line);
		assertEquals("WARM UP", api.stripWorldName(line));
		assertEquals("X", api.stripWorldName(api.createLevelName(12, "X")));
		// A 23-character name fills the field exactly: the line is 4 longer, for the number and
		// the space, and it still strips back whole.
		assertEquals(23, api.createLevelName(1, "TWENTY-THREE CHARACTERS").length() - 4);
		assertEquals("TWENTY-THREE CHARACTERS", api.stripWorldName(api.createLevelName(1, "TWENTY-THREE CHARACTERS")));
		assertEquals("AB", api.stripWorldName("--------- AB ----------"));
		// Text without the dash padding comes back unchanged.
		assertEquals("not a record name", api.stripWorldName("not a record name"));
	}

	LevelManager manager(int maxSkips, LevelState... states) {
		LevelManager m = new LevelManager();
		m.persistent = new PersistentLevelManager();
		m.persistent.maxSkips = maxSkips;
		for (LevelState state : states) {
			Level level = new Level();
			level.state.set(state);
			m.levels.add(level);
		}
		// Recomputes skips and skipEnabled from the states just added.
		m.updateSkipEnabled();
		return m;
	}

	@Test
	public void skipsAreTheAllowanceLessSkippedLevelsAndAllowedOnlyWhileALevelIsLocked() {
		LevelManager m = manager(3, LevelState.SKIPPED, LevelState.CURRENT, LevelState.LOCKED);
		// Skips left are the allowance less the skipped levels: 3 − 1 = 2.
		assertEquals(2, m.skips.getInt());
		assertTrue(m.skipEnabled.getBoolean());

		m = manager(3, LevelState.COMPLETED, LevelState.SKIPPED, LevelState.CURRENT);
		assertEquals(2, m.skips.getInt());
		assertFalse("the last level cannot be skipped", m.skipEnabled.getBoolean());

		m = manager(1, LevelState.SKIPPED, LevelState.CURRENT, LevelState.LOCKED);
		// 1 − 1 leaves 0 skips, so skipCurrentLevel throws.
		assertEquals(0, m.skips.getInt());
		try {
			m.skipCurrentLevel();
			fail("skipped with no skips left");
		} catch (RuntimeException expected) {
			// none left
		}
	}

	@Test
	public void afterTheLastLevelTheFirstSkippedOneIsNext() {
		LevelSet set = new LevelSet();
		set.levels = lorvario.util.lang.registry.impl.RegistryImpl.create();
		for (LevelState state : new LevelState[] { LevelState.COMPLETED, LevelState.SKIPPED, LevelState.COMPLETED, LevelState.SKIPPED, LevelState.CURRENT }) {
			Level level = new Level();
			level.state.set(state);
			set.levels.add(level);
		}
		// The fifth level is the last, so there is no next one; the first level still SKIPPED, at
		// index 1, is offered instead.
		assertEquals(null, set.findNextLevel(set.levels.get(4)));
		assertEquals(set.levels.get(1), set.findFirstSkippedLevel());
	}
}
