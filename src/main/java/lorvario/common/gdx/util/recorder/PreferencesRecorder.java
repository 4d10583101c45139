/*
 * Records every entry the data store reports as loaded, as a name, its bytes and a flag. Playback
 * writes all recorded entries at once into the model's data store, emptying it first if it is a
 * GdxPreferencesDataStore. When there is no model, the entries go into a TransientDataStore.
 */
package lorvario.common.gdx.util.recorder;

import lorvario.common.gdx.util.GdxPreferencesDataStore;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.io.datastore.DataStoreEntryMetadata;
import lorvario.util.io.datastore.DataStoreEvent;
import lorvario.util.io.datastore.TransientDataStore;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.PayloadEvent;

public class PreferencesRecorder extends AbstractRecorder implements Callable.CP<PayloadEvent> {

	public DataStore ds;
	
	DataStoreEntryMetadata md;

	@Override
	protected void onRecord() {
		model.dataStore.getEvents().addListener(this);
	}

	@Override
	protected void onRecordEnd() {
		model.dataStore.getEvents().removeListener(this);
	}

	@Override
	protected void onWritePacket() {
		// The flag is true when the entry's type is byte[].
		boolean nonGdxPlatform = md.entityType == byte[].class;
		io.writeString(md.name);
		io.writeByteArray(md.data);
		io.writeBoolean(nonGdxPlatform);
	}

	@Override
	protected void onReadPacket() {
		if (ds != null) {
			String name = io.readString();
			byte[] data = io.readByteArray();
			boolean gdxPlatform = io.readBoolean();
			
			if (log.isDebugEnabled()) {
				log.debug("onReadPacket: %s-%d (%s)", name, data.length, gdxPlatform);
			}

			// When that flag is set and the target is a GdxPreferencesDataStore, the bytes go
			// through getB64 before being written.
			if (gdxPlatform && (ds instanceof GdxPreferencesDataStore)) {
				data = GdxPreferencesDataStore.getB64(data);
			}

			ds.writeBytes(name, data);
		}
	}

	@Override
	protected void onPlay() {
		if (model != null) {
			DataStore dataStore = model.dataStore;

			if (dataStore instanceof GdxPreferencesDataStore) {
				GdxPreferencesDataStore g = (GdxPreferencesDataStore) dataStore;
				g.deleteAll();
			}

			ds = dataStore;
		} else {
			ds = new TransientDataStore();
		}

		while (readPacket());
	}

	@Override
	public void call(PayloadEvent event) {
		if ((DataStoreEvent) event.getType() == DataStoreEvent.dataLoad) {
			// md is set only while writePacket runs, which reads it in onWritePacket.
			md = (DataStoreEntryMetadata) event.getPayload();
			writePacket();
			md = null;
		}
	}
}
