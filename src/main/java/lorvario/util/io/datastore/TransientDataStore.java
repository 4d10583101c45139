/*
 * In-memory DataStore whose entries live only in its entity cache: save and writeBytes just cache
 * the value, readBytes hands back cached byte arrays, and txBegin returns the store itself. The
 * whole cache can be serialized as an entry count followed by a name and bytes per entry, either
 * over plain streams (write/read) or through DataIO (save/load), which is how DataStore journals a
 * transaction under txName. Every cached value must then be a byte array, or the cast fails.
 */
package lorvario.util.io.datastore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Map;

import lorvario.common.api.pool.model.Poolable;
import lorvario.util.io.DataSerializer;
import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.StringHelper;

/**
 * Non-persistent data store
 * 
 */
public class TransientDataStore extends DataStore implements Poolable, DataSerializer {
	@Override
	public void deleteInternal(String name) {
	}

	@Override
	public TransientDataStore txBegin() {
		return this;
	}

	@Override
	public void txCommit(TransientDataStore ds) {
		// transient store has nothing to commit
	}

	@Override
	public byte[] readBytes(Class<?> type, String name) {
		// Non-byte values yield null, so the inherited load returns null for entries cached as
		// objects.
		Object o = entityCache.get(name);
		if (!(o instanceof byte[])) {
			return null;
		}
		return (byte[]) o;
	}

	@Override
	public void writeBytes(String name, byte[] bytes) {
		put(bytes, name);
	}

	@Override
	public <T> void save(T entity, String entityId) {
		// Skips serialization, events and TimeLog; the entity is kept exactly as given.
		put(entity, entityId);
	}

	@Override
	public void put(Object entity, String cacheName) {
		entityCache.put(cacheName, entity);
	}

	public TransientDataStore() {
	}

	public TransientDataStore(byte[] bytes) {
		readBytes(bytes);
	}

	public void write(OutputStream out) {
		// Format: int count, then per entry a modified-UTF key, an int length and the bytes; e.g.
		// key "a" with 3 bytes takes 4 + 3 + 4 + 3 = 14 bytes.
		DataOutputStream dout = new DataOutputStream(out);
		try {
			dout.writeInt(entityCache.size());
			for (Map.Entry<String, Object> e : entityCache.entrySet()) {
				dout.writeUTF(e.getKey());
				byte[] bytes = ((byte[]) e.getValue());
				dout.writeInt(bytes.length);
				dout.write(bytes);
			}
		} catch (Exception e) {
			handle(e);
		}
	}

	public void read(InputStream in) {
		// Adds entries to the existing cache without clearing it; errors go to handle.
		DataInputStream din = new DataInputStream(in);
		try {
			int entryCount = din.readInt();
			for (int i = 0; i < entryCount; i++) {
				String key = din.readUTF();
				int len = din.readInt();
				byte[] bytes = new byte[len];

				din.readFully(bytes);
				entityCache.put(key, bytes);
			}
		} catch (Exception e) {
			handle(e);
		}
	}

	@Override
	public void save(DataIO out) {
		out.writeInt(entityCache.size());
		for (Map.Entry<String, Object> e : entityCache.entrySet()) {
			String key = e.getKey();
			byte[] bytes = ((byte[]) e.getValue());
			out.writeString(key);
			out.writeByteArray(bytes);
		}
	}

	@Override
	public void load(DataIO in) {
		int entryCount = in.readInt();
		for (int i = 0; i < entryCount; i++) {
			String key = in.readString();
			byte[] bytes = in.readByteArray();
			entityCache.put(key, bytes);
		}
	}

	public byte[] writeBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out);
		return out.toByteArray();
	}

	public void readBytes(byte[] bytes) {
		read(new ByteArrayInputStream(bytes));
	}

	public void write(DataStore ds) {
		// Copies every entry into another store through that store's own save.
		for (Map.Entry<String, Object> e : entityCache.entrySet()) {
			String name = e.getKey();
			Object entity = e.getValue();
			ds.save(entity, name);
		}
	}

	@Override
	public void reset() {
		// Pool reset empties the cache so the instance can be reused.
		clearCache();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, Object> e : entityCache.entrySet()) {
			s.append(e.getKey());
			s.append('=');

			// Arrays print as component type and length, e.g. byte[3].
			Object v = e.getValue();
			Class<?> c = v.getClass();
			if (c.isArray()) {
				Class<?> t = c.getComponentType();
				int len = Array.getLength(v);
				v = t.getSimpleName() + "[" + len + "]";
			}

			s.append(v);

			s.append(StringHelper.EOL);
		}
		return s.toString();
	}
}
