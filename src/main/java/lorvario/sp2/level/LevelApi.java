/*
 * Reads level sets stored as fixed 1536-byte records, either from bundled internal files or, for
 * imported sets, from Base64 text and name text kept in a DataStore. getLevelFileStream picks the
 * source, and loadLevelInfo(Level) serves parsed LevelInfo objects from a 16-entry cache keyed by
 * set id and index. On a cache miss the stream overload parses one record: it skips to index*1536,
 * validates and remaps tile bytes, flips rows, then reads gravity, name, infotron count and
 * gravity switches. It also formats play times, level numbers and padded names, and lazily loads
 * leaderboard ids from a properties file. init must run first, because it sets localDS.
 */
package lorvario.sp2.level;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.info.model.InfoSet;
import lorvario.common.api.preferences.PreferencesApi;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.SupaplexDebugSettings;
import lorvario.sp2.world.LevelInfo;
import lorvario.util.io.Base64;
import lorvario.util.io.IOHelper;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.io.file.FileHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.MFloatHolder;

public class LevelApi extends AbstractGdxApi {

	public static final String PREFIX_SET = "set.";
	public static final String PREFIX_SET_IMPORTED = "set.import.";

	public static final int LEVEL_WIDTH = 60;
	public static final int LEVEL_HEIGHT = 24;
	public static final int LEVEL_NAME_LEN = 23;
	/**
	 * 60*24 = 1440 tile bytes at the start of each record; the header fields read after the grid
	 * use the rest of the 1536 bytes.
	 */
	public static final int LEVEL_DATA_LENGTH = LEVEL_WIDTH * LEVEL_HEIGHT;
	public static final int LEVEL_LENGTH = 1536;

	public static final int MAX_OBJ_INDEX = 40;

	/**
	 * Bytes are signed, so stored values 128..255 are negative here and fail the check just like
	 * values above 40.
	 */
	public static void validateObjIndex(byte i) {
		LangHelper.validate(i >= 0 && i <= MAX_OBJ_INDEX, "invalid index: %d", i);
	}

	@Info("levelSets")
	public InfoSet<LevelSetInfo> levelSets;

	@Autowired
	public InfoApi infoApi;

	@Autowired
	public PreferencesApi preferencesApi;

	public DataStore localDS;

	@Preferences
	public SupaplexDebugSettings debugSettings;

	/**
	 * Parallel to worldInfoCacheSetIds: slot i of that array holds the set id of slot i here, so
	 * both are always added and removed together.
	 */
	final Array<LevelInfo> worldInfoCache = new Array<LevelInfo>();
	final Array<String> worldInfoCacheSetIds = new Array<String>();

	@Override
	public void init() {
		super.init();

		localDS = preferencesApi.dataStore;
	}

	@Deprecated
	public LevelSet createLevelSet(LevelSetInfo info) {
		LevelSet bean = context.getBean(LevelSet.class);
		bean.info = info;
		return bean;
	}

	@Deprecated
	public LevelSet createLevelSet(String id) {
		return createLevelSet(levelSets.getById(id));
	}

	/**
	 * Names are loaded once per LevelSetInfo and cached on info.levelNames; index must be below
	 * info.size.
	 */
	public String getLevelName(LevelSetInfo info, int index, DataStore ds) {

		if (info.levelNames == null) {
			info.levelNames = new String[info.size];
			loadLevelNames(info, ds).toArray(info.levelNames);
		}

		return info.levelNames[index];
	}

	/**
	 * Only the first info.size lines are kept, each cleaned by stripWorldName, so the names source
	 * must have at least that many lines.
	 */
	List<String> loadLevelNames(LevelSetInfo info, DataStore ds) {
		InputStream in = getLevelFileStream(info, LevelDataType.names, ds);
		List<String> result = null;
		try {
			result = IOHelper.readLines(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			handle(e);
		} finally {
			IOHelper.safeClose(in);
		}
		for (int i = 0; i < info.size; i++) {
			result.set(i, stripWorldName(result.get(i)));
		}

		return result.subList(0, info.size);
	}

	InputStream getLevelFileStream(LevelSetInfo info, LevelDataType type, DataStore ds) {
		return info.isImported() ? getImportedLevelStream(info, type, ds) : getLevelSetFile(info, type).read();
	}

	/**
	 * The id is copied from info onto the stored object so callers get data tagged with its set
	 * id.
	 */
	public LevelSetData getLevelSetData(LevelSetInfo info, DataStore ds) {
		LevelSetData levelSetData = ds.get(LevelSetData.class, info.id);
		levelSetData.id = info.id;
		return levelSetData;
	}

	InputStream getImportedLevelStream(LevelSetInfo info, LevelDataType type, DataStore ds) {
		LevelSetData levelSetData = getLevelSetData(info, ds);
		InputStream result = null;
		switch (type) {
		case data:
			// The stored data field is Base64 text; the decoded bytes are wrapped by IOHelper.gzip
			// before being parsed as level records.
			byte[] dataGzip = Base64.instance.decode(levelSetData.data);
			result = IOHelper.gzip(new ByteArrayInputStream(dataGzip));
			break;
		case names:
			byte[] namesBytes = StringHelper.getBytesUtf8(levelSetData.levelNames);
			result = new ByteArrayInputStream(namesBytes);
			break;
		}

		return result;
	}

	public LevelSetInfo getLevelSetInfo(String levelSetId) {
		return levelSets.getById(levelSetId);
	}

	/**
	 * The name is the type prefix plus the set id, e.g. data with id "01" gives levels/LEVELS.D01;
	 * with debugSettings.useGameLevels on, data requests ignore the id and use the fixed path.
	 */
	public FileHandle getLevelSetFile(String levelSetId, LevelDataType type) {
		Files files = GdxHelper.getFiles();
		String name = type.filePrefix + levelSetId;
		return type == LevelDataType.data && debugSettings.useGameLevels ? //
		files.internal(".").child("/apps/supaplex/LEVELS.DAT") : //
				files.internal("levels/" + name);
	}

	public FileHandle getLevelSetFile(LevelSetInfo info, LevelDataType type) {
		// Only bundled sets map to files; imported sets must go through getImportedLevelStream.
		validate(!info.isImported());
		return getLevelSetFile(info.id, type);
	}

	public LevelSet createDefaultLevelSet() {
		// Uses the first configured set, so levelSets must not be empty.
		return createLevelSet(levelSets.getList().get(0));
	}

	public LevelInfo loadLevelInfo(String levelSetId, int index) {
		// Always reads the bundled file, never imported data, and the stream is closed after
		// parsing.
		return loadLevelInfo(getLevelSetFile(levelSetId, LevelDataType.data).read(), index);
	}
	public LevelInfo loadLevelInfo(Level level) {

		LevelSet levelSet = level.levelSet;
		InputStream in = null;

		// A hit needs both the same index and the same set id, because different sets reuse the
		// same indices.
		for (int i = 0; i < worldInfoCache.size; i++) {
			LevelInfo worldInfo = worldInfoCache.get(i);
			if (worldInfo.index == level.index && LangHelper.equals(worldInfoCacheSetIds.get(i), levelSet.getId())) {
				return worldInfo;
			}
		}

		in = getLevelFileStream(levelSet.info, LevelDataType.data, localDS);

		LevelInfo result = loadLevelInfo(new BufferedInputStream(in), level.index);
		result.level = level;

		// FIFO eviction: the oldest entries at slot 0 go first until there is room for one more,
		// so the cache never exceeds WORLD_INFO_CACHE_SIZE.
		while (worldInfoCache.size >= WORLD_INFO_CACHE_SIZE) {
			worldInfoCache.removeIndex(0);
			worldInfoCacheSetIds.removeIndex(0);
		}
		worldInfoCache.add(result);
		worldInfoCacheSetIds.add(levelSet.getId());

		return result;
	}

	public LevelInfo loadLevelInfo(File file, int index) {
		return loadLevelInfo(FileHelper.input(file), index);
	}

	public LevelInfo loadLevelInfo(InputStream in, int index, boolean doClose) {

		LevelInfo result = new LevelInfo();
		result.width = LEVEL_WIDTH;
		result.height = LEVEL_HEIGHT;
		result.index = index;
		InputStream source = in;
		try {
			// Example: index 2 skips 3072 bytes to reach the third record.
			int fileIndex = index * LEVEL_LENGTH;
			in.skip(fileIndex);
			byte[] data = new byte[LEVEL_LENGTH];
			int read = in.read(data);
			// A short read, e.g. an index past the last record, fails here; any exception goes to
			// handle(e), and if that returns, the result has only width, height and index set.
			validate(read == LEVEL_LENGTH);

			in = new ByteArrayInputStream(data);

			data = new byte[LEVEL_DATA_LENGTH];

			in.read(data);

			// Every byte is checked before any is changed, so a bad record is rejected without a
			// partly remapped grid.
			for (int i = 0; i < data.length; i++) {
				validateObjIndex(data[i]);
			}

			// Remap: stored 1 becomes 0, stored 0 becomes -1, and 40 stays 40.
			for (int i = 0; i < data.length; i++) {
				byte b = data[i];
				if (b != MAX_OBJ_INDEX) {
					b--;
				}

				data[i] = b;
			}

			// flip rows vertically

			byte[] objs = result.objs = new byte[data.length];

			// Example: the first stored row (i=0) lands at 1440-0-60 = 1380, the last row of objs;
			// the row at i=1380 lands at 0.
			for (int i = 0; i < data.length; i += LEVEL_WIDTH) {
				System.arraycopy(//
						data, i, //
						objs, LEVEL_DATA_LENGTH - i - LEVEL_WIDTH, //
						LEVEL_WIDTH);
			}

			// Record layout after the grid: 4 skipped bytes, gravity flag at 1444, one skipped
			// byte, name at 1446..1468, one skipped byte, infotron count at 1470, switch count at
			// 1471, then the switch entries from 1472.
			in.skip(4);

			result.gravity = 1 == in.read();

			in.skip(1);
			
			byte[] nameData = new byte[LEVEL_NAME_LEN];
			in.read(nameData);

			// The name bytes are decoded with the platform default charset, then trimmed of
			// padding.
			result.id = stripWorldName(new String(nameData));

			in.read();

			result.infotronCount = in.read();

			int switchCount = in.read();
			// read() returns -1 at end of stream; that is treated as no switches.
			if (switchCount == -1) {
				switchCount = 0;
			}

			result.gravitySwitchIndices = new int[switchCount];
			result.gravitySwitchValues = new boolean[switchCount];

			// All ten 6-byte entries are always consumed, but only the first switchCount are
			// stored; if switchCount exceeds 10, the remaining slots keep 0 and false.
			for (int i = 0; i < 10; i++) {
				int h = in.read();
				int l = in.read();
				boolean on = 1 == in.read();
				in.read();
				in.read();
				in.read();
				if (i < switchCount) {
					// Big-endian value halved to a tile number, with y flipped to match objs.
					// Example: h=0, l=130 gives tile 65, x=5, stored row 1, y=22, index 5+22*60 =
					// 1325.
					int idx = h * 256 + l;
					int x = idx / 2 % LEVEL_WIDTH;
					int y = LEVEL_HEIGHT - idx / 2 / LEVEL_WIDTH - 1;

					result.gravitySwitchIndices[i] = x + y * LEVEL_WIDTH;
					result.gravitySwitchValues[i] = on;
				}
			}

		} catch (Exception e) {
			handle(e);
		} finally {
			if (doClose) {
				IOHelper.safeClose(source);
			}
		}

		return result;
	}

	public LevelInfo loadLevelInfo(InputStream in, int index) {
		return loadLevelInfo(in, index, true);
	}

	/**
	 * Only 23-char names and 27-char names (the createLevelName form: 3 digits, a space, 23 chars)
	 * are trimmed; for 27 the first 3 chars are skipped, and leading and trailing '-' and ' ' are
	 * removed. If nothing but padding follows the prefix, start stays 0 and end stays 1, so the
	 * first character is returned.
	 */
	public String stripWorldName(String levelName) {
		char[] chars = levelName.toCharArray();

		int len = chars.length;
		if (len != 27 && len != LEVEL_NAME_LEN) {
			return levelName;
		}
		int from = len == 27 ? 3 : 0;
		int start = 0;
		skipStart: for (int i = from; i < len; i++) {
			switch (chars[i]) {
			case '-':
			case ' ':
				// skip
				break;
			default:
				start = i;
				break skipStart;
			}
		}

		int end = 1;
		skipEnd: for (int i = len - 1; i >= 0; i--) {
			switch (chars[i]) {
			case '-':
			case ' ':
				// skip
				break;
			default:
				end = i + 1;
				break skipEnd;
			}
		}

		return levelName.substring(start, end);
	}

	public static final int WORLD_INFO_CACHE_SIZE = 16;

	/**
	 * Example: id "a" gives "set.a"; imported ids already begin with "set.import.".
	 */
	public String getPersistentLevelSetDetailsName(String levelSetId) {
		return PREFIX_SET + levelSetId;
	}

	public String getPersistentLevelSetDetailsName(LevelSet levelSet) {
		return getPersistentLevelSetDetailsName(levelSet.getId());
	}

	/**
	 * Example: 3725.5 gives h=1, m=2, s=5, so "1:02:05"; 65 gives "01:05", with the hour part
	 * omitted when it is zero.
	 */
	public CharSequence getPlayTimeText(float time) {

		StringBuilder sb = StringHelper.clearSB();

		int h = (int) Math.floor(time / 3600);
		int m = (int) Math.floor(time / 60 % 60);
		int s = (int) (time % 60);

		if (h > 0) {
			sb.append(h).append(':');
		}
		if (m < 10) {
			sb.append('0');
		}
		sb.append(m).append(':');
		if (s < 10) {
			sb.append('0');
		}
		sb.append(s);

		return sb;
	}

	public CharSequence getPlayTimeText(MFloatHolder time) {
		float f = time.getFloat();
		return f > 0 ? getPlayTimeText(f) : null;
	}

	/**
	 * One-based and padded to three digits: 0 gives "001", 41 gives "042", and 999 gives "1000".
	 */
	public CharSequence getLevelIndexText(int index) {
		StringBuilder sb = StringHelper.clearSB();
		index += 1;
		if (index < 100)
			sb.append('0');
		if (index < 10)
			sb.append('0');
		sb.append(index);

		return sb;
	}

	public Properties leaderboards;

	/**
	 * The properties are loaded once on first call; if loading fails, the partly filled Properties
	 * is kept and no retry happens. Keys look like setId + ".001".
	 */
	public String getLevelLeaderboardId(Level level) {
		if (leaderboards == null) {
			leaderboards = new Properties();
			InputStream in = null;
			try {
				in = GdxHelper.getFiles().internal("leaderboards.properties").read();
				leaderboards.load(in);
			} catch (Exception e) {
				handle(e);
			} finally {
				IOHelper.safeClose(in);
			}
		}

		String key = level.levelSet.getId() + "." + level.getIndexText();
		return leaderboards.getProperty(key);
	}
	
	public boolean isImportedSet(String setId) {
		return setId.startsWith(PREFIX_SET_IMPORTED);
	}

	/**
	 * Centres name in 23 dashes with a space on each side when there is room, e.g. index 1 and
	 * "ABC" put ABC at positions 10..12 with spaces at 9 and 13. A name longer than 23 chars gives
	 * a negative start, and arraycopy throws.
	 */
	public String createLevelName(int index, String name) {
		char[] chars = new char[LEVEL_NAME_LEN];
		Arrays.fill(chars, '-');

		int len = name.length();

		int start = (LEVEL_NAME_LEN - len) / 2;

		System.arraycopy(name.toCharArray(), 0, chars, start, len);

		if (start > 1)
			chars[start - 1] = ' ';
		if (start + len + 1 < LEVEL_NAME_LEN)
			chars[start + len] = ' ';

		name = new String(chars);

		return fmt("%03d %s", index, name);
	}
}
