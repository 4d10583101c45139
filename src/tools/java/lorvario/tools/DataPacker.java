package lorvario.tools;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import lorvario.brainplex.android.sp2BeanIO;
import lorvario.common.gdx.util.FileIndex;
import lorvario.common.gdx.util.SecuredFiles;
import lorvario.context.reflect.def.BeanDef;
import lorvario.util.gdx.json.GdxJsonBeanIO;
import lorvario.util.gdx.json.GdxJsonBeanIOs;
import lorvario.util.lang.StringHelper;

/**
 * Build tool, not part of the game: turns the data written as JSON into sp2BeanIO beans ("gio")
 * and packs them with the plain assets into the flat form {@link SecuredFiles} reads.
 * <p>
 * {@code DataPacker <data dir> <assets dir> <out dir> <secret>}
 * <ul>
 * <li>{@code <data dir>/a/b.json} becomes the asset {@code a/b.gio}, read by the project's
 * {@link GdxJsonBeanIO}. A top-level object names its class with "class"; anywhere, "class" takes
 * the simple name of any class sp2BeanIO knows, or a full name. A top-level string is written as a
 * String. A top-level array becomes an ArrayList whose element class is given in
 * {@code <data dir>/lists.properties} ({@code a/b = ObjInfo}), or else by each element's "class".
 * An IntIntMap is a JSON object; its keys and values are numbers, or names hashed with
 * String.hashCode() as the game does.</li>
 * <li>{@code <assets dir>/**} is taken byte for byte.</li>
 * <li>Every file is stored plain under {@link SecuredFiles#hashName(String)} with an index entry
 * (path hash, CRC32, length, not ciphered). The index is stored under the hashed name of "index",
 * XOR-ed with the secret's UTF-8 bytes from offset 0, as SecuredFiles reads it ciphered.</li>
 * </ul>
 * It fails instead of losing a value silently: a value left as a bare JsonValue or of a class
 * sp2BeanIO has no id for (both written as null), a number or character its field doesn't hold as
 * written (a byte over 127 wraps), a bean whose gio copy reads back different, a context bean class
 * that doesn't load, two paths with one name or hash.
 */
public class DataPacker {

	public static final String LISTS = "lists.properties";

	static final String CLASS = "class";

	final GdxJsonBeanIO jsonIO = GdxJsonBeanIOs.create();

	final Json json = GdxJsonBeanIOs.json(jsonIO);

	final GioIO gio = new GioIO();

	final Properties lists = new Properties();

	/**
	 * sp2BeanIO that remembers the classes it registers and lets the tool look up their ids.
	 */
	static class GioIO extends sp2BeanIO {

		// Filled by register() while the super constructors run, before field initializers would:
		// so it has none.
		List<Class<?>> registered;

		@Override
		protected void register(Class<?> type, int id) {
			super.register(type, id);
			if (registered == null) {
				registered = new ArrayList<Class<?>>();
			}
			if (id > 0) {
				registered.add(type);
			}
		}

		int id(Class<?> type) {
			return getId(type);
		}
	}

	static final Json.Serializer<IntIntMap> intIntMapSerializer = new Json.Serializer<IntIntMap>() {

		@Override
		public void write(Json json, IntIntMap map, Class knownType) {
			int[] keys = map.keys().toArray().toArray();
			Arrays.sort(keys);
			json.writeObjectStart();
			for (int key : keys) {
				json.writeValue(String.valueOf(key), map.get(key, 0));
			}
			json.writeObjectEnd();
		}

		@Override
		public IntIntMap read(Json json, JsonValue data, Class type) {
			IntIntMap map = new IntIntMap();
			for (JsonValue entry = data.child; entry != null; entry = entry.next) {
				map.put(toInt(entry.name), entry.isNumber() ? entry.asInt() : toInt(entry.asString()));
			}
			return map;
		}

		int toInt(String s) {
			return s.matches("-?\\d+") ? Integer.parseInt(s) : s.hashCode();
		}
	};

	public DataPacker() {
		for (Class<?> type : gio.registered) {
			if (!type.isEnum()) {
				String tag = type.getSimpleName();
				if (json.getClass(tag) != null) {
					throw new IllegalStateException("two classes named " + tag);
				}
				json.addClassTag(tag, type);
			}
		}
		json.setSerializer(IntIntMap.class, intIntMapSerializer);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			throw new IllegalArgumentException("usage: DataPacker <data dir> <assets dir> <out dir> <secret>");
		}
		TreeMap<String, byte[]> files = new DataPacker().collect(new File(args[0]), new File(args[1]));
		pack(files, new File(args[2]), args[3]);
		System.out.println("DataPacker: " + files.size() + " files packed into " + args[2]);
	}

	/**
	 * Logical asset path to bytes: the gio files made from the data dir, then the plain assets.
	 */
	public TreeMap<String, byte[]> collect(File dataDir, File assetsDir) throws IOException {
		TreeMap<String, byte[]> files = new TreeMap<String, byte[]>();
		File listsFile = new File(dataDir, LISTS);
		if (listsFile.isFile()) {
			try (Reader r = Files.newBufferedReader(listsFile.toPath(), StandardCharsets.UTF_8)) {
				lists.load(r);
			}
		}
		for (String path : list(dataDir)) {
			if (path.equals(LISTS)) {
				continue;
			}
			if (!path.endsWith(".json")) {
				throw fail(path, "only .json files and " + LISTS + " belong in " + dataDir);
			}
			String name = path.substring(0, path.length() - ".json".length());
			String text = new String(Files.readAllBytes(new File(dataDir, path).toPath()), StandardCharsets.UTF_8);
			byte[] bytes;
			try {
				bytes = toGio(name, text);
			} catch (IllegalStateException e) {
				throw e;
			} catch (RuntimeException e) {
				throw new IllegalStateException(path + ": " + e, e);
			}
			put(files, name + "." + gio.getFormat(), bytes);
		}
		for (String path : list(assetsDir)) {
			put(files, path, Files.readAllBytes(new File(assetsDir, path).toPath()));
		}
		return files;
	}

	/**
	 * Reads one data file with the JSON bean IO, checks it and writes it with sp2BeanIO.
	 */
	public byte[] toGio(String name, String text) throws IOException {
		JsonValue src = new JsonReader().parse(text);
		Object value;
		if (src.isArray()) {
			String element = lists.getProperty(name);
			value = json.fromJson(ArrayList.class, element == null ? null : classOf(element), text);
		} else if (src.isObject()) {
			if (!src.has(CLASS)) {
				throw fail(name, "a top-level object needs \"class\"");
			}
			value = jsonIO.read(Object.class, text);
		} else if (src.isString()) {
			value = jsonIO.read(String.class, text);
		} else {
			throw fail(name, "the top level must be an object, an array or a string");
		}
		check(name, "", src, value);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		gio.write(value, out);
		byte[] bytes = out.toByteArray();
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		Object back = gio.read(Object.class, in);
		String expected = json.toJson(value);
		String actual = json.toJson(back);
		if (in.available() != 0 || !expected.equals(actual)) {
			throw fail(name, "the gio copy reads back different:\n" + expected + "\n" + actual);
		}
		return bytes;
	}

	/**
	 * Walks the source JSON beside the value read from it.
	 */
	void check(String file, String at, JsonValue src, Object v) {
		if (v instanceof JsonValue) {
			throw fail(file + at, "has no \"class\" and no element type, it would be written as null");
		}
		if (v == null || src.isNull()) {
			return;
		}
		if (src.isObject()) {
			if (json.getSerializer(v.getClass()) != null) {
				return;
			}
			if (gio.id(v.getClass()) <= 0) {
				throw fail(file + at, "sp2BeanIO has no id for " + v.getClass().getName() + ", it would be written as null");
			}
			if (v instanceof BeanDef) {
				try {
					Class.forName(((BeanDef) v).className, false, DataPacker.class.getClassLoader());
				} catch (ClassNotFoundException e) {
					throw fail(file + at, "no class " + ((BeanDef) v).className);
				}
			}
			for (JsonValue child = src.child; child != null; child = child.next) {
				if (!CLASS.equals(child.name)) {
					check(file, at + "." + child.name, child, field(v, child.name));
				}
			}
		} else if (src.isArray()) {
			List<?> items = v instanceof List ? (List<?>) v : v.getClass().isArray() ? arrayItems(v) : null;
			if (items == null || items.size() != src.size) {
				throw fail(file + at, "the array is read as " + v);
			}
			int i = 0;
			for (JsonValue child = src.child; child != null; child = child.next, i++) {
				check(file, at + "[" + i + "]", child, items.get(i));
			}
		} else if (!fits(src, v)) {
			throw fail(file + at, src.toJson(JsonWriter.OutputType.json) + " is read as " + v + " ("
					+ v.getClass().getSimpleName() + ")");
		}
	}

	/**
	 * Whether a leaf value holds what the source says, as sp2BeanIO writes it.
	 */
	static boolean fits(JsonValue src, Object v) {
		String text = src.asString();
		if (v instanceof Character) {
			return src.isString() && text.length() == 1 && text.charAt(0) == (Character) v;
		}
		if (v instanceof Float) {
			return (Float) v == (float) src.asDouble();
		}
		if (v instanceof Double) {
			return (Double) v == src.asDouble();
		}
		if (v instanceof Number) {
			return new BigDecimal(text).compareTo(BigDecimal.valueOf(((Number) v).longValue())) == 0;
		}
		if (v instanceof Enum) {
			return ((Enum<?>) v).name().equals(text);
		}
		if (v instanceof Class) {
			return ((Class<?>) v).getName().equals(text);
		}
		return String.valueOf(v).equals(text);
	}

	static Object field(Object bean, String name) {
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(bean);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("no field " + name + " in " + bean.getClass().getName());
	}

	static List<Object> arrayItems(Object array) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0, n = Array.getLength(array); i < n; i++) {
			items.add(Array.get(array, i));
		}
		return items;
	}

	Class<?> classOf(String name) {
		Class<?> c = json.getClass(name);
		if (c == null) {
			try {
				c = Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw fail(LISTS, "no class " + name);
			}
		}
		return c;
	}

	/**
	 * Writes every file flat under its hashed name, and the XOR-ed index beside them, into an
	 * emptied out dir.
	 */
	public static void pack(Map<String, byte[]> files, File outDir, String secret) throws IOException {
		SecuredFiles names = new SecuredFiles(secret);
		outDir.mkdirs();
		for (File old : outDir.listFiles()) {
			if (old.isFile() && !old.delete()) {
				throw new IOException("cannot delete " + old);
			}
		}
		if (files.size() > Short.MAX_VALUE) {
			throw fail(outDir.getPath(), "more files than the index holds: " + files.size());
		}
		FileIndex index = new FileIndex();
		Map<String, String> byName = new HashMap<String, String>();
		Map<Integer, String> byHash = new HashMap<Integer, String>();
		String indexName = names.hashName(FileIndex.NAME);
		byName.put(indexName, FileIndex.NAME);
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			String path = e.getKey();
			byte[] bytes = e.getValue();
			String name = names.hashName(path);
			String other = byName.put(name, path);
			if (other != null) {
				throw fail(path, "has the stored name " + name + " of " + other);
			}
			other = byHash.put(path.hashCode(), path);
			if (other != null) {
				throw fail(path, "has the hash of " + other);
			}
			CRC32 crc = new CRC32();
			crc.update(bytes);
			index.add(path.hashCode(), crc.getValue(), bytes.length, false);
			Files.write(new File(outDir, name).toPath(), bytes);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		index.write(data);
		data.flush();
		byte[] bytes = out.toByteArray();
		byte[] key = StringHelper.getBytesUtf8(secret);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= key[i % key.length];
		}
		Files.write(new File(outDir, indexName).toPath(), bytes);
	}

	static void put(Map<String, byte[]> files, String path, byte[] bytes) {
		if (files.put(path, bytes) != null) {
			throw fail(path, "comes both from the data and from the assets");
		}
	}

	/**
	 * Relative paths ('/'-separated) of all files under dir, sorted; none if dir is missing.
	 */
	static List<String> list(File dir) throws IOException {
		List<String> paths = new ArrayList<String>();
		if (dir.isDirectory()) {
			Path root = dir.toPath();
			try (Stream<Path> walk = Files.walk(root)) {
				walk.filter(Files::isRegularFile).forEach(p -> paths.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
			}
		}
		paths.sort(null);
		return paths;
	}

	static IllegalStateException fail(String path, String message) {
		return new IllegalStateException(path + ": " + message);
	}
}
