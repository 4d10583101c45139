/*
 * Gson adapter for Holder that writes only the held value, with no wrapper object. Reading finds
 * the value's type from the first type argument of the declared Holder type, lets Gson convert the
 * JSON to it and puts the result in a new Holder.Impl.
 */
package lorvario.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import lorvario.util.lang.Holder;
import lorvario.util.reflect.ReflectHelper;

public class HolderJsonSerializer implements JsonDeserializer<Holder<?>>, JsonSerializer<Holder<?>> {

	@Override
	public Holder<?> deserialize(JsonElement arg0, Type type, JsonDeserializationContext context) throws JsonParseException {
		int index = 0;
		// For a Holder of Foo this gives Foo, which then drives Gson's conversion of the element.
		Type elementType = ReflectHelper.getGenericType(type, index);
		return new Holder.Impl<Object>(context.deserialize(arg0, elementType));
	}

	@Override
	public JsonElement serialize(Holder<?> arg0, Type arg1, JsonSerializationContext context) {
		// Only the content is written, so the JSON cannot be told apart from the bare value.
		return context.serialize(arg0.get());
	}

}
