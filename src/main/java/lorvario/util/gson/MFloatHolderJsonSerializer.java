/*
 * Gson adapter that writes an MFloatHolder as its bare float value, with no object around it.
 * Reading converts the JSON with Gson to a float and stores it with setFloat in a new
 * MFloatHolder.
 */
package lorvario.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import lorvario.util.lang.value.MFloatHolder;

public class MFloatHolderJsonSerializer implements JsonDeserializer<MFloatHolder>, JsonSerializer<MFloatHolder> {

	@Override
	public MFloatHolder deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext context) throws JsonParseException {
		MFloatHolder v = new MFloatHolder();
		// The Float from Gson is unboxed for setFloat.
		v.setFloat(context.<Float> deserialize(arg0, float.class));
		return v;
	}

	@Override
	public JsonElement serialize(MFloatHolder arg0, Type arg1, JsonSerializationContext context) {
		// Writes only what getValue returns on the object from get.
		return context.serialize(arg0.get().getValue());
	}

}
