/*
 * Tracks a player's progress through level sets: init builds one set per set description from the
 * level API, and binding a player loads the saved state, recreates sets from saved set info and
 * reselects the last chosen set. Selecting a set refills the shared levels registry and restores
 * each level's state, time and star from a per-set details record in the local data store.
 * Progress then flows through updateCurrentLevel and updateSkipEnabled, which derive the current
 * level, the remaining skips and whether skipping is offered. save writes set summaries to the
 * preferences, while savePersistentLevelSetDetails writes the selected set's details separately.
 */
package lorvario.sp2.level;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import lorvario.common.gdx.GdxContextGame;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.SupaplexVersion;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerInfo;
import lorvario.sp2.player.SupaplexView;
import lorvario.sp2.world.LevelInfo;
import lorvario.util.html.HtmlWriter;
import lorvario.util.io.Base64;
import lorvario.util.io.ByteCountingInputStream;
import lorvario.util.io.IOHelper;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.SerializableEntity;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryMap;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.net.http.HttpResponse;

public class LevelManager extends BindableImpl<Player> implements SerializableEntity<PersistentLevelManager> {
	@Autowired
	public GenericPayloadEventManager<LevelManagerEvent> events;

	@Autowired
	LevelApi levelApi;

	/**
	 * Assigned in init from the preferences data store; holds the per-set details records and
	 * imported level data, so it is null until init has run.
	 */
	DataStore localDS;

	@Preferences
	PersistentLevelManager persistent;

	@Info
	public PlayerInfo playerInfo;

	/**
	 * Shared by every query in this class; each use resets it and sets the state before finding or
	 * counting.
	 */
	final LevelFilter levelFilter = new LevelFilter();
	/**
	 * Keyed by set id; holds the sets built in init plus sets added by load or importLevels.
	 */
	public final RegistryMap<LevelSet, String> sets = LangHelper.registryMap();
	public final Holder<LevelSet> currentSet = LangHelper.holder();

	/**
	 * Levels of the selected set only; selectSet replaces the whole contents.
	 */
	public final Registry<Level> levels = LangHelper.registry();
	public final Holder<Level> currentLevel = LangHelper.holder();
	public final MBooleanHolder skipEnabled = LangHelper.booleanHolder(false);
	/**
	 * Recomputed by updateSkipEnabled as the saved allowance minus the SKIPPED levels of the
	 * selected set, e.g. an allowance of 3 with one skipped level gives 2.
	 */
	public final MIntHolder skips = new MIntHolder(0);

	/**
	 * Passed as the target to the set's saveDetails on every call of getPersistentLevelSetDetails,
	 * whichever set is asked for.
	 */
	final PersistentLevelSetDetails persistentLevelSetDetails = new PersistentLevelSetDetails();

	@Override
	public void init() {
		super.init();
		localDS = persistent.preferencesApi.dataStore;
		for (LevelSetInfo levelSetInfo : levelApi.levelSets) {
			LevelSet levelSet = createLevelSet(levelSetInfo);
			sets.add(levelSet);
		}

		// A freshly created preferences record starts its skip allowance at the player's
		// configured maximum.
		if (persistent.created) {
			persistent.maxSkips = playerInfo.maxSkipLevels;
			persistent.save();
		}
	}

	@Override
	protected void onBind(Player model) {
		super.onBind(model);
		// Loading ends by selecting the saved set, so levels and the current level are ready after
		// binding.
		load(persistent);

		GdxContextGame loader = GdxContextGame.instance;
		if (loader != null && loader.update) {
			// The skip migration runs only after an update from a version code at or below
			// V_3_0_8.
			if (loader.lastVersionCode <= SupaplexVersion.V_3_0_8.code) {
				updateMaxSkips();
			}
		}
	}


	/** migration - recalculates skip allowance from the sets already played */
	void updateMaxSkips() {
		// Starts at the configured maximum and keeps the largest of skipped count plus saved
		// allowance over sets with progress, e.g. configured 3, saved 3 and a set with 2 skipped
		// give max(2 + 3, 3) = 5.
		int maxSkips = playerInfo.maxSkipLevels;
		for (PersistentLevelSet e : persistent.sets) {
			if (e.currentLevel > 0) {
				maxSkips = Math.max(sets.get(e.id).getLevelCount(LevelState.SKIPPED) + persistent.maxSkips, maxSkips);
			}
		}
		persistent.maxSkips = maxSkips;
		persistent.save();
	}

	LevelSet createLevelSet(LevelSetInfo levelSetInfo) {
		LevelSet levelSet = new LevelSet();
		// Back-reference so the set can reach this manager.
		levelSet.levelManager = this;
		levelSet.info = levelSetInfo;
		return levelSet;
	}

	/**
	 * Prefers a level already CURRENT, else promotes the first LOCKED one. When neither exists the
	 * holder is cleared, and the set records -1, which selectSet reads back as
	 * all completed.
	 */
	void updateCurrentLevel(boolean save) {
		log.debugMethod("save", save);

		// Reset first because the filter is shared with other queries.
		levelFilter.reset();
		levelFilter.state = LevelState.CURRENT;
		Level currentLevel = levels.findFirst(levelFilter);

		if (currentLevel == null) {
			levelFilter.state = LevelState.LOCKED;
			currentLevel = levels.findFirst(levelFilter);
		}

		if (currentLevel != null) {
			// A LOCKED level found here is promoted, so the first locked level becomes playable
			// once none is CURRENT.
			currentLevel.state.set(LevelState.CURRENT);
			this.currentLevel.set(currentLevel);
		}
		else {
			this.currentLevel.set(null);
		}

		LevelSet currentSet = this.currentSet.get();
		if (currentSet != null) {
			Level level = this.currentLevel.get();
			currentSet.currentLevel.setInt(level == null ? -1 : level.index);
		}

		// Skip availability depends on the LOCKED count, which the promotion above may have just
		// lowered.
		updateSkipEnabled();

		// selectSet and addLevelTime pass false here and save by their own calls.
		if (save) {
			save();
			savePersistentLevelSetDetails();
		}
	}

	void savePersistentLevelSetDetails() {
		log.debugMethod();

		// Writes the selected set's details under the record's name; requires a selected set.
		PersistentLevelSetDetails data = getPersistentLevelSetDetails(currentSet.get());
		localDS.save(data, data.name);
	}

	PersistentLevelSetDetails getPersistentLevelSetDetails(LevelSet levelSet) {
		return levelSet.saveDetails(persistentLevelSetDetails);
	}

	void updateSkipEnabled() {
		log.debugMethod();

		levelFilter.reset();
		levelFilter.state = LevelState.SKIPPED;
		int skipped = levels.count(levelFilter);
		// The count can only be trusted after selectSet has restored the SKIPPED states.
		skips.setInt(persistent.maxSkips - skipped);

		levelFilter.state = LevelState.LOCKED;
		// Skipping is offered whenever a LOCKED level remains; the remaining count is checked
		// separately by skipCurrentLevel.
		boolean skipEnabled = levels.count(levelFilter) > 0;
		this.skipEnabled.setBoolean(skipEnabled);
	}

	public void selectSet(LevelSet levelSet) {
		// Choosing the set already selected only closes the level set view.
		if (currentSet.is(levelSet)) {
			model.views.hide(SupaplexView.levelSets);
			return;
		}
		log.debugMethod("levelSet", levelSet);

		levels.removeAll();
		levels.addAll(levelSet.getLevels());

		// Takes the last CURRENT level as current; a details record below may override it.
		for (Level level : levels) {
			if (level.state.is(LevelState.CURRENT)) {
				currentLevel.set(level);
			}
		}

		String persistentLevelSetDetailsName = levelApi.getPersistentLevelSetDetailsName(levelSet);
		PersistentLevelSetDetails persistentLevelSetDetails = localDS.get(
				PersistentLevelSetDetails.class, persistentLevelSetDetailsName);
		// Without a details record the level states stay as the set built them.
		if (persistentLevelSetDetails != null) {
			boolean completed = persistentLevelSetDetails.currentLevel == -1; // all levels completed
			// A saved index of 3, for example, makes the fourth level current.
			Level current = completed ? null : levels.get(persistentLevelSetDetails.currentLevel);
			currentLevel.set(current);

			if (completed) {
				for (Level level : levels) {
					level.state.set(LevelState.COMPLETED);
				}
			}
			else {
				// Skipped indices are marked first so the loop below keeps them SKIPPED while
				// completing every earlier level; e.g. current 3 with skipped {1} leaves levels 0
				// and 2 COMPLETED and 1 SKIPPED.
				for (int i = 0; i < persistentLevelSetDetails.skippedLevels.size; i++) {
					int index = persistentLevelSetDetails.skippedLevels.get(i);
					levels.get(index).state.set(LevelState.SKIPPED);
				}
				if (persistentLevelSetDetails.currentLevel > 0) {
					for (int i = 0; i < persistentLevelSetDetails.currentLevel; i++) {
						Level level = levels.get(i);
						if (!level.state.is(LevelState.SKIPPED)) {
							level.state.set(LevelState.COMPLETED);
						}
					}
				}
			}

			// Times and stars are restored even for a completed set; times go by position, stars
			// by the listed indices.
			FloatArray times = persistentLevelSetDetails.times;
			for (int i = 0; i < times.size; i++) {
				float time = times.get(i);
				levels.get(i).time.setFloat(time);
			}

			IntArray starredLevels = persistentLevelSetDetails.starredLevels;
			for (int i = 0; i < starredLevels.size; i++) {
				int index = starredLevels.get(i);
				levels.get(index).starred.setTrue();
			}
		}

		// The set must be current before the two updates below, which write its current index.
		currentSet.set(levelSet);

		updateSkipEnabled();
		// No full save here; only the chosen set id is persisted, asynchronously.
		updateCurrentLevel(false);

		persistent.levelSetId = levelSet.getId();
		persistent.saveAsync();

		events.fireEvent(LevelManagerEvent.setSelected, this);
	}

	public void skipCurrentLevel() {
		log.debugMethod();

		// Requires a remaining skip; the next LOCKED level then becomes current and both summaries
		// and details are saved.
		validate(skips.getInt() > 0);
		currentLevel.get().state.set(LevelState.SKIPPED);
		updateCurrentLevel(true);
	}

	public void addLevelTime(int levelIndex, float playTimeCurrent, boolean levelCompleted, boolean starred) {
		Level level = levels.get(levelIndex);
		// Time accumulates across plays, and the set's play time is the sum over all its levels,
		// e.g. 10 and 25.5 give 35.5.
		level.time.add(playTimeCurrent);

		final LevelSet set = currentSet.get();
		float playTime = 0;
		for (Level l : levels) {
			playTime += l.time.getFloat();
		}
		set.playTime.setFloat(playTime);

		if (levelCompleted) {
			level.state.set(LevelState.COMPLETED);
			// Completion moves the current level on before the details are written below.
			updateCurrentLevel(false);
		}

		// The star follows the latest play, so a later unstarred run clears it.
		level.starred.setBoolean(starred);
		savePersistentLevelSetDetails();

		save();
	}

	public int addSkips(int n) {
		log.debugMethod("n", n);

		// Raises both the remaining count and the saved allowance by n, keeping skips equal to
		// allowance minus skipped.
		skips.add(n);
		persistent.maxSkips += n;
		persistent.save();

		save();
		return skips.getInt();
	}

	@Override
	public void load(PersistentLevelManager entity) {
		log.debugMethod();

		// Resets sets and drops imported ones; saved entries carrying set info are recreated
		// below.
		clear();

		for (PersistentLevelSet persistentLevelSet : entity.sets) {
			LevelSetInfo levelSetInfo = persistentLevelSet.levelSetInfo;
			LevelSet levelSet;
			if (levelSetInfo != null) {
				levelSet = createLevelSet(levelSetInfo);
				sets.add(levelSet);
			}
			else {
				// Entries without set info are looked up among the sets already registered by id.
				levelSet = sets.getByKey(persistentLevelSet.id);
			}

			levelSet.load(persistentLevelSet);
		}

		// Falls back to the first set when no set id was saved.
		LevelSet levelSet = sets.get(0);
		String id = entity.levelSetId;
		if (id != null) {
			levelSet = sets.get(id);
		}
		// The loaded progress applies to the selected set too, so it is selected anew.
		currentSet.set(null);
		selectSet(levelSet);
	}

	/**
	 * Clears fresh/runtime state (not loaded from persistence)
	 */
	void clear() {
		log.debugMethod();

		for (LevelSet levelSet : sets) {
			levelSet.reset();
			if (levelSet.isImported()) {
				sets.remove(levelSet);
			}
		}
	}

	@Override
	public PersistentLevelManager save() {
		persistent.sets.clear();
		for (LevelSet levelSet : sets) {
			// Only sets with play time, progress past the first level, or that report themselves
			// removable get a saved entry.
			if (levelSet.playTime.getFloat() > 0 || levelSet.currentLevel.getInt() > 0 || levelSet.isRemovable()) {
				PersistentLevelSet persistentLevelSet = levelSet.save();
				persistent.sets.add(persistentLevelSet);
			}
		}

		persistent.save();
		return persistent;
	}

	/**
	 * Fires {@link LevelManagerEvent#play} or {@link LevelManagerEvent#levelLocked} depending on level state
	 */
	public void play(Level level) {
		events.fireEvent(level.isLocked() ? LevelManagerEvent.levelLocked : LevelManagerEvent.play, level);
	}

	public void showLeaderboard(Level level) {
		events.fireEvent(LevelManagerEvent.showLeaderboard, level);
	}

	@Override
	public void processResponse(HttpResponse r, HtmlWriter w) {
		w.h3(getSimpleName());

		// Saving first means viewing this page also writes the preferences.
		PersistentLevelManager persistentLevelManager = save();

		w.propertyTable(
				"currentLevel", currentLevel,
				"currentSet", currentSet,
				"persistent", persistent,
				"persistentDetails", persistentLevelSetDetails,
				"skips", skips,
				"plm", persistentLevelManager);

		w.h3("sets");
		w.tableHeader("#", "id", "currentLevel", "playTime", "skipped");
		for (LevelSet levelSet : sets) {
			w.tr()
					.tdRowNum()
					.td(levelSet.info.id)
					.td(levelSet.currentLevel)
					.td(levelSet.playTime)
					.td(levelSet.getLevelCount(LevelState.SKIPPED))
					.endTr();
		}
		w.endTable();

		w.h2("Persistence");
		w.h3("sets");
		w.tableHeader("#", "id", "currentLevel", "playTime");
		for (PersistentLevelSet persistentLevelSet : persistentLevelManager.sets) {
			w.tr()
					.tdRowNum()
					.td(persistentLevelSet.id)
					.td(persistentLevelSet.currentLevel)
					.td(persistentLevelSet.playTime)
					.endTr();
		}
		w.endTable();

		w.h3("details");
		w.tableHeader("#", "name", "currentLevel", "skippedLevels", "times");
		for (PersistentLevelSet persistentLevelSet : persistentLevelManager.sets) {
			// Each row fills the shared details record for that set before it is read.
			PersistentLevelSetDetails details = getPersistentLevelSetDetails(sets.get(persistentLevelSet.id));
			w.tr()
					.tdRowNum()
					.td(details.name)
					.td(details.currentLevel)
					.td(details.skippedLevels)
					.td(details.times)
					.endTr();
		}
		w.endTable();
	}

	public void showLevelSets() {
		events.fireEvent(LevelManagerEvent.showLevelSets, this);
	}

	public boolean importLevels(String name, InputStream data, Long size) {
		log.debugMethod("name", name);

		String id = LevelSetInfo.PREFIX_IMPORT + name;
		LevelSet conflict = sets.findByKey(id);
		// A set with the same import id already exists: the conflict view is shown and nothing is
		// imported.
		if (conflict != null) {
			model.views.show(SupaplexView.levelSetNameConflict);
			return false;
		}

		if (size != null) {
			// A declared size above 1048576 fails before any reading; a null size skips the check.
			if (size > 1048576L) {
				throwRuntime("File too big");
			}
		}

		byte[] byteData = IOHelper.readAsBytes(data);
		IOHelper.safeClose(data);

		ByteCountingInputStream is = new ByteCountingInputStream(new ByteArrayInputStream(byteData));
		Array<LevelInfo> levelInfos = LangHelper.array();

		StringBuilder levelNames = new StringBuilder();
		int byteDataLength = byteData.length;
		// Reads level records back to back until the counting stream has consumed every byte;
		// indices are 0-based, the names passed to createLevelName 1-based.
		while (is.pos < byteDataLength) {
			LevelInfo levelInfo = levelApi.loadLevelInfo(is, 0, false);
			levelInfo.index = levelInfos.size;
			levelInfos.add(levelInfo);
			levelNames.append(levelApi.createLevelName(levelInfo.index + 1, levelInfo.id));
			levelNames.append(StringHelper.EOL);
		}

		IOHelper.safeClose(is);

		int size1 = levelInfos.size;

		LevelSetInfo levelSetInfo = new LevelSetInfo();
		levelSetInfo.id = id;
		levelSetInfo.name = name;
		levelSetInfo.size = size1;

		LevelSet levelSet = createLevelSet(levelSetInfo);
		sets.add(levelSet);

		// The raw bytes are zipped, Base64-encoded and saved under the set id together with the
		// level names, one per line.
		byte[] compressedData = IOHelper.zipBytes(byteData);

		LevelSetData levelSetData = new LevelSetData();
		String encodedData = Base64.instance.encode(compressedData);
		levelSetData.data = encodedData;
		levelSetData.levelNames = levelNames.toString();

		localDS.save(levelSetData, levelSetInfo.id);

		// Selecting before save makes the new set's id the stored current set.
		selectSet(levelSet);
		save();
		return true;
	}

	public void onLevelSetNameConflictOk() {
		model.views.hide(SupaplexView.levelSetNameConflict);
	}

	public void removeLevelSet(LevelSet levelSet, boolean ok) {
		if (!ok) {
			model.views.show(SupaplexView.levelSetRemoveConfirm, levelSet);
			return;
		}

		// Moves the selection to the first set before the removed one leaves the registry.
		if (currentSet.is(levelSet)) {
			selectSet(sets.get(0));
		}

		sets.remove(levelSet);
		save();

		// Clears the removed set's details record, then deletes its stored level data keyed by the
		// set id.
		PersistentLevelSetDetails data = getPersistentLevelSetDetails(levelSet);
		data.reset();
		localDS.save(data, data.name);

		LevelSetInfo levelSetInfo = levelSet.info;
		localDS.delete(levelSetInfo.id);

		model.views.hide(SupaplexView.levelSetRemoveConfirm);
	}

	public void removeLevelSetCancel(LevelSet levelSet) {
		model.views.hide(SupaplexView.levelSetRemoveConfirm);
	}
}
