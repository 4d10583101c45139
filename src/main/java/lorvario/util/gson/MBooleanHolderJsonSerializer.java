/*
 * Gson adapter that writes an MBooleanHolder as a bare JSON value, with no object around it.
 * Reading converts the JSON to a primitive boolean, then stores it with setBoolean in a new
 * MBooleanHolder, so the holder read back is always a new object.
 */
package lorvario.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import lorvario.util.lang.value.MBoolean;
import lorvario.util.lang.value.MBooleanHolder;

public class MBooleanHolderJsonSerializer implements JsonDeserializer<MBooleanHolder>, JsonSerializer<MBooleanHolder> {

	@Override
	public MBooleanHolder deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext context) throws JsonParseException {
		MBooleanHolder v = new MBooleanHolder();
		// Asking for boolean.class makes Gson yield a Boolean, which is unboxed on assignment.
		boolean unboxedValue = context.deserialize(arg0, boolean.class);
		v.setBoolean(unboxedValue);
		return v;
	}

	@Override
	public JsonElement serialize(MBooleanHolder arg0, Type arg1, JsonSerializationContext context) {
		// Writes only the value field of the object get returns.
		return context.serialize(arg0.get().value);
	}

}
