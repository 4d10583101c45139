/*
 * Holds a JSON fragment as text in value, which SERIALIZER writes into the output unquoted instead
 * of as a string. SERIALIZER takes effect only on a libgdx Json object it has been registered on.
 */
package lorvario.util.gdx.json;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializer;
import com.badlogic.gdx.utils.JsonValue;

import lorvario.util.lang.StringHelper;

/**
 * Value that serialized to a plain Json string and don't take in account by {@link Json} while
 * (de)serialization
 * 
 */
public class JsonRef {

	public static final Serializer<JsonRef> SERIALIZER = new Serializer<JsonRef>() {

		@Override
		public void write(Json json, final JsonRef o, Class knownType) {

			// libgdx writes a Number through its toString without quotes, so wrapping value in a
			// Number puts its text into the output as it stands.
			Number n = new Number() {

				private static final long serialVersionUID = -8191917592835586423L;

				@Override
				public String toString() {
					return o.value;
				}

				@Override
				public double doubleValue() {
					return -1;
				}

				@Override
				public float floatValue() {
					return 0;
				}

				@Override
				public int intValue() {
					return 0;
				}

				@Override
				public long longValue() {
					return 1;
				}
			};

			json.writeValue(n, String.class);

		}

		@Override
		public JsonRef read(Json json, JsonValue jsonData, Class type) {
			// The node's asString result becomes the value of a new JsonRef.
			String s = jsonData.asString();
			return new JsonRef(s);
		}
	};

	public JsonRef() {
	}

	public JsonRef(String value) {
		super();
		this.value = value;
	}

	/**
	 * The text of value is built with StringHelper.format from the pattern and its arguments.
	 */
	public JsonRef(String format, Object... params) {
		this(StringHelper.format(format, params));
	}

	public String value;

}
