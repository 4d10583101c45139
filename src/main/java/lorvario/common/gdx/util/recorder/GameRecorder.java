/*
 * Top-level recorder for a game session, holding six child recorders. When the context's
 * data-store holder receives a non-null data store, it plays back a recording found in that store
 * or in an external file, and otherwise starts recording. Around the children's data it stores
 * begin and end game times and system times. It can save everything to the data store, to a file
 * named after the app id, or to bytes.
 */
package lorvario.common.gdx.util.recorder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.io.Base64;
import lorvario.util.io.dataio.DataIO;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;

public class GameRecorder extends CompositeRecorder {

	static final String RESOURCE = GameRecorder.class.getSimpleName();

	/**
	 * Set by every constructor call, so it refers to the most recently created GameRecorder.
	 */
	public static GameRecorder instance;

	// members
	public long recordBeginSystime;

	public long recordEndSystime;

	public float recordEndTime = Float.NaN;

	// first holder event
	final HolderListener<DataStore> _dataStoreHolderListener = new HolderListener.Adapter<DataStore>() {
		@Override
		public void afterSet(HolderView<DataStore> holder, DataStore newValue, DataStore oldValue) {
			if (newValue != null) {
				playOrRecord();
			}
		}
	};

	public GameRecorder() {
		instance = this;
	}

	@Override
	public void init() {
		super.init();
		// The children record, play and save in this order.
		addRecorders(TimeMsRecorder.class, SystemTimeThresholdRecorder.class, PreferencesRecorder.class,
				InputRecorder.class, ErrorRecorder.class, PropertiesRecorder.class);
	}

	@Override
	public String getDetails() {
		return fmt("begin = %.2f (%s), end = %.2f (%s)", recordBeginTime,
				new Date(recordBeginSystime), recordEndTime,
				new Date(recordEndSystime));
	}

	@Override
	protected void onBind(GdxContextGame context) {
		super.onBind(context);
		context.dataStoreHolder.addListener(_dataStoreHolderListener, true);
	}

	@Override
	protected void onUnbind(GdxContextGame context) {
		context.dataStoreHolder.removeListener(_dataStoreHolderListener);
		super.onUnbind(context);
	}

	@Override
	protected void onRecord() {
		super.onRecord();
		recordEndTime = Float.NaN;
		io.writeFloat(recordBeginTime);
		// Written after the version int and after the children have started; onPlay reads these
		// fields back in the same order.
		io.writeLong(recordBeginSystime = systime());
	}

	@Override
	protected void onRecordEnd() {
		super.onRecordEnd();
		io.writeFloat(recordEndTime = model.time.getTime());
		io.writeLong(recordEndSystime = systime());
	}

	@Override
	protected void onPlay() {
		super.onPlay();
		recordBeginTime = io.readFloat();
		recordBeginSystime = io.readLong();
		// If reading the end fields throws, the previous end values are kept.
		try {
			recordEndTime = io.readFloat();
			recordEndSystime = io.readLong();
		} catch (Exception ignore) {
		}
	}

	public void save() {
		model.dataStore.saveData(this, RESOURCE);

		// The app exits right after the recording is stored.
		Gdx.app.exit();
	}

	public boolean load() {
		return model.dataStore.loadData(this, RESOURCE);
	}

	void playOrRecord() {
		// A recording in the data store comes first; the external file is tried only when the
		// playback system property is set; otherwise a new recording starts.
		if (load()) {
			play();
		} else if (System.getProperty("playback") != null && loadFile()) {
			play();
		} else {
			record();
		}
	}

	FileHandle getFile(String label) {
		// Saving and loading share one external file named after the app id with a .rec suffix.
		String filename = model.info.appId + ".rec";
		FileHandle file = GdxHelper.externalFile(filename);
		if (label != null) {
			String path = file.file().getAbsolutePath();
			log.warn("recorder: action = %s, path = %s", label, path);
		}
		return file;
	}

	public void saveFile() {
		stop();
		FileHandle file = getFile("save");
		try {
			// false overwrites any earlier file instead of appending to it.
			OutputStream os = file.write(false);
			DataIO.saveAndClose(this, os);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveFile(byte[] bytes) {
		FileHandle file = getFile("save");
		file.writeBytes(bytes, false);
	}

	public byte[] saveBytes() {
		stop();
		return DataIO.saveBytes(this);
	}

	public boolean loadFile() {
		FileHandle file = getFile("load");
		boolean b = file.exists();
		if (b) {
			InputStream is;
			try {
				byte[] bytes = file.readBytes();
				// The file may hold Base64 text or raw bytes: if decoding throws, the raw file
				// stream is read instead.
				String s = new String(bytes, "UTF-8");
				bytes = Base64.instance.decode(s);
				is = new ByteArrayInputStream(bytes);
			} catch (Exception e) {
				is = file.read();
			}
			DataIO.loadAndClose(this, is);
		}
		// True whenever the file exists.
		return b;
	}

	public void loadBytes(byte[] bytes) {
		DataIO.loadBytes(this, bytes);
	}
}
