/*
 * Abstract name-to-entity store that caches objects in memory and leaves raw byte storage to
 * subclasses via readBytes, writeBytes and deleteInternal. Saving caches the entity, serializes it
 * with beanIO (byte arrays pass unchanged), fires dataSave and writes the bytes; loading reads,
 * deserializes and fires dataLoad. Serializer helpers write through per-thread buffers, optionally
 * adding a version byte, deflate and a CRC32 trailer. txCommit journals a TransientDataStore under
 * txName before applying it, and txCheck replays any leftover journal.
 */
package lorvario.util.io.datastore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import lorvario.common.api.io.BeanIO;
import lorvario.common.api.time.model.TimeLog;
import lorvario.util.gdx.json.GdxJsonBeanIO;
import lorvario.util.io.ByteArrayInputStreamEx;
import lorvario.util.io.ByteArrayOutputStreamEx;
import lorvario.util.io.DataSerializer;
import lorvario.util.io.IOHelper;
import lorvario.util.io.VersionedDataSerializer;
import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.ThreadLocalFactory;
import lorvario.util.lang.event.GenericPayloadEventManager;

public abstract class DataStore extends GenericBean {
	private static BeanIO defaultBeanIO;

	/**
	 * Lazily falls back to the GdxJsonBeanIO singleton; the constructor copies the current value,
	 * so setting it later only affects stores built afterwards.
	 */
	public static BeanIO getDefaultBeanIO() {
		if (defaultBeanIO == null) {
			defaultBeanIO = GdxJsonBeanIO.getInstance();
		}
		return defaultBeanIO;
	};

	public static void setDefaultBeanIO(BeanIO defaultBeanIO) {
		DataStore.defaultBeanIO = defaultBeanIO;
	}

	public BeanIO beanIO;
	/**
	 * Per-thread scratch objects: bufLocal serves versioned saves, bufferLocal backs saveData and
	 * is filled on demand.
	 */
	static final ThreadLocalFactory<ByteArrayOutputStreamEx> bufLocal =
			ThreadLocalFactory.create(ByteArrayOutputStreamEx.class);;
	static final ThreadLocalFactory<CRC32> checksumLocal = ThreadLocalFactory.create(CRC32.class);
	static final ThreadLocal<ByteArrayOutputStreamEx> bufferLocal = new ThreadLocal<ByteArrayOutputStreamEx>();
	/**
	 * Milliseconds to sleep before each load and save; only positive values pause.
	 */
	public long delay;

	/**
	 * Entries may be deserialized objects or raw byte arrays; get converts the latter on demand.
	 */
	protected final Map<String, Object> entityCache = new HashMap<String, Object>();

	public final GenericPayloadEventManager<DataStoreEvent> events = new GenericPayloadEventManager<DataStoreEvent>();

	public String txName = "tx";

	TransientDataStore tx;

	public DataStore() {
		beanIO = getDefaultBeanIO();
	}

	public void clearCache() {
		entityCache.clear();
	}

	/**
	 * The cache entry goes first so a later get reloads via readBytes instead of returning the
	 * deleted entity.
	 */
	public <T> void delete(String name) {
		entityCache.remove(name);
		deleteInternal(name);
	}

	protected abstract void deleteInternal(String name);

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> type, String name) {
		// Null load results are not cached, so a missing entry is retried on each call. A cached
		// byte array requested as another type is deserialized on every call and not stored back.
		Object o = entityCache.get(name);
		if (o == null) {
			o = load(type, name);
			if (o != null) {
				entityCache.put(name, o);
			}
		} else {
			if (!type.isAssignableFrom(o.getClass()) && o instanceof byte[]) {
				o = cast(load(type, (byte[]) o));
			} else {
				o = cast(o);
			}
		}

		return (T) o;
	}

	public <T> T get(Class<T> type) {
		return get(type, type.getSimpleName());
	}

	public Map<String, Object> getEntityCache() {
		return entityCache;
	}

	public GenericPayloadEventManager<DataStoreEvent> getEvents() {
		return events;
	}

	public final <T> T load(Class<T> type) {
		return load(type, type.getSimpleName());
	}

	@SuppressWarnings("unchecked")
	<T> T load(Class<T> type, InputStream in) {
		Object entity = null;

		// Failures go to handle; if it returns, the result stays null.
		try {
			entity = beanIO.read(type, in);
		} catch (Exception e) {
			handle(e, "load failed, type=%s", type);
		}

		return (T) entity;
	}

	/**
	 * Loads the type (using its name) from the data store. Returns null if the entity has not been saved yet.
	 */
	@SuppressWarnings("unchecked")
	public final <T> T load(Class<T> type, String name) {
		Object entity = null;

		final TimeLog.Event event = TimeLog.begin(this, "load", name);

		try {
			if (delay > 0) {
				Thread.sleep(delay);
			}

			// Null or empty bytes mean not saved: null is returned and no event fires; dataLoad
			// fires only after deserialization succeeds.
			byte[] data = readBytes(type, name);
			if (data != null && data.length > 0) {
				entity = load(type, data);
				fireEvent(DataStoreEvent.dataLoad, name, entity, type, data);
			}
		} catch (Exception e) {
			handle(e, "Failed to load entity named '%s' of type %s", name, type);
		} finally {
			TimeLog.end(event);
		}

		return (T) entity;
	}

	public DataIO loadData(String name) {
		byte[] bytes = load(byte[].class, name);
		if (bytes == null) {
			return null;
		}
		ByteArrayInputStream memIn = new ByteArrayInputStream(bytes);
		DataInputStream dataIn = new DataInputStream(memIn);
		return new DataIO(dataIn);
	}

	public boolean loadData(DataSerializer ds, String name) {
		// Returns false only when no bytes exist; otherwise the serializer reads from the start of
		// the stored bytes.
		byte[] bytes = load(byte[].class, name);
		boolean result;
		if (bytes != null) {
			DataInputStream dataIn = IOHelper.dataStream(new ByteArrayInputStream(bytes));
			DataIO dataIO = new DataIO();
			dataIO.dataIn = dataIn;
			ds.load(dataIO);
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean loadVersionedData(VersionedDataSerializer ds, String name) {
		return loadVersionedData(ds, name, false);
	}

	public boolean loadVersionedData(VersionedDataSerializer ds, String name, boolean compress) {
		return loadVersionedData(ds, name, compress, null);
	}

	/**
	 * <p>
	 * Loads versioned data serializer using version bytes, written before the data
	 * <p>
	 * If extra is not null - last 8 bytes from stream are used to store CRC32 checksum
	 */
	public boolean loadVersionedData(VersionedDataSerializer ds, String name, boolean zip, byte[] extra) {
		byte[] data = get(byte[].class, name);
		boolean result = false;

		if (data != null) {
			try {
				ByteArrayInputStreamEx in = new ByteArrayInputStreamEx(zip ? IOHelper.decompress(data) : data);
				DataIO dataIO = new DataIO(in);
				int version = dataIO.readByte();

				ds.load(dataIO, (byte) version);

				dataIO.close();

				// The last 8 bytes hold the expected CRC32 of the preceding bytes followed by
				// extra; for 20 stored bytes, bytes 0-11 plus extra are hashed against bytes
				// 12-19. A mismatch throws IllegalStateException, which is not caught here.
				if (extra != null) {
					CRC32 crc = checksumLocal.get();
					long original = IOHelper.getLong(data, data.length - 8);

					crc.update(data, 0, data.length - 8);
					crc.update(extra, 0, extra.length);

					long test = crc.getValue();
					crc.reset();

					if (original != test) {
						throw new IllegalStateException();
					}
				}

				result = true;
			} catch (IOException e) {
				LangHelper.handleRuntime(e);
				return false;
			}
		}
		return result;
	}

	public TransientDataStore txBegin() {
		// One TransientDataStore per store, reused on later calls.
		if (tx == null) {
			tx = new TransientDataStore();
		}

		return tx;
	}

	public void txCheck() {
		// Replays a journal still stored under txName, e.g. when an earlier txFlush stopped before
		// deleting it; without one nothing happens.
		TransientDataStore ds = new TransientDataStore();

		if (loadData(ds, txName)) {
			txFlush(ds);
		}
	}

	public void txCommit(TransientDataStore ds) {
		// The journal is written first so txCheck can recover the entries if applying them is
		// interrupted.
		saveData(ds, txName);
		txFlush(ds);
	}

	void txFlush(TransientDataStore ds) {
		for (Map.Entry<String, Object> e : ds.getEntityCache().entrySet()) {
			String name = e.getKey();
			Object entity = e.getValue();
			save(entity, name);
		}

		ds.clearCache();

		// Deleting the journal last keeps it available until every entry's save has run.
		delete(txName);
	}

	/**
	 * Reads raw bytes of the named entry
	 */
	public abstract byte[] readBytes(Class<?> type, String name);

	@SuppressWarnings("unchecked")
	<T> T load(Class<T> type, byte[] data) {
		if (type == byte[].class) {
			return (T) data;
		}
		return load(type, new ByteArrayInputStream(data));
	}

	/**
	 * Puts entity into cache without persisting it
	 */
	public <T> void put(T entity, String entityId) {
		entityCache.put(entityId, entity);
	}

	protected <T> byte[] getBytes(T entity) throws IOException {
		return entity instanceof byte[] ? (byte[]) entity : beanIO.write(entity);
	}

	void fireEvent(DataStoreEvent event, String name, Object entity, Class<?> entityType, byte[] data) {
		DataStoreEntryMetadata payload = new DataStoreEntryMetadata();
		payload.event = event;
		payload.name = name;
		payload.entity = entity;
		payload.entityType = entityType;
		payload.data = data;
		events.fireEvent(event, payload);
	}

	public DataIO saveData(final String name) {
		// Returns a DataIO over this thread's reusable buffer that saves its bytes under name on
		// close; the buffer is reset per call, so close one before requesting another on the same
		// thread.
		ByteArrayOutputStreamEx buf = bufferLocal.get();
		if (buf == null) {
			buf = new ByteArrayOutputStreamEx();
			bufferLocal.set(buf);
		}
		buf.reset();
		final ByteArrayOutputStreamEx bufferFinal = buf;
		return new DataIO(buf) {
			@Override
			public void close() {
				super.close();
				// copy buffer content to byte array
				byte[] bytes = bufferFinal.toByteArray();
				DataStore.this.save(bytes, name);
			}
		};
	}

	public void saveData(DataSerializer ds, String name) {
		DataIO io = saveData(name);
		// saveData(name) has just set up this thread's buffer, so buf is not null; io is never
		// closed, so the bytes are saved once, below.
		ByteArrayOutputStreamEx buf = bufferLocal.get();
		try {
			ds.save(io);
			save(buf.toByteArray(), name);
		} finally {
			buf.reset();
		}
	}

	public void saveVersionedData(VersionedDataSerializer ds, String name) {
		saveVersionedData(ds, name, false);
	}

	public void saveVersionedData(VersionedDataSerializer ds, String name, boolean zip) {
		saveVersionedData(ds, name, zip, null);
	}

	/**
	 * <p>
	 * Saves versioned data serializer, writing version byte before the data
	 * <p>
	 * If extra is not null - 8 bytes of CRC32 checksum are appended to the stream
	 */
	public void saveVersionedData(VersionedDataSerializer ds, String name, boolean zip, byte[] extra) {
		try {
			// Layout: version byte then serializer output, deflated when zip is set, then
			// optionally an 8-byte CRC32; e.g. 10 payload bytes, no zip, with extra: 1 + 10 + 8 =
			// 19 bytes.
			byte version = ds.getVersion();
			ByteArrayOutputStreamEx buf = bufLocal.get();
			buf.reset();
			DataOutputStream out = new DataOutputStream(zip ? new DeflaterOutputStream(buf) : buf);
			DataIO dataIO = new DataIO(out);
			dataIO.writeByte(version);
			ds.save(dataIO);

			// close data io explicitly to invoke output stream flush before buffer retrieval
			dataIO.close();

			if (extra != null) {
				// The checksum covers only the bytes written so far (up to getPos) plus extra, and
				// is appended as a big-endian long.
				byte[] result = buf.getBuffer();
				int len = buf.getPos();
				CRC32 crc = checksumLocal.get();
				crc.reset();
				crc.update(result, 0, len);
				crc.update(extra, 0, extra.length);
				long checksum = crc.getValue();
				crc.reset();

				DataOutputStream out2 = new DataOutputStream(buf);

				out2.writeLong(checksum);

				out2.close();
			}

			save(buf.toByteArray(), name);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
	}

	/**
	 * Writes bytes to data cache
	 */
	public abstract void writeBytes(String name, byte[] bytes);

	/**
	 * Saves data to datastore using specified name (which is by convention just entity class simple name)
	 */
	public <T> void save(T entity, String entityId) {
		final TimeLog.Event event = TimeLog.begin(this, "save", entityId);

		try {
			if (delay > 0) {
				Thread.sleep(delay);
			}
			// The entity is cached before serializing, so it stays cached even if writing fails; a
			// null entity gives null bytes and type, and dataSave fires before writeBytes.
			entityCache.put(entityId, entity);
			byte[] bytes = entity == null ? null : getBytes(entity);
			Class<?> entityType = entity == null ? null : entity.getClass();
			fireEvent(DataStoreEvent.dataSave, entityId, entity, entityType, bytes);
			writeBytes(entityId, bytes);
		} catch (Exception e) {
			handle(e, "save failed, name='%s', entity=%s", entityId, entity);
		} finally {
			TimeLog.end(event);
		}
	}
}
