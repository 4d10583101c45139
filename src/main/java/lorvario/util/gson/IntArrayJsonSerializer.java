/*
 * Gson adapter for the libgdx IntArray type. Writing emits the values from toArray as a JSON
 * array, or JSON null when the IntArray is null. Reading lets Gson build an int[] and passes it to
 * the IntArray constructor.
 */
package lorvario.util.gson;

import com.badlogic.gdx.utils.IntArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class IntArrayJsonSerializer implements JsonDeserializer<IntArray>, JsonSerializer<IntArray> {

	@Override
	public IntArray deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext context) throws JsonParseException {

		// Gson converts each number in the array to an int.
		int[] v = context.deserialize(arg0, int[].class);

		return new IntArray(v);

	}

	@Override
	public JsonElement serialize(IntArray arg0, Type arg1, JsonSerializationContext context) {
		JsonElement result;
		if (arg0 != null) {
			result = context.serialize(arg0.toArray());
		} else {
			result = JsonNull.INSTANCE;
		}
		return result;
	}

}
