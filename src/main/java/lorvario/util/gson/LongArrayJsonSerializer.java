/*
 * Gson adapter for the libgdx LongArray type. Writing emits the values from toArray as a JSON
 * array, or JSON null when the LongArray is null. Reading lets Gson build a long[] and passes it
 * to the LongArray constructor.
 */
package lorvario.util.gson;

import com.badlogic.gdx.utils.LongArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LongArrayJsonSerializer implements JsonDeserializer<LongArray>, JsonSerializer<LongArray> {

	@Override
	public LongArray deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext context) throws JsonParseException {

		// Gson converts each number in the array to a long.
		long[] booleanArray = context.deserialize(arg0, long[].class);

		return new LongArray(booleanArray);

	}

	@Override
	public JsonElement serialize(LongArray arg0, Type arg1, JsonSerializationContext context) {
		JsonElement result;
		if (arg0 != null) {
			result = context.serialize(arg0.toArray());
		} else {
			result = JsonNull.INSTANCE;
		}
		return result;
	}

}
