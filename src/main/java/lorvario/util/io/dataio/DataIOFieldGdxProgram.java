/*
 * Serializes libGDX IntArray and FloatArray fields. The field's class is mapped to a GdxType at
 * init, and reads and writes switch on that GdxType.
 */
package lorvario.util.io.dataio;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import java.io.IOException;
import java.lang.reflect.Field;

public class DataIOFieldGdxProgram extends DataIOFieldAbstractProgram {

	public enum GdxType {
		floatArray(FloatArray.class), intArray(IntArray.class);

		final Class type;

		GdxType(Class type) {
			this.type = type;
		}

		/**
		 * Returns null for a class that is not listed; the factory only assigns this program to
		 * listed classes.
		 */
		public static GdxType resolve(Class type) {
			GdxType[] v = values();
			for (GdxType t : v) {
				if (t.type == type) {
					return t;
				}
			}
			return null;
		}
	}

	GdxType type;

	@Override
	public void init(Field field) {
		super.init(field);
		type = GdxType.resolve(fieldType);
	}

	@Override
	public void writeValue(DataIO dataIO, Object val) throws IOException {
		switch (type) {
			case intArray:
				dataIO.writeArray((IntArray) val);
				break;
			case floatArray:
				dataIO.writeArray((FloatArray) val);
				break;
		}
	}

	@Override
	public Object _readValue(DataIO dataIO, Object val) throws IOException {
		switch (type) {
			case intArray:
				if (val == null) {
					val = new IntArray();
				}
				dataIO.readArray((IntArray) val);
				break;
			case floatArray:
				if (val == null) {
					val = new FloatArray();
				}
				dataIO.readArray((FloatArray) val);
				break;
		}
		return val;
	}
}
