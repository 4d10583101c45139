/*
 * Gson adapter that stores a Class as its fully qualified name string. A null Class is written as
 * JSON null. Reading takes the string and resolves it with ReflectHelper.getClass, so the named
 * class must be available to that helper.
 */
package lorvario.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import lorvario.util.reflect.ReflectHelper;

public class ClassJsonSerializer implements JsonDeserializer<Class<?>>, JsonSerializer<Class<?>> {

	@Override
	public Class<?> deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext context) throws JsonParseException {
		return ReflectHelper.getClass(context.<String> deserialize(arg0, String.class));
	}

	@Override
	public JsonElement serialize(Class<?> arg0, Type arg1, JsonSerializationContext context) {
		// getName gives the binary name, which matches the form ReflectHelper.getClass is given on
		// reading.
		return arg0 != null ? context.serialize(arg0.getName()) : JsonNull.INSTANCE;
	}

}
