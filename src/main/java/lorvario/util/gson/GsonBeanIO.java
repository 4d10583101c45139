/*
 * Reads and writes beans as pretty-printed JSON with one Gson object, which has adapters for
 * Class, the mutable holders and the libgdx primitive and object arrays. Most objects go straight
 * to Gson. A List is written inside a ListWrapper envelope that records an element class name, and
 * a read whose target class accepts an ArrayList unpacks that envelope and converts each element
 * to the recorded class.
 */
package lorvario.util.gson;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import lorvario.common.api.io.impl.AbstractTextBeanIO;
import lorvario.util.lang.Holder;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.reflect.ReflectHelper;

public class GsonBeanIO extends AbstractTextBeanIO {

	/**
	 * Created eagerly when the class loads, so its Gson is built only once.
	 */
	public static final GsonBeanIO instance = new GsonBeanIO();

	public static final String FORMAT = "json";

	public Gson gson;

	JsonParser parser = new JsonParser();

	private GsonBeanIO() {
		GsonBuilder b = new GsonBuilder();

		// Allows NaN and infinite float and double values to be written, where Gson would
		// otherwise reject them with an exception.
		b.serializeSpecialFloatingPointValues();

		b.registerTypeAdapter(Class.class, new ClassJsonSerializer());

		b.registerTypeAdapter(MBooleanHolder.class, new MBooleanHolderJsonSerializer());
		b.registerTypeAdapter(MFloatHolder.class, new MFloatHolderJsonSerializer());
		b.registerTypeAdapter(MIntHolder.class, new MIntHolderJsonSerializer());
		b.registerTypeAdapter(Holder.class, new HolderJsonSerializer());

		b.registerTypeAdapter(Array.class, new ArrayJsonSerializer());
		b.registerTypeAdapter(BooleanArray.class, new BooleanArrayJsonSerializer());
		b.registerTypeAdapter(ByteArray.class, new ByteArrayJsonSerializer());
		b.registerTypeAdapter(FloatArray.class, new FloatArrayJsonSerializer());
		b.registerTypeAdapter(IntArray.class, new IntArrayJsonSerializer());
		b.registerTypeAdapter(LongArray.class, new LongArrayJsonSerializer());

		gson = b.setPrettyPrinting().create();

	}

	@Override
	public <T> T read(Class<T> clazz, Reader r) {
		Object result = null;
		// True for ArrayList and for its supertypes such as List, Collection and Object, so
		// reading into Object.class also expects the list envelope.
		if(clazz.isAssignableFrom(ArrayList.class)){
			ListWrapper lw = gson.fromJson(r, ListWrapper.class);
			// If the content is missing, the result stays null. A list written without an element
			// type, for example an empty one, is read with Object as its element class.
			if(lw!=null && lw.content!=null){
				//FIXME how to deal with List<List<Integer>>?
				Class elementType = lw.elementType != null ? ReflectHelper.getClass(lw.elementType) : Object.class;
				// content holds the list's JSON as a string, so it is parsed again here to reach
				// the elements.
				JsonElement content = parser.parse(lw.content);
				JsonArray array = content.getAsJsonArray();
				int n = array.size();
				List list = new ArrayList(n);
				for (int i = 0; i < n; i++) {
					JsonElement element = array.get(i);
					// Every element is converted to the one recorded class, whatever class it had
					// when written.
					Object o = gson.fromJson(element, elementType);
					list.add(o);
				}
				result = list;
			}
		} else {		
			result = gson.fromJson(r, clazz);
		}
		return (T) result;
	}

	@Override
	public <T> void write(T o, Writer w) {
		// A list is written as an envelope, for example
		// {"content":"[...]","elementType":"pkg.Foo"}. The element class comes from the first
		// non-null element, and every element is read back as that class.
		if (o instanceof List) {
			List list = (List) o;
			ListWrapper lw = new ListWrapper();
			int n = list.size();
			// The loop stops at the first non-null element, so an all-null list leaves elementType
			// null.
			for (int i = 0; i < n && lw.elementType == null; i++) {
				Object wrapped = list.get(i);
				if (wrapped != null) {
					Class elementType = wrapped.getClass();
					lw.elementType = elementType.getName();
				}
			}
			// The list is turned into JSON text first and stored as a string field, so it appears
			// escaped inside the envelope.
			lw.content = gson.toJson(list);
			gson.toJson(lw, w);
		} else {
			gson.toJson(o, w);
		}
	}

	public static <T> String toString(T o) {
		StringWriter w = new StringWriter();
		instance.write(o, w);
		return w.toString();
	}

	@Override
	public String getFormat() {
		return FORMAT;
	}

	/**
	 * The envelope for lists: content is the list's JSON text and elementType is the class name or
	 * null.
	 */
	static class ListWrapper {
		public String content;
		public String elementType;
	}

}
