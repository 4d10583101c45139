/*
 * Gson adapter for the libgdx FloatArray type. Writing emits the values from toArray as a JSON
 * array, or JSON null when the FloatArray is null. Reading lets Gson build a float[] and passes it
 * to the FloatArray constructor.
 */
package lorvario.util.gson;

import com.badlogic.gdx.utils.FloatArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class FloatArrayJsonSerializer implements JsonDeserializer<FloatArray>, JsonSerializer<FloatArray> {

	@Override
	public FloatArray deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext context) throws JsonParseException {

		// Gson converts each number in the array to a float.
		float[] booleanArray = context.deserialize(arg0, float[].class);

		return new FloatArray(booleanArray);

	}

	@Override
	public JsonElement serialize(FloatArray arg0, Type arg1, JsonSerializationContext context) {
		JsonElement result;
		if (arg0 != null) {
			result = context.serialize(arg0.toArray());
		} else {
			result = JsonNull.INSTANCE;
		}
		return result;
	}

}
