/*
 * Gson adapter for the libgdx ByteArray type. Writing emits the values from toArray as a JSON
 * array of numbers, or JSON null when the ByteArray is null. Reading lets Gson build a byte[] and
 * passes it to the ByteArray constructor.
 */
package lorvario.util.gson;

import com.badlogic.gdx.utils.ByteArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ByteArrayJsonSerializer implements JsonDeserializer<ByteArray>, JsonSerializer<ByteArray> {

	@Override
	public ByteArray deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext context) throws JsonParseException {

		// Gson converts each number in the array to a byte.
		byte[] booleanArray = context.deserialize(arg0, byte[].class);

		return new ByteArray(booleanArray);

	}

	@Override
	public JsonElement serialize(ByteArray arg0, Type arg1, JsonSerializationContext context) {
		JsonElement result;
		if (arg0 != null) {
			result = context.serialize(arg0.toArray());
		} else {
			result = JsonNull.INSTANCE;
		}
		return result;
	}

}
