/*
 * Reads and writes beans as JSON text through one libgdx Json object, with serializers added so
 * that a Class is stored as its name and a Date as a formatted string. getInstance creates the
 * shared object on first use, and read, write and toString go through that object's Json.
 * toStringSafe uses a separate Json, also made on first use, that turns byte arrays and
 * MBooleanHolder into short readable text for debug output; its readers return null, so that
 * output is not meant to be read back.
 */
package lorvario.util.gdx.json;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializer;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lorvario.common.api.io.impl.AbstractTextBeanIO;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.reflect.ReflectHelper;

/**
 * Json bean serialization that use libgdx {@link com.badlogic.gdx.utils.Json} serialization features
 * 
 * 
 */
public class GdxJsonBeanIO extends AbstractTextBeanIO {

	private static GdxJsonBeanIO instance;

	/**
	 * A Class is written as its fully qualified name and turned back into a Class with
	 * ReflectHelper.getClass.
	 */
	static final Serializer<Class> classSerializer = new Serializer<Class>() {

		@Override
		public void write(Json json, Class object, Class knownType) {
			json.writeValue(object.getName());
		}

		@Override
		public Class read(Json json, JsonValue jsonData, Class type) {
			return ReflectHelper.getClass(jsonData.asString());
		}
	};

	static final Serializer<Date> dateSerializer = new Serializer<Date>() {
		
		// The pattern includes milliseconds and a numeric zone offset such as +0100.
		// SimpleDateFormat keeps mutable state, so every format and parse below locks on df.
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

		@Override
		public void write(Json json, Date object, Class knownType) {
			synchronized (df) {
				json.writeValue(df.format(object));				
			}
		}

		@Override
		public Date read(Json json, JsonValue jsonData, Class type) {
			String s = jsonData.asString();
			Date result;
			synchronized (df) {
				try {
					result = df.parse(s);
				} catch (ParseException e) {
					// If handleRuntime returns normally, the date read is null.
					LangHelper.handleRuntime(e);
					result = null;
				}				
			}
			return result;
		}
	};

	/**
	 * The json field's initializer runs right after super(), before this body, so json already
	 * exists here even though it is declared further down.
	 */
	GdxJsonBeanIO() {
		super();
		json.setSerializer(Class.class, classSerializer);
		json.setSerializer(Date.class, dateSerializer);

	}

	public static GdxJsonBeanIO getInstance() {
		if (instance == null) {
			instance = new GdxJsonBeanIO();
		}
		return instance;
	}

	public static final String FORMAT = "json";

	/**
	 * OutputType.json produces standard JSON, with every name quoted.
	 */
	final Json json = new Json(JsonWriter.OutputType.json);

	@Override
	public String getFormat() {
		return FORMAT;
	}

	@Override
	public <T> T read(Class<T> clazz, Reader r) {
		return json.fromJson(clazz, r);
	}

	@Override
	public <T> void write(T o, Writer w) {
		// written as text: Json.toJson(Object, Writer) would close the writer, which the caller
		// still flushes
		try {
			w.write(json.toJson(o));
		} catch (IOException e) {
			// An IOException from the writer is passed to handleRuntime, not thrown.
			LangHelper.handleRuntime(e);
		}
	}

	public <T> T read(Class<T> clazz, String r) {
		return read(clazz, new StringReader(r));
	}

	/**
	 * Uses the shared instance, so the Class and Date serializers apply.
	 */
	public static <T> String toString(T o) {
		StringWriter w = new StringWriter();
		GdxJsonBeanIO.getInstance().write(o, w);
		return w.toString();
	}

	/**
	 * Separate from json, so the debug serializers never change what write produces.
	 */
	static Json safeJson;

	/**
	 * Makes a string representation of the object <br>
	 * useful for debugging
	 */
	public static <T> String toStringSafe(T o, boolean addPrototypes) {
		// Null and exceptions are answered before any reflective walk, and an exception is shown
		// by its toString.
		if (o == null) {
			return "null";
		} else if (o instanceof Exception) {
			return String.valueOf(o);
		}
		if (safeJson == null) {
			safeJson = new Json();
			// Byte arrays are printed through StringHelper.toStringShort rather than as a full
			// array of numbers.
			safeJson.setSerializer(byte[].class, new Serializer<byte[]>() {

				@Override
				public void write(Json json, byte[] object, Class knownType) {
					json.writeValue(StringHelper.toStringShort(object));
				}

				@Override
				public byte[] read(Json json, JsonValue jsonData, Class type) {
					return null;
				}
			});
			safeJson.setSerializer(MBooleanHolder.class, new Serializer<MBooleanHolder>() {

				@Override
				public void write(Json json, MBooleanHolder object, Class knownType) {
					json.writeValue(object == null ? "null" : String.valueOf(object.getBoolean()));
				}

				@Override
				public MBooleanHolder read(Json json, JsonValue jsonData, Class type) {
					return null;
				}
			});

		}
		// The prototype flag is set and used under one lock, so a concurrent call cannot switch it
		// between the set and the print.
		synchronized (safeJson) {
			safeJson.setUsePrototypes(addPrototypes);
			return safeJson.prettyPrint(o);
		}
	}

	/**
	 * Passes false, so prototype-based omission of fields is turned off.
	 */
	public static <T> String toStringSafe(T o) {
		return toStringSafe(o, false);
	}

}
