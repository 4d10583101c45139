/*
 * Gson adapter that writes an MIntHolder as its bare int value, with no object around it. Reading
 * converts the JSON with Gson to an int and stores it with setInt in a new MIntHolder.
 */
package lorvario.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import lorvario.util.lang.value.MIntHolder;

public class MIntHolderJsonSerializer implements JsonDeserializer<MIntHolder>, JsonSerializer<MIntHolder> {

	@Override
	public MIntHolder deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext context) throws JsonParseException {
		MIntHolder v = new MIntHolder();
		// The Integer from Gson is unboxed for setInt.
		v.setInt(context.<Integer> deserialize(arg0, int.class));
		return v;
	}

	@Override
	public JsonElement serialize(MIntHolder arg0, Type arg1, JsonSerializationContext context) {
		// Writes only what getValue returns on the object from get.
		return context.serialize(arg0.get().getValue());
	}

}
