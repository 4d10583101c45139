/*
 * Gson adapter for the libgdx Array type. Writing emits the elements of toArray as a JSON array,
 * or JSON null for a null Array. Reading finds the element class from the first type argument with
 * ReflectHelper.getGenericType, lets Gson fill a Java array of that class and wraps it in a new
 * Array.
 */
package lorvario.util.gson;

import com.badlogic.gdx.utils.Array;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import lorvario.util.reflect.ReflectHelper;

public class ArrayJsonSerializer implements JsonDeserializer<Array<?>>, JsonSerializer<Array<?>> {

	@Override
	public Array<?> deserialize(JsonElement arg0, Type type, JsonDeserializationContext context) throws JsonParseException {
		int index = 0;
		Class<?> elementType = ReflectHelper.getGenericType(type, index);

		// The empty array only provides its class: for an Array of Foo, this yields Foo[].class
		// for Gson to read into.
		Object[] objectArray = (Object[]) java.lang.reflect.Array.newInstance(elementType, 0);

		objectArray = context.deserialize(arg0, objectArray.getClass());
		return new Array<Object>(objectArray);

	}

	@Override
	public JsonElement serialize(Array<?> arg0, Type type, JsonSerializationContext context) {
		JsonElement result;
		if (arg0 != null) {
			result = context.serialize(arg0.toArray());
		} else {
			result = JsonNull.INSTANCE;
		}
		return result;
	}

}
