/*
 * Reads and writes a binary stream of primitives, strings, enums, collections, id-hash references
 * and timer states through one DataInputStream or DataOutputStream, so a save routine and its load
 * routine must call mirrored write and read methods in the same order. Each read method expects
 * the layout its write counterpart produced: collection counts as shorts up to 32767 or as ints
 * with -1 for null, nullable strings behind a boolean flag, and references as the hashCode of
 * their string id with 0 for none. I/O exceptions inside the primitive methods are caught and
 * passed to handle; if handle returns, the primitive reads fall back to 0, false or null. Static
 * helpers wrap a DataSerializer or VersionedDataSerializer in a temporary instance for streams or
 * byte arrays, and strings read through readString are shared through a weak cache.
 */
package lorvario.util.io.dataio;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectIntMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;

import lorvario.common.api.io.BeanIO;
import lorvario.common.api.time.model.SystemTimeTask;
import lorvario.common.api.time.model.SystemTimeTaskManager;
import lorvario.common.api.unit.Unit;
import lorvario.common.api.unit.UnitSystemTimeTaskWrapper;
import lorvario.util.io.ByteArrayOutputStreamEx;
import lorvario.util.io.DataSerializer;
import lorvario.util.io.IOHelper;
import lorvario.util.io.NullOutputStream;
import lorvario.util.io.VersionedDataSerializer;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.IdAwareSet;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.lang.value.MLongHolder;
import lorvario.util.lang.value.SecuredInt;
import lorvario.util.math.PointFloat;
import lorvario.util.math.RectInt;
import lorvario.util.reflect.ReflectHelper;

/**
 * Utility for data serialization purposes.<br>
 */
public class DataIO extends GenericBean implements Closeable {
	/**
	 * Marker written by writeTaskTime for an absent task; readTaskTime creates no task when it
	 * reads this value back.
	 */
	public static final long NULL_TASK = -1;

	/**
	 * Values are weak too, since a value that is its own key would keep the entry forever.
	 */
	public static final Map<String, WeakReference<String>> STRINGS_CACHE = Collections.synchronizedMap(new WeakHashMap<String, WeakReference<String>>());
	/**
	 * Set only by checkedOutput, where it is the CRC32 updated by the bytes written through that
	 * instance's stream; the other constructors leave it null.
	 */
	public Checksum checksum;
	/**
	 * Each constructor fills at most one of the two streams, so an instance is for reading or for
	 * writing unless a field is assigned directly.
	 */
	public DataInputStream dataIn;
	public DataOutputStream dataOut;

	/**
	 * Leaves both streams null; dataIn or dataOut must be assigned before any read or write call.
	 */
	public DataIO() {
	}

	public DataIO(OutputStream out) {
		super();
		dataOut = IOHelper.dataStream(out);
	}

	public DataIO(InputStream in) {
		super();
		dataIn = IOHelper.dataStream(in);
	}

	/**
	 * Wraps the bytes for reading, for example the output of saveBytes.
	 */
	public DataIO(byte[] data) {
		this(new ByteArrayInputStream(data));
	}

	/**
	 * Writes only the hashCode of the object's string id, and 0 for a null object, so the reader
	 * must resolve the hash against an IdAwareSet holding the same ids; a non-null object must
	 * have a non-null id. Returns the argument for chaining.
	 */
	public IdAware<String> writeIdHash(IdAware<String> obj) {
		try {
			if (obj == null) {
				dataOut.writeInt(0);
			} else {
				String id = obj.getId();
				LangHelper.validate(id != null);
				dataOut.writeInt(id.hashCode());
			}
		} catch (Exception e) {
			handle(e);
		}
		return obj;
	}

	public <E extends IdAware<String>> E readIdHash(IdAwareSet<E> set, boolean safe) {
		E e = null;
		try {
			// A 0 hash yields null without touching the set. In safe mode a null set is tolerated
			// and the lookup uses findByIdHash; otherwise getByIdHash is called directly on the
			// set.
			int idHash = dataIn.readInt();
			if (idHash != 0) {
				if (safe) {
					if (set != null) {
						e = set.findByIdHash(idHash);
					}
				} else {
					e = set.getByIdHash(idHash);
				}
			}
		} catch (Exception ex) {
			handle(ex);
		}
		return e;
	}

	public <E extends IdAware<String>> E readIdHash(IdAwareSet<E> set) {
		return readIdHash(set, false);
	}

	public <E extends IdAware<String>> E readIdHashSafe(IdAwareSet<E> set) {
		return readIdHash(set, true);
	}

	public <E extends IdAware<String>> void writeIdHashArray(Array<E> array) {
		// max arrays size is 32767
		writeSize(array);
		// Layout is the short count from writeSize followed by one int hash per element, with
		// nulls as 0.
		for (int i = 0; i < array.size; i++) {
			writeIdHash(array.get(i));
		}
	}

	public <E extends IdAware<String>> int readIdHashArray(IdAwareSet<E> set, Array<E> array, boolean safe,
			boolean addNulls) {
		// The array is cleared first, so its old contents are replaced rather than appended to.
		array.clear();
		int size = readSize();
		array.ensureCapacity(size);
		int addedCounter = 0;
		for (int i = 0; i < size; i++) {
			E item = readIdHash(set, safe);
			// Every stored hash is read even when it is dropped, keeping the stream aligned. With
			// addNulls false, unresolved entries are skipped and the return value counts only kept
			// entries: three stored hashes with one unresolved give 2.
			if (item != null || addNulls) {
				array.add(item);
				addedCounter++;
			}
		}
		return addedCounter;
	}

	/**
	 * Strict variant: direct lookup and nulls kept, so the array ends with as many entries as were
	 * written.
	 */
	public <E extends IdAware<String>> int readIdHashArray(IdAwareSet<E> set, Array<E> array) {
		return readIdHashArray(set, array, false, true);
	}

	/**
	 * Lenient variant: safe lookup with unresolved entries dropped.
	 */
	public <E extends IdAware<String>> int readIdHashArraySafe(IdAwareSet<E> set, Array<E> array) {
		return readIdHashArray(set, array, true, false);
	}

	public <E extends IdAware<String>> boolean writeIdHashHolder(HolderView<E> holder) {
		// Returns true when the holder had a value, so the caller can decide whether to write data
		// that depends on it.
		E value = holder.get();
		writeIdHash(value);
		return value != null;
	}

	public <E extends IdAware<String>> void readIdHashHolder(Holder<E> holder, IdAwareSet<E> set) {
		holder.set(readIdHash(set));
	}

	public <E extends IdAware<String>> void readIdHashHolderSafe(Holder<E> holder, IdAwareSet<E> set) {
		holder.set(readIdHashSafe(set));
	}

	public <E extends IdAware<String>> void writeIdHashRegistry(RegistryView<E> rview) {
		writeSize(rview);
		for (int i = 0, c = rview.size(); i < c; i++) {
			E item = rview.get(i);
			writeIdHash(item);
		}
	}

	public <E extends IdAware<String>> void readIdHashRegistry(IdAwareSet<E> set, Registry<E> registry) {
		// Appends to the registry without clearing it, and adds null for a 0 hash.
		int size = readSize();
		for (int i = 0; i < size; i++) {
			E item = readIdHash(set);
			registry.add(item);
		}
	}

	public <E extends IdAware<String>> void writeIdHashIntMap(ObjectIntMap<E> map) {
		// Count as a short, then per entry the key's id hash followed by its int value.
		writeShort(map.size);

		for (Iterator<ObjectIntMap.Entry<E>> it = map.iterator(); it.hasNext();) {
			ObjectIntMap.Entry<E> entry = it.next();
			E key = entry.key;
			writeIdHash(key);
			int index = entry.value;
			writeInt(index);
		}
	}

	public <E extends IdAware<String>> int readIdHashIntMap(IdAwareSet<E> set, ObjectIntMap<E> map, boolean safe) {
		// Entries whose key resolves to null still have their int value read, so the stream stays
		// aligned, but they are not put in the map. The map is not cleared first.
		int max = readSize();
		map.ensureCapacity(max);
		for (int i = 0; i < max; i++) {
			E builder = readIdHash(set, safe);
			int index = readInt();
			if (builder != null) {
				map.put(builder, index);
			}
		}
		return 0;
	}

	public <E extends IdAware<String>> int readIdHashIntMap(IdAwareSet<E> set, ObjectIntMap<E> map) {
		return readIdHashIntMap(set, map, false);
	}

	/****************************************************************/
	// ENUM
	/****************************************************************/

	@SuppressWarnings("unchecked")
	public <T extends Enum<?>> T writeEnum(T e) {
		// Stores the ordinal in one signed byte, with -1 for null; the check keeps every ordinal
		// of the enum within a byte.
		LangHelper.validate(e == null || e.getDeclaringClass().getEnumConstants().length < 127);
		writeByte(e == null ? -1 : e.ordinal());
		return e;
	}

	public <T extends Enum<?>> T readEnum(Class<T> clazz, boolean safe, T defaultValue) {
		// A -1 byte gives defaultValue. In safe mode a null class or an ordinal past the last
		// constant also gives defaultValue, e.g. ordinal 5 read for an enum with 3 constants;
		// strict mode indexes the constants array directly.
		int ordinal = readByte();
		if (ordinal == -1 || (safe && clazz == null)) {
			return defaultValue;
		}
		T[] constants = clazz.getEnumConstants();
		LangHelper.validate(constants.length <= 127);
		if (safe && constants.length <= ordinal) {
			return defaultValue;
		}
		return constants[ordinal];
	}

	public <T extends Enum<?>> T readEnumSafe(Class<T> clazz, T defaultValue) {
		return readEnum(clazz, true, defaultValue);
	}

	public <T extends Enum<?>> T readEnumSafe(Class<T> clazz) {
		return readEnum(clazz, true, null);
	}

	public <T extends Enum<?>> T readEnum(Class<T> clazz) {
		return readEnum(clazz, false, null);
	}

	public <T extends Enum<?>> T writeEnumHolder(HolderView<T> holder) {
		T v = holder.get();
		writeEnum(v);
		return v;
	}

	public <T extends Enum<?>> T readEnumHolder(Class<T> clazz, Holder<T> holder) {
		T v = readEnum(clazz);
		holder.set(v);
		return v;
	}

	public <T extends Enum<?>> T readEnumHolderSafe(Class<T> clazz, Holder<T> holder) {
		T v = readEnumSafe(clazz);
		holder.set(v);
		return v;
	}

	public <T extends Enum<?>> T readEnumHolder(Class<T> clazz, Holder<T> holder, T defaultValue) {
		// Unlike the other holder readers, this one reads in safe mode with a caller-chosen
		// default.
		T v = readEnum(clazz, true, defaultValue);
		holder.set(v);
		return v;
	}

	@SuppressWarnings("unchecked")
	public <T extends Enum<?>> Array<T> writeEnumArray(Array<T> array) {
		// Short count then one ordinal byte per element; readEnumArray reads it back.
		writeSize(array);
		for (T t : array) {
			writeEnum(t);
		}
		return array;
	}

	public <T extends Enum<?>> Array<T> readEnumArray(Class<T> clazz, Array<T> array) {
		// The count is read with readShort, matching writeSize. A null array is replaced by a new
		// one, so the caller must use the returned array.
		int size = readShort();
		if (array == null) {
			array = new Array<T>(size);
		} else {
			array.clear();
			array.ensureCapacity(size);
		}
		for (int i = 0; i < size; i++) {
			array.add(readEnum(clazz));
		}
		return array;
	}

	/****************************************************************/
	// TASK
	/****************************************************************/

	public void writeTaskTime(SystemTimeTask task) {
		// Encoding: NULL_TASK for no task, the negated remaining time for a paused task, otherwise
		// the task's time; a paused task with 500 left is written as -500.
		if (task == null) {
			writeLong(NULL_TASK);
			return;
		}
		if (task.isPaused()) {
			writeLong(-task.getTimeLeft());
			return;
		}
		writeLong(task.getTime());
	}

	public SystemTimeTask readTaskTime(SystemTimeTaskManager taskManager, Runnable run, long group, long timeMax,
			boolean ignorePause) {
		LangHelper.validate(taskManager != null);
		SystemTimeTask task = null;
		// Negative values other than NULL_TASK mark a paused task. With -500 and ignorePause
		// false, the task is added to run after 500 and then paused; with ignorePause true, 500 is
		// passed to add as for a running task. A positive timeMax caps the value passed to add, so
		// 900 with timeMax 600 becomes 600. Returns null when NULL_TASK was read.
		long taskTime = readTaskTime();
		if (taskTime != NULL_TASK) {
			boolean inPause = taskTime < 0;
			if (inPause && !ignorePause) {
				task = taskManager.addAfter(run, group, -taskTime);
				task.pause();
			} else {
				if (inPause) {
					taskTime = -taskTime;
				}
				task = taskManager.add(run, group, timeMax > 0 ? Math.min(taskTime, timeMax) : taskTime);
			}

		}
		return task;
	}

	public SystemTimeTask readTaskTime(SystemTimeTaskManager taskManager, Runnable run, long group, long timeMax) {
		return readTaskTime(taskManager, run, group, timeMax, false);
	}

	public SystemTimeTask readTaskTime(SystemTimeTaskManager taskManager, Runnable run, long group) {
		return readTaskTime(taskManager, run, group, 0);
	}

	/**
	 * Reads the encoded long without creating a task, e.g. to skip a stored task.
	 */
	public long readTaskTime() {
		return readLong();
	}

	/****************************************************************/
	// ARRAY: ALL
	/****************************************************************/

	public void writeBytes(byte[] bytes, int offset, int length) {
		try {
			// Raw bytes with no length prefix; the reader must know the length and use readBytes
			// with the same count.
			dataOut.write(bytes, offset, length);
		} catch (Exception e) {
			handle(e);
		}
	}

	public void readBytes(byte[] bytes, int offset, int length) {
		try {
			// Blocks until exactly length bytes arrive; a stream that ends early raises
			// EOFException, which goes to handle.
			dataIn.readFully(bytes, offset, length);
		} catch (Exception e) {
			handle(e);
		}
	}

	/****************************************************************/
	// ARRAY: BYTE
	/****************************************************************/

	public ByteArray writeArray(ByteArray array) {
		// Int length prefix then the raw items; only the first size bytes of the backing array are
		// written.
		int size = writeInt(array.size);
		writeBytes(array.items, 0, size);
		return array;
	}

	public ByteArray readArray(ByteArray array) {
		if (array == null) {
			array = new ByteArray();
		} else {
			array.clear();
		}
		// A positive length is read in chunks, so memory grows with the bytes actually present; a
		// zero length leaves the cleared array empty.
		int len = readInt();
		if (len > 0) {
			try {
				byte[] bytes = readByteChunks(len);
				array.addAll(bytes, 0, bytes.length);
			} catch (IOException e) {
				handle(e);
			}
		} else {
			array.setSize(len);
		}
		return array;
	}

	private byte[] readByteChunks(int len) throws IOException {
		// Caps the buffer at 8192 bytes. read may return fewer bytes than asked, so the loop
		// continues until len bytes are collected; len 20000 needs at least three reads, of 8192,
		// 8192 and 3616. A -1 from read before then throws EOFException.
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buffer = new byte[chunk];
		int remaining = len;
		while (remaining > 0) {
			int n = dataIn.read(buffer, 0, Math.min(remaining, buffer.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/****************************************************************/
	// ARRAY: INT
	/****************************************************************/

	public IntArray writeArray(IntArray array) {
		// max arrays size is 32767
		LangHelper.validate(array.size <= 32767);
		// Short count then one int per element.
		writeShort(array.size);
		for (int i = 0; i < array.size; i++) {
			writeInt(array.get(i));
		}
		return array;
	}

	public IntArray readArray(IntArray array) {
		if (array == null) {
			array = new IntArray();
		} else {
			array.clear();
		}
		// The count is narrowed to short, mirroring writeShort; the array is created when null and
		// cleared otherwise.
		short size = (short) readShort();
		array.ensureCapacity(size);
		for (int i = 0; i < size; i++) {
			array.add(readInt());
		}
		return array;
	}

	/****************************************************************/
	// ARRAY: FLOAT
	/****************************************************************/

	public FloatArray writeArray(FloatArray array) {
		// max arrays size is 32767
		LangHelper.validate(array.size <= 32767);
		writeShort(array.size);
		for (int i = 0; i < array.size; i++) {
			writeFloat(array.get(i));
		}
		return array;
	}

	public FloatArray readArray(FloatArray array) {
		// Unlike the int variant, a non-null array must be passed here.
		array.clear();
		short size = (short) readShort();
		array.ensureCapacity(size);
		for (int i = 0; i < size; i++) {
			array.add(readFloat());
		}
		return array;
	}

	/****************************************************************/
	// ARRAY: STRINGS
	/****************************************************************/

	public void writeArray(Array<String> array) {
		// max arrays size is 32767
		LangHelper.validate(array.size <= 32767);
		// Each element goes through writeString, so null elements round-trip.
		writeShort(array.size);
		for (int i = 0; i < array.size; i++) {
			writeString(array.get(i));
		}
	}

	public void readArray(Array<String> array) {
		// Elements go through readString and so through the string cache.
		array.clear();
		int size = readShort();
		array.ensureCapacity(size);
		for (int i = 0; i < size; i++) {
			array.add(readString());
		}
	}

	/****************************************************************/
	// ARRAY
	/****************************************************************/
	public void writeArray(int[] arr, int begin, int end) {
		// Writes the elements from begin up to end minus one; the count must fit in a short.
		int size = end - begin;
		LangHelper.validate(size <= 32767);
		writeShort(size);
		for (int i = begin; i < end; i++) {
			writeInt(arr[i]);
		}
	}

	public void writeArray(int[] arr) {
		writeArray(arr, 0, arr.length);
	}

	public void readArray(int[] arr, int beginRead) {
		// beginRead 0 zeroes the whole array first, so slots not covered by stored values read as
		// 0; a non-zero offset keeps existing contents. Values that would land past the end are
		// still read and discarded to keep the stream aligned: with a length-4 array, beginRead 2
		// and 3 stored values, slots 2 and 3 are filled and the third value is dropped.
		if (beginRead == 0) {
			Arrays.fill(arr, 0);
		}
		short size = (short) readShort();
		int maxlen = arr.length;
		for (int i = 0; i < size; i++) {
			if (i + beginRead < maxlen) {
				arr[i + beginRead] = readInt();
			} else {
				readInt();
			}
		}
	}

	public void readArray(int[] arr) {
		readArray(arr, 0);
	}

	/****************************************************************/
	// HOLDER
	/****************************************************************/

	public boolean writeHolder(MBooleanHolder mholder) {
		// Holder methods write or read the held primitive and return it, so the caller can use the
		// value without another get.
		boolean b = mholder.getBoolean();
		writeBoolean(b);
		return b;
	}

	public boolean readHolder(MBooleanHolder mholder) {
		boolean b = readBoolean();
		mholder.setBoolean(b);
		return b;
	}

	public int writeHolder(MIntHolder mholder) {
		int i = mholder.getInt();
		writeInt(i);
		return i;
	}

	public int readHolder(MIntHolder mholder) {
		int i = readInt();
		mholder.setInt(i);
		return i;
	}

	public long writeHolder(MLongHolder mholder) {
		long i = mholder.getLong();
		writeLong(i);
		return i;
	}

	public long readHolder(MLongHolder mholder) {
		long i = readLong();
		mholder.setLong(i);
		return i;
	}

	public float writeHolder(MFloatHolder mholder) {
		float f = mholder.getFloat();
		writeFloat(f);
		return f;
	}

	public float readHolder(MFloatHolder mholder) {
		float f = readFloat();
		mholder.setFloat(f);
		return f;
	}

	public void writeHolder(Holder<String> mholder) {
		// Goes through writeString, so a null held value is allowed.
		writeString(mholder.get());
	}

	public String readHolder(Holder<String> mholder) {
		String s = readString();
		mholder.set(s);
		return s;
	}
	/****************************************************************/
	// SMALL FINCTIONS
	/****************************************************************/

	/**
	 * Used for arrays and registries writing
	 */
	public void writeSize(int size) {
		// Each collection count written here must be at most 32767 and takes two bytes; readSize
		// reads it back as a signed short.
		validate(size <= 32767);
		writeShort(size);
	}

	public int writeSize(RegistryView<?> rview) {
		int size = rview.size();
		writeSize(size);
		return size;
	}

	public int writeSize(Map<?, ?> map) {
		int size = map.size();
		writeSize(size);
		return size;
	}

	public int writeSize(Array<?> array) {
		int size = array.size;
		writeSize(size);
		return size;
	}

	/**
	 * Reads the count and prepares the array by clearing it and reserving capacity, leaving the
	 * filling to the caller.
	 */
	public int readSize(Array<?> array) {
		int size = readSize();
		array.clear();
		array.ensureCapacity(size);
		return size;
	}

	public int readSize() {
		return readShort();
	}

	public void writePoint(PointFloat point) {
		// x then y; readPoint reads them in the same order.
		writeFloat(point.x);
		writeFloat(point.y);
	}

	public void readPoint(PointFloat point) {
		point.x = readFloat();
		point.y = readFloat();
	}

	/**
	 * Same layout as writeIdHashArray.
	 */
	public <I extends IdAware<String>> void writeRefs(Array<I> array) {
		int size = writeSize(array);
		for (int i = 0; i < size; i++) {
			writeIdHash(array.get(i));
		}
	}

	/**
	 * Uses the strict lookup and keeps unresolved entries as null.
	 */
	public <I extends IdAware<String>> void readRefs(Array<I> array, IdAwareSet<I> refs) {
		int size = readSize();
		array.clear();
		array.ensureCapacity(size);
		for (int i = 0; i < size; i++) {
			array.add(readIdHash(refs));
		}
	}

	/**
	 * Values outside the short range are rejected by the check before anything is written.
	 */
	public int writeShort(int i) {
		LangHelper.validate(i >= Short.MIN_VALUE && i <= Short.MAX_VALUE);
		try {
			dataOut.writeShort(i);
		} catch (IOException e) {
			handle(e);
		}
		return i;
	}

	public int readShort() {
		int i = 0;
		try {
			i = dataIn.readShort();
		} catch (IOException e) {
			handle(e);
		}
		return i;
	}

	/**
	 * only 127 bytes allowed, use {@link #writeInt(int)} for other values
	 */
	public int writeByte(int i) {
		LangHelper.validate(i >= Byte.MIN_VALUE && i <= Byte.MAX_VALUE);
		try {
			dataOut.writeByte(i);
		} catch (Exception e) {
			handle(e);
		}
		return i;
	}

	/**
	 * Returns the sign-extended byte, from -128 to 127.
	 */
	public int readByte() {
		int i = 0;
		try {
			i = dataIn.readByte();
		} catch (Exception e) {
			handle(e);
		}
		return i;
	}

	public double writeDouble(double i) {
		try {
			dataOut.writeDouble(i);
		} catch (IOException e) {
			handle(e);
		}
		return i;
	}

	public double readDouble() {
		double i = 0;
		try {
			i = dataIn.readDouble();
		} catch (IOException e) {
			handle(e);
		}
		return i;
	}

	public int writeInt(int i) {
		try {
			dataOut.writeInt(i);
		} catch (IOException e) {
			handle(e);
		}
		return i;
	}

	public int readInt() {
		int i = 0;
		try {
			i = dataIn.readInt();
		} catch (IOException e) {
			handle(e);
		}
		return i;
	}

	public long writeLong(long i) {
		try {
			dataOut.writeLong(i);
		} catch (Exception e) {
			handle(e);
		}
		return i;
	}

	public long readLong() {
		long i = 0;
		try {
			i = dataIn.readLong();
		} catch (Exception e) {
			handle(e);
		}
		return i;
	}

	public boolean writeBoolean(boolean i) {
		try {
			dataOut.writeBoolean(i);
		} catch (Exception e) {
			handle(e);
		}
		return i;
	}

	public boolean readBoolean() {
		boolean i = false;
		try {
			i = dataIn.readBoolean();
		} catch (Exception e) {
			handle(e);
		}
		return i;
	}

	/****************************************************************/
	// UNIT TASK
	/****************************************************************/
	public void writeTask(UnitSystemTimeTaskWrapper system) {
		// Encoding: a pending task writes getTimeOr0, a paused one the negated remaining time,
		// anything else 0, which readTask treats as no task.
		writeLong(system.isPending() ? system.getTimeOr0()
				: system.isPaused() ? -system.getRemainingTime() : 0);
	}

	public void readTask(UnitSystemTimeTaskWrapper system, Callable.CP<Unit> callback,
			long priority, long maxTime) {
		// The long is consumed even when system is null. 0 cancels the task; a negative value
		// schedules at systime() minus it, which adds the remaining amount, and then pauses; a
		// positive value is scheduled as is, capped by a positive maxTime.
		long time = readLong();
		if (system != null) {
			if (time != 0) {
				if (time < 0) {
					system.schedule(callback, priority, systime() - time);
					system.pause();
				} else {
					system.schedule(callback, priority, maxTime > 0 ? Math.min(maxTime, time) : time);
				}
			} else {
				system.cancelTask();
			}
		}
	}

	public void readTask(UnitSystemTimeTaskWrapper system, Callable.CP<Unit> callback,
			long priority) {
		readTask(system, callback, priority, 0);
	}

	/****************************************************************/
	// STRING
	/****************************************************************/

	public String writeString(String s) {
		// A boolean that is true for null comes first, then writeUTF's two-byte length and
		// modified UTF-8 text; writeUTF rejects text whose encoding exceeds 65535 bytes, and that
		// exception goes to handle.
		boolean isnull = s == null;
		try {
			writeBoolean(isnull);
			if (!isnull) {
				dataOut.writeUTF(s);
			}
		} catch (Exception e) {
			handle(e);
		}
		return s;
	}

	public static String getCachedString(String s) {
		if (s == null) {
			return null;
		}
		// Returns the earlier instance equal to s while its weak reference is live, otherwise
		// stores s as the shared instance; readString uses this so equal strings read from streams
		// share one object.
		WeakReference<String> ref = STRINGS_CACHE.get(s);
		String cached = ref == null ? null : ref.get();
		if (cached == null) {
			STRINGS_CACHE.put(s, new WeakReference<String>(s));
		} else {
			s = cached;
		}
		return s;
	}

	public String readString() {
		try {
			boolean isnull = readBoolean();
			if (isnull) {
				return null;
			}
			String utf = dataIn.readUTF();
			return getCachedString(utf);
		} catch (Exception e) {
			handle(e);
		}
		return null;
	}

	/**
	 * No null flag is written, so this must pair with readStringNotNull and not with readString.
	 */
	public String writeStringNotNull(String s) {
		validate(s != null);
		try {
			dataOut.writeUTF(s);
		} catch (Exception e) {
			handle(e);
		}
		return s;
	}

	public String readStringNotNull() {
		try {
			// Returns the decoded text directly, bypassing the string cache.
			return dataIn.readUTF();
		} catch (Exception e) {
			handle(e);
		}
		return null;
	}

	/****************************************************************/
	// FLOATS
	/****************************************************************/
	public float writeFloat(float f) {
		try {
			dataOut.writeFloat(f);
		} catch (IOException e) {
			handle(e);
		}
		return f;
	}

	public float readFloat() {
		try {
			return dataIn.readFloat();
		} catch (IOException e) {
			handle(e);
		}
		return 0;
	}

	/****************************************************************/
	// DATA
	/****************************************************************/

	public <T extends DataSerializer> Registry<T> writeRegistry(Registry<T> registry) {
		// Count then each item's own save output; no class tag is written, so the reader must know
		// each item's type.
		writeSize(registry);
		for (DataSerializer s : registry) {
			s.save(this);
		}
		return registry;
	}

	/**
	 * Writes save data for every item of list. All items must be mapped by
	 * their classes in {@code classes}
	 */
	public <T extends DataSerializer> Registry<T> writeData(Registry<T> list, Class<T>[] classes) {
		// Each item is preceded by the position of its exact class in classes as a short. With
		// classes {A, B} and items b1, a1, the stream holds count 2, then 1 and b1's data, then 0
		// and a1's data. A class not listed exactly fails the index check.
		writeSize(list);
		for (T s : list) {
			int index = LangHelper.indexOf(classes, s.getClass());
			LangHelper.validate(index >= 0);
			writeShort(index);
			s.save(this);
		}
		return list;
	}

	public <T extends DataSerializer> Registry<T> readData(Registry<T> l, Class<T>[] factories,
			Callable.CRP<T, Class<T>> f) {
		// With no factory given, the reflective default is used. Each index picks a class from
		// factories, which must list classes in the writer's order; the new instance loads its own
		// data and is appended to l without clearing it.
		if (f == null) {
			f = (Callable.CRP) cast(ReflectHelper.DEFAULT_FACTORY);
		}
		int size = readSize();
		for (int i = 0; i < size; i++) {
			int index = readShort();
			LangHelper.validate(index >= 0 && index < factories.length);
			Class<T> factory = factories[index];
			T t = f.call(factory);
			t.load(this);
			l.add(t);
		}
		return l;
	}

	/****************************************************************/
	// INDEX
	/****************************************************************/
	/**
	 * @return data from holder for convenience
	 */
	public <T> T writeIndex(Registry<T> list, Holder<T> added) {
		// Stores the held item's position in list, or -1 for null; the reader needs the same items
		// in the same order.
		T t = added.get();
		writeInt(t == null ? -1 : list.indexOf(t));
		return t;
	}

	public <T> T readIndex(Registry<T> list, Holder<T> addTo) {
		// -1 yields null; any other value is used directly as a position in list.
		int ind = readInt();
		T unit = ind == -1 ? null : list.get(ind);
		addTo.set(unit);
		return unit;
	}

	/**
	 * @return data from holder for convenience
	 */
	public <T> T writeIndex(Array<T> list, Holder<T> added) {
		T t = added.get();
		// indexOf with identity true compares by reference, so an equal but distinct object is not
		// found.
		writeInt(t == null ? -1 : list.indexOf(t, true));
		return t;
	}

	public <T> T readIndex(Array<T> list, Holder<T> addTo) {
		int ind = readInt();
		T unit = ind == -1 ? null : list.get(ind);
		addTo.set(unit);
		return unit;
	}

	/****************************************************************/
	// REF WORKS
	/****************************************************************/
	public void refIO(Object object, boolean read) {
		refIO(object, null, read);
	}

	public void refRead(Object object, Class<?> context) {
		refIO(object, context, true);
	}

	public void refRead(Object context) {
		refRead(context, null);
	}

	public void refWrite(Object object, Class<?> context) {
		refIO(object, context, false);
	}

	public void refWrite(Object context) {
		refWrite(context, null);
	}

	public void refIO(Object program, Class<?> context, boolean read) {
		// Every ref variant ends here; the read flag selects the direction and
		// DataIOProgramManager.exec does the work with this instance.
		DataIOProgramManager.exec(this, program, context, read);
	}

	/****************************************************************/
	// BYTES
	/****************************************************************/
	public byte[] writeByteArray(byte[] bytes) {
		try {
			// Length -1 marks null and 0 an empty array, so readByteArray can tell them apart.
			int len = bytes == null ? -1 : bytes.length;
			dataOut.writeInt(len);
			if (len > 0) {
				dataOut.write(bytes);
			}
		} catch (Exception e) {
			handle(e);
		}
		return bytes;
	}

	public byte[] readByteArray() {
		byte[] bytes = null;
		try {
			// Mirrors writeByteArray: a negative length gives null, zero a new empty array, a
			// positive one chunked reading.
			int len = dataIn.readInt();
			if (len > 0) {
				bytes = readByteChunks(len);
			} else {
				bytes = len < 0 ? null : new byte[0];
			}
		} catch (Exception e) {
			handle(e);
		}
		return bytes;
	}

	public int writeByteUnsigned(int i) {
		// Shifts 0..255 down by 128 into the signed byte range: 200 is stored as 72, and
		// readByteUnsigned adds 128 back to get 200.
		LangHelper.validate(i >= 0 && i <= 255);
		try {
			dataOut.writeByte(i - 128);
		} catch (IOException e) {
			handle(e);
		}
		return i;
	}

	public int readByteUnsigned() {
		int i = readByte();
		i = i + 128;
		LangHelper.validate(i >= 0 && i <= 255);
		return i;
	}

	public int writeBytes(ByteArrayOutputStreamEx stream) {
		// Only the first getPos bytes of the stream's buffer are written, behind an int length.
		int size = stream.getPos();
		try {
			dataOut.writeInt(size);
			if (size > 0) {
				byte[] buffer = stream.getBuffer();
				dataOut.write(buffer, 0, size);
			}
		} catch (IOException e) {
			handle(e);
		}
		return size;
	}

	public int readBytes(ByteArrayOutputStreamEx stream) {
		int size = 0;
		try {
			size = dataIn.readInt();
			// reset(size) is called before getBuffer so that the buffer fetched is the one in
			// place after the reset; readFully then fills its first size bytes.
			stream.reset(size);
			if (size > 0) {
				byte[] buffer = stream.getBuffer();
				dataIn.readFully(buffer, 0, size);
			}
		} catch (IOException e) {
			handle(e);
		}
		return size;
	}

	@Override
	public void close() {
		// Closes whichever streams are present; the fields keep their references, unlike clear.
		if (dataIn != null) {
			IOHelper.safeClose(dataIn);
		}
		if (dataOut != null) {
			IOHelper.safeClose(dataOut);
		}
	}

	public void clear() {
		// Closes, then drops both streams; a stream must be assigned again before the instance is
		// reused.
		close();
		dataIn = null;
		dataOut = null;
	}

	//Properties
	@SuppressWarnings("unchecked")
	public int writeProperties(Properties p) {
		// Int count, then key and value through writeString per entry; each key needs a non-null
		// String value from getProperty.
		int oldSize = p.size();
		writeInt(oldSize);
		for (String key : (Set<String>) (Set) p.keySet()) {
			String valueObj = p.getProperty(key);
			writeString(key);
			LangHelper.validate(valueObj != null);
			writeString(valueObj);
		}
		return oldSize;
	}

	public Properties readProperties() {
		// Always returns a new Properties; a null key or value in the stream fails the check.
		Properties properties = new Properties();
		int size = readInt();
		for (int i = 0; i < size; i++) {
			String key = readString();
			String valueObj = readString();
			LangHelper.validate(key != null);
			LangHelper.validate(valueObj != null);
			properties.put(key, valueObj);
		}
		return properties;
	}

	/****************************************************************/
	// OUT,IN, etc
	/****************************************************************/
	/**
	 * Utilize object so that it {@link DataIO} closes after work.
	 */
	public static void saveAndClose(DataSerializer object, OutputStream out) {
		// Writes through a temporary instance and then closes that instance's stream.
		DataIO io = new DataIO(out);
		object.save(io);
		io.close();
	}

	public static void loadAndClose(DataSerializer object, InputStream in) {
		DataIO io = new DataIO(in);
		object.load(io);
		io.close();
	}

	public static byte[] saveBytes(DataSerializer object) {
		// ByteArrayOutputStream keeps its bytes after closing, so toByteArray still returns the
		// saved data.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		saveAndClose(object, out);
		return out.toByteArray();
	}

	public static void loadBytes(DataSerializer object, byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		loadAndClose(object, in);
	}

	//  VERSIONED ################################################

	public static byte[] saveBytes(VersionedDataSerializer object) {
		// Like the plain saveBytes but with the version byte first via saveVersioned; read it back
		// with the versioned loadBytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataIO io = new DataIO(out);
		io.saveVersioned(object);
		io.close();
		return out.toByteArray();
	}

	public static void loadBytes(VersionedDataSerializer object, byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		DataIO io = new DataIO(in);
		io.loadVersioned(object);
		io.close();
	}

	//Data Serializer ############################################

	public void writeStringHash(String s) {
		// Stores only the hashCode, 0 for null; readStringHash resolves it against candidate
		// strings.
		writeInt(s == null ? 0 : s.hashCode());
	}

	public String readStringHash(String[] strings) {
		// Returns the first non-null candidate whose hashCode equals the stored value, or null
		// when 0 was stored or nothing matches; with candidates {null, "a", "b"} and the stored
		// hash of "b", the result is "b".
		int hash = readInt();
		if (hash == 0) {
			return null;
		}
		for (String s : strings) {
			if (s == null) {
				continue;
			}
			if (s.hashCode() == hash) {
				return s;
			}
		}
		return null;
	}

	public void saveVersioned(VersionedDataSerializer serializer) {
		// The version goes first as one byte, so it must fit in a signed byte; loadVersioned reads
		// it back and hands it to load, letting the serializer branch on the format it was saved
		// with.
		writeByte(serializer.getVersion());
		serializer.save(this);
	}

	public void loadVersioned(VersionedDataSerializer serializer) {
		byte version = (byte) readByte();
		serializer.load(this, version);
	}

	/****************************************************************/
	// STRING ARRAY
	/****************************************************************/

	public void writeStringArrayNotNull(String[] strings) {
		// Int length then each string through writeStringNotNull, so no element may be null.
		validate(strings != null);
		writeInt(strings.length);
		for (String string : strings) {
			writeStringNotNull(string);
		}
	}

	public String[] readStringArrayNotNull() {
		// The length is an int here, not a short as for the collection methods.
		int length = readInt();
		String[] strings = new String[length];
		for (int i = 0; i < length; i++) {
			strings[i] = readStringNotNull();
		}
		return strings;
	}

	public void writeStringArray(String[] strings) {
		// -1 marks a null array; a zero length writes nothing more and reads back as an empty
		// array.
		int length = strings == null ? -1 : strings.length;
		writeInt(length);
		if (length > 0) {
			for (String string : strings) {
				writeString(string);
			}
		}
	}

	public String[] readStringArray() {
		int length = readInt();
		if (length == -1) {
			return null;
		}
		String[] strings = new String[length];
		for (int i = 0; i < length; i++) {
			strings[i] = readString();
		}
		return strings;
	}

	/****************************************************************/
	// OBJECT
	/****************************************************************/

	public void writeObject(Object object, BeanIO io) {
		try {
			// Delegates to BeanIO on the underlying stream; the bytes it writes sit in this
			// stream's layout between the neighbouring calls.
			io.write(object, dataOut);
		} catch (IOException e) {
			handle(e);
		}
	}

	public <T> T readObject(Class<T> objectClass, BeanIO io) {
		T v = null;
		try {
			v = io.read(objectClass, dataIn);
		} catch (IOException e) {
			handle(e);
		}
		return v;
	}

	/****************************************************************/
	// CHECKSUM
	/****************************************************************/

	public static DataIO checkedOutput() {
		// Bytes written to the returned instance pass through a CheckedOutputStream that updates
		// the CRC32 before reaching the NullOutputStream; checksum.getValue() afterwards gives the
		// CRC of the serialized form.
		CRC32 crc = new CRC32();
		CheckedOutputStream outputStream = new CheckedOutputStream(new NullOutputStream(), crc);
		DataIO io = new DataIO(outputStream);
		io.checksum = crc;
		return io;
	}

	/****************************************************************/
	// INTINTMAP
	/****************************************************************/

	public void writeIntIntMap(IntIntMap map) {
		LangHelper.validate(map != null);
		// Short count, then key and value ints per entry in the map's iteration order.
		writeSize(map.size);
		for (IntIntMap.Entry entry : map.entries()) {
			writeInt(entry.key);
			writeInt(entry.value);
		}
	}

	public IntIntMap readIntIntMap(IntIntMap map) {
		// A null map is replaced by a new one and a given one is cleared, so the caller must use
		// the returned map.
		if (map == null) {
			map = new IntIntMap();
		} else {
			map.clear();
		}
		int size = readSize();
		for (int i = 0; i < size; i++) {
			map.put(readInt(), readInt());
		}
		return map;
	}

	/****************************************************************/
	// LIST
	/****************************************************************/
	boolean writeSizeList(List<?> list) {
		// Int size with -1 for null; the return tells the caller whether elements follow.
		writeInt(list == null ? -1 : list.size());
		return list != null;
	}

	int readSizeList() {
		return readInt();
	}

	<T> List<T> initList(List<T> list, int size) {
		// -1 gives null regardless of the list passed in; otherwise the given list is cleared or a
		// new ArrayList is created.
		if (size == -1) {
			list = null;
		} else if (list == null) {
			list = new ArrayList<T>();
		} else {
			list.clear();
		}
		return list;
	}

	public void writeListInteger(List<Integer> list) {
		if (writeSizeList(list)) {
			// Elements are unboxed for writeInt, so the list must not contain null elements.
			for (Integer i : list) {
				writeInt(i);
			}
		}
	}

	public List<Integer> readListInteger(List<Integer> list) {
		// A null list read back returns null even when a list was passed in.
		int size = readSizeList();
		list = initList(list, size);
		if (size >= 0) {
			for (int i = 0; i < size; i++) {
				list.add(readInt());
			}
		}
		return list;
	}

	public List<Integer> readListInteger() {
		return readListInteger(null);
	}

	public void writeListString(List<String> list) {
		if (writeSizeList(list)) {
			// writeString keeps null elements.
			for (String i : list) {
				writeString(i);
			}
		}
	}

	public List<String> readListString(List<String> list) {
		int size = readSizeList();
		list = initList(list, size);
		if (size >= 0) {
			for (int i = 0; i < size; i++) {
				list.add(readString());
			}
		}
		return list;
	}

	public List<String> readListString() {
		return readListString(null);
	}

	/****************************************************************/
	// RECT
	/****************************************************************/
	public void writeRectInt(RectInt rectInt) {
		// Field order x, y, w, h must match readRectInt.
		writeInt(rectInt.x);
		writeInt(rectInt.y);
		writeInt(rectInt.w);
		writeInt(rectInt.h);
	}

	public RectInt readRectInt(RectInt rectInt) {
		if (rectInt == null) {
			// Reuses the given rectangle, or creates one when null is passed.
			rectInt = new RectInt();
		}
		rectInt.x = readInt();
		rectInt.y = readInt();
		rectInt.w = readInt();
		rectInt.h = readInt();
		return rectInt;
	}

	/****************************************************************/
	// SECURED INT
	/****************************************************************/
	public void writeSecuredInt(SecuredInt securedInt) {
		// Null flag, true for null, then the plain int value from get.
		boolean isnull = securedInt == null;
		writeBoolean(isnull);
		if (!isnull) {
			int val = securedInt.get();
			writeInt(val);
		}
	}

	public SecuredInt readSecuredInt() {
		// Builds a new SecuredInt from the stored value, or returns null when the flag was set.
		boolean isnull = readBoolean();
		SecuredInt securedInt = null;
		if (!isnull) {
			int val = readInt();
			securedInt = new SecuredInt(val);
		}
		return securedInt;
	}

	public boolean writeBooleanIsNotNull(Object object) {
		// Writes true for a non-null object, the opposite polarity from the null flags of
		// writeString and writeSecuredInt, and returns it so the caller writes the object's data
		// only when present.
		return writeBoolean(object != null);
	}
}
