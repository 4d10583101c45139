/*
 * Gson adapter for the libgdx BooleanArray type. Writing emits the values from toArray as a JSON
 * array, or JSON null when the BooleanArray is null. Reading lets Gson build a boolean[] and
 * passes it to the BooleanArray constructor.
 */
package lorvario.util.gson;

import com.badlogic.gdx.utils.BooleanArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanArrayJsonSerializer implements JsonDeserializer<BooleanArray>, JsonSerializer<BooleanArray> {

	@Override
	public BooleanArray deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext context) throws JsonParseException {

		// Gson does the element conversion, so each entry must be readable as a boolean.
		boolean[] booleanArray = context.deserialize(arg0, boolean[].class);

		return new BooleanArray(booleanArray);

	}

	@Override
	public JsonElement serialize(BooleanArray arg0, Type arg1, JsonSerializationContext context) {
		JsonElement result;
		if (arg0 != null) {
			result = context.serialize(arg0.toArray());
		} else {
			result = JsonNull.INSTANCE;
		}
		return result;
	}

}
