package lorvario.sp2.level;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.SerializableEntity;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.registry.impl.RegistryImpl;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MIntHolder;

/**
 * One level set with its progress. Levels are built lazily and need info and levelManager set
 * first.
 */
public class LevelSet extends AbstractEntity implements IdAware<String>, SerializableEntity<PersistentLevelSet> {
	final PersistentLevelSet persistent = new PersistentLevelSet();

	public LevelSetInfo info;

	public transient LevelManager levelManager;

	Registry<Level> levels;

	public final MIntHolder currentLevel = new MIntHolder();

	public final MFloatHolder playTime = new MFloatHolder();

	@Override
	public String getId() {
		return info.id;
	}

	public Level getLevel(int index) {
		return getLevels().get(index);
	}

	@Override
	public void reset() {
		super.reset();
		currentLevel.setInt(0);
		playTime.setFloat(0);
		levels = null;
	}

	/**
	 * The first level starts CURRENT and the others LOCKED; this runs once per instance and again
	 * after reset.
	 */
	public RegistryView<Level> getLevels() {
		if (levels == null) {
			levels = RegistryImpl.create();
			LevelApi levelApi = levelManager.levelApi;
			for (int i = 0; i < info.size; i++) {
				Level level = new Level();
				level.levelSet = this;
				level.id = levelApi.getLevelName(this.info, i, levelManager.localDS);
				level.index = i;
				level.state.set(i == 0 ? LevelState.CURRENT : LevelState.LOCKED);
				level.leaderboardId = levelApi.getLevelLeaderboardId(level);
				levels.add(level);
			}
		}
		return levels;
	}

	@Override
	public void load(PersistentLevelSet s) {
		currentLevel.setInt(s.currentLevel);
		playTime.setFloat(s.playTime);
	}

	@Override
	public PersistentLevelSet save() {
		persistent.id = info.id;
		persistent.currentLevel = currentLevel.getInt();
		persistent.playTime = playTime.getFloat();
		persistent.levelSetInfo = info.isImported() ? info : null;
		return persistent;
	}

	/**
	 * Fills the given details or a new one. The manager passes its single shared instance.
	 */
	public PersistentLevelSetDetails saveDetails(PersistentLevelSetDetails details) {
		if (details == null) {
			details = new PersistentLevelSetDetails();
		}
		details.currentLevel = currentLevel.getInt();

		details.skippedLevels.clear();

		FloatArray times = details.times;
		times.clear();

		IntArray starredLevels = details.starredLevels;
		starredLevels.clear();

		for (Level level : getLevels()) {
			if (level.state.is(LevelState.SKIPPED)) {
				details.skippedLevels.add(level.index);
			}

			float time = level.time.getFloat();
			if (time > 0) {
				// Pads with zeros so times[i] belongs to level i. Example: times only on levels 0
				// and 3 give [t0, 0, 0, t3]; trailing levels without time are left out.
				while (times.size < level.index) {
					times.add(0);
				}
				times.add(time);
			}
			if (level.starred.getBoolean()) {
				starredLevels.add(level.index);
			}
		}

		details.name = levelManager.levelApi.getPersistentLevelSetDetailsName(this);
		return details;
	}

	public PersistentLevelSetDetails saveDetails() {
		return saveDetails(null);
	}

	public void select() {
		levelManager.selectSet(this);
	}

	public CharSequence getPlayTimeText() {
		return levelManager.levelApi.getPlayTimeText(playTime);
	}

	public boolean isImported() {
		return info.isImported();
	}

	public boolean isRemovable() {
		return isImported();
	}

	public void remove(boolean confirmed) {
		levelManager.removeLevelSet(this, confirmed);
	}

	public void removeCancel() {
		levelManager.removeLevelSetCancel(this);
	}

	public int getLevelCount(LevelState state) {
		int count = 0;
		for (Level level : getLevels()) {
			if (level.state.is(state)) {
				count++;
			}
		}
		return count;
	}

	public LevelSetData getData() {
		return levelManager.levelApi.getLevelSetData(info, levelManager.localDS);
	}

	public Level findFirstSkippedLevel() {
		for (int i = 0; i < levels.size(); i++) {
			Level level = levels.get(i);
			if (level.state.is(LevelState.SKIPPED)) {
				return level;
			}
		}
		return null;
	}

	public Level findNextLevel(Level l) {
		int i = levels.indexOf(l);
		if (i != -1) {
			i++;
			// Returns null for the last level or one not in this set.
			if (i != levels.size()) {
				return levels.get(i);
			}
		}
		return null;
	}

	public boolean isAllLevelsCompleted() {
		// True for a set with no levels.
		boolean completed = true;
		for (int i = levels.size() - 1; i >= 0; i--) {
			if (!levels.get(i).state.is(LevelState.COMPLETED)) {
				completed = false;
				break;
			}
		}
		return completed;
	}

}
