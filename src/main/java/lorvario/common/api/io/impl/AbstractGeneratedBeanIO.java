/*
 * Serializes object graphs to a compact binary stream and back, using short type ids in place of
 * class names. writeObject and readObject mirror each other: every value starts with a 16-bit id,
 * where 0 means null, -1 an array followed by its component id, other negative ids the built-in
 * types handled here, and positive ids the types a subclass registers and handles through the
 * abstract create, read and write hooks. The shared classIdMap maps classes to ids and back, so
 * the writing and reading sides must register the same pairs. Nested values such as array, list
 * and bean elements recurse back into the two dispatchers.
 */
package lorvario.common.api.io.impl;

import com.badlogic.gdx.utils.IntIntMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;

import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.map.ClassMap;
import lorvario.util.lang.value.RangeFloat;
import lorvario.util.lang.value.RangeInt;
import lorvario.util.lang.value.SecuredInt;
import lorvario.util.lang.value.SecuredIntArray;

/**
 * Subclasses register their own types with positive ids in their constructors, which run after
 * this constructor has registered the built-ins, and implement create, read and write for those
 * ids.
 */
abstract public class AbstractGeneratedBeanIO extends AbstractBeanIO {

	/**
	 * Format name returned by getFormat.
	 */
	public static final String FORMAT = "gio";
	
	/**
	 * Same value as the -1 length the array, list and enum-array helpers write for a null
	 * container.
	 */
	static final int NULL_ARRAY_LENGTH = -1;
	
	/**
	 * Id written for a null reference; readObject returns null for it without reading any more
	 * bytes.
	 */
	static final int id_null = 0;
	/**
	 * Marks an array: the next short is the component type id, then the body in the layout that
	 * component selects.
	 */
	static final int id_array = -1;	
	
	/**
	 * Built-in ids are negative so they cannot clash with the positive ids subclasses register;
	 * every id travels as a signed short, so all ids must fit in 16 bits.
	 */
	static final int	id_boolean = - 10,
						id_byte = - 11,
						id_char = - 12,
						id_double = - 13,
						id_float = - 14,
						id_int = - 15,
						id_long = - 16,
						id_short = -17,
						id_String = -18,
						
						// same for object types
						id_Boolean = - 20,
						id_Byte = - 21,
						id_Character = - 22,
						id_Double = - 23,
						id_Float = - 24,
						id_Integer = - 25,
						id_Long = - 26,
						id_Short = -27,
						
						// collection types
						id_java_util_ArrayList = -50,
						
						// other generic objects
						id_com_badlogic_gdx_utils_IntIntMap = -51;						
						
	static final int	id_RangeFloat = -100,
						id_RangeInt = -101,
						
						id_SecuredInt = -102,
						id_SecuredIntArray = -103;			
	
	/**
	 * Two-way map between classes and ids: writeObject looks up ids by class, readObject looks up
	 * classes by id.
	 */
	private final ClassMap classIdMap = new ClassMap();
	
	/**
	 * Primitive ids are used only as array component ids, because a lone primitive passed to
	 * writeObject arrives boxed.
	 */
	public AbstractGeneratedBeanIO() {
		register(boolean.class, id_boolean);
		register(byte.class, id_byte);
		register(char.class, id_char);
		register(double.class, id_double);
		register(float.class, id_float);
		register(int.class, id_int);
		register(long.class, id_long);
		register(short.class, id_short);
		register(String.class, id_String);
		
		register(Boolean.class, id_Boolean);
		register(Byte.class, id_Byte);
		register(Character.class, id_Character);
		register(Double.class, id_Double);
		register(Float.class, id_Float);
		register(Integer.class, id_Integer);
		register(Long.class, id_Long);
		register(Short.class, id_Short);
		
		register(ArrayList.class, id_java_util_ArrayList);
		register(IntIntMap.class, id_com_badlogic_gdx_utils_IntIntMap);		
		
		register(SecuredInt.class, id_SecuredInt);
		register(SecuredIntArray.class, id_SecuredIntArray);		
	}
	
	/**
	 * The same class-id pairs must be registered on the reading side, or readObject cannot resolve
	 * the ids it meets.
	 */
	protected void register(Class<?> type, int id) {
		classIdMap.register(type, id);
	}
	
	protected int getId(Class<?> type) {
		return classIdMap.getId(type);	
	}
	
	public String getFormat() {
		return FORMAT;
	}
		
	/**
	 * The type argument is not consulted: the ids in the stream decide what is built, so a
	 * mismatched type shows up only as a ClassCastException where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T read(Class<T> type, InputStream is) throws IOException {
		return (T)readObject(new DataInputStream(is));
	}
	
	/**
	 * Each call wraps the given stream in a new DataOutputStream; nothing is flushed or closed
	 * here.
	 */
	@Override
	public <T> void write(T o, OutputStream os) throws IOException {
		writeObject(new DataOutputStream(os), o);
	}
	
	/**
	 * Fills obj, already built by create, from the payload that follows a positive id; it must
	 * consume exactly what write produced for that id.
	 */
	protected abstract void read(int id, Object obj, DataInputStream in) throws IOException;


	/**
	 * Called after writeObject has written the id; the field order used here is the order read
	 * must follow.
	 */
	protected abstract void write(int id, Object obj, DataOutputStream out) throws IOException;


	// generated
	protected abstract Object create(int id);
	
	/**
	 * Example: int[]{7, 8} becomes short -1, short -15, int 2, int 7, int 8, 16 bytes in all;
	 * Integer 5 becomes short -25, boolean false, int 5.
	 */
	protected void writeObject(DataOutputStream out, Object obj) throws IOException {
		
		if (obj == null) {
			out.writeShort(id_null); // quick exit
			return;
		}
		
		Class<?> type = obj.getClass();
		
		// Arrays are handled before the class lookup and are keyed by their component type's id.
		if (type.isArray()) {
			out.writeShort(id_array);
			
			Class<?> compType = type.getComponentType();
			int compId = getId(compType);
			
			out.writeShort(compId);
			
			// Primitive arrays go to the typed writers, which store raw values with no header per
			// element.
			if (compType.isPrimitive()) {				
				switch (compId) {
				  case id_boolean: 
					  writeBooleanArray(out, (boolean[])obj);
					  break;
				  case id_byte: 
					  writeByteArray(out, (byte[])obj);
					  break;
				  case id_char: 
					  writeCharArray(out, (char[])obj);
					  break;
				  case id_double: 
					  writeDoubleArray(out, (double[])obj);
					  break;
				  case id_float: 
					  writeFloatArray(out, (float[])obj);
					  break;
				  case id_int: 
					  writeIntArray(out, (int[])obj);
					  break;
				  case id_long: 
					  writeLongArray(out, (long[])obj);
					  break;
				  case id_short: 
					  writeShortArray(out, (short[])obj);
				}
			} else {				
				// Object arrays give each element its own id header, so elements may be null or of
				// different registered classes.
				writeArray(out, (Object[])obj, null);
			}
			
			return;
		}
		
		int id = getId(type);
		out.writeShort(id);
		
		// Negative ids are the built-ins; zero and positive ids go on to the enum check or the
		// subclass hook.
		if (id < 0) { // built-in
			writeBuiltIn(out, id, obj);
			return;
		}

		// Enums are stored as the ordinal only, so reordering the constants changes what existing
		// data reads back as.
		if (type.isEnum()) {
			writeEnumConst(out, (Enum<?>)obj, type);
			return;
		}
		
		write(id, obj, out);
	}
	
	/**
	 * Reads the id first, then the payload it announces; an id of 0 leaves obj null and reads
	 * nothing more.
	 */
	protected <T> T readObject(DataInputStream in) throws IOException {
		Object obj = null;
		short id = in.readShort(); 
		
		// A positive id needs a class registered under it; enum classes are rebuilt from their
		// ordinal, other classes are created empty by the subclass and then filled.
		if (id > 0) {			
			Class<?> type = classIdMap.getType(id);
			
			if (type.isEnum()) {
				obj = readEnumConst(in, type);
			} else {				
				obj = create(id);
				read(id, obj, in);
			}
			
		} else if (id < 0) {
		
			if (id == id_array) {
				
				// Component ids resolve through the same map, so primitive component ids give back
				// the primitive classes registered in the constructor.
				short compId = in.readShort();
				Class<?> compType = classIdMap.getType(compId);
								
				if (compType.isPrimitive()) {				
					switch (compId) {
					  case id_boolean: 
						  obj = readBooleanArray(in);
						  break;
					  case id_byte: 
						  obj = readByteArray(in);
						  break;
					  case id_char: 
						  obj = readCharArray(in);
						  break;
					  case id_double: 
						  obj = readDoubleArray(in);
						  break;
					  case id_float: 
						  obj = readFloatArray(in);
						  break;
					  case id_int: 
						  obj = readIntArray(in);
						  break;
					  case id_long: 
						  obj = readLongArray(in);
						  break;
					  case id_short: 
						  obj = readShortArray(in);
					}
				} else {		
					// compType is the element class, so the new array has that exact runtime type
					// rather than Object[].
					obj = readArray(in, compType);
				}				
				
			} else {				
				obj = readBuiltIn(in, id);
			}
		}
		
		return (T)obj;
	}	
	
	/**
	 * Covers only the boxed, String, collection and SecuredInt ids; any other id goes to
	 * unsupported, and null is returned if that call comes back.
	 */
	Object readBuiltIn(DataInputStream in, int id) throws IOException {
		switch (id) {
		case id_SecuredInt:
			return readSecuredInt(in);
			
		case id_SecuredIntArray:
			return readSecuredIntArray(in);
		
		// collection types
		
		case id_java_util_ArrayList:
			return readArrayList(in);
			
		case id_com_badlogic_gdx_utils_IntIntMap:
			return readIntIntMap(in);			
			
					
		// OBJECT TYPES
		case id_String:
			return readString(in);
			
		case id_Float:
			return readFloatObject(in);			
			
		case id_Boolean:
			return readBooleanObject(in);			
			
		case id_Byte:
			return readByteObject(in);
			
		case id_Character:
			return readCharObject(in);
			
		case id_Double:
			return readDoubleObject(in);
			
		case id_Integer:
			return readIntObject(in);
			
		case id_Long:
			return readLongObject(in);
			
		case id_Short:
			return readShortObject(in);
			
		default:
			unsupported(id, "");
		}
		return null;
	}
	
	/**
	 * Each case must write exactly what the matching case in readBuiltIn consumes.
	 */
	void writeBuiltIn(DataOutputStream out, int id, Object obj) throws IOException {
		
		switch (id) {
		case id_SecuredInt: 
			writeSecuredInt(out, (SecuredInt)obj);
			return;
			
		case id_SecuredIntArray: 
			writeSecuredIntArray(out, (SecuredIntArray)obj);
			return;
			
		// collection types
		
		case id_com_badlogic_gdx_utils_IntIntMap:
			writeIntIntMap(out, (IntIntMap)obj);
			return;
		
		case id_java_util_ArrayList:
			writeArrayList(out, (ArrayList<?>)obj);
			return;
			
		// OBJECT TYPES
		case id_Boolean:
			writeBooleanObject(out, (Boolean)obj);
			return;
			
		case id_Float:
			writeFloatObject(out, (Float)obj);
			return;
		
		case id_String:
			writeString(out, (String)obj);
			return;
			
		case id_Byte:
			writeByteObject(out, (Byte)obj);
			return;
			
		case id_Character:
			writeCharObject(out, (Character)obj);
			return;
			
		case id_Double:
			writeDoubleObject(out, (Double)obj);
			return;
			
		case id_Integer:
			writeIntObject(out, (Integer)obj);
			return;
			
		case id_Long:
			writeLongObject(out, (Long)obj);
			return;
			
		case id_Short:
			writeShortObject(out, (Short)obj);
			return;
		}
		
		unsupported(id, obj.toString());
	}
	
	/**
	 * Passes the id, filled in for %d, to throwNPE from the base class; hint holds the value's
	 * toString when writing and is empty when reading.
	 */
	void unsupported(int id, String hint) {
		throwNPE("Unsupported id: %d, " + hint, id);
	}
	
	// OBJECT TYPES
	protected Byte readByteObject(DataInputStream in) throws IOException {
		// Boxed values use a leading flag that is true for null, with the value following only
		// when present; values from writeObject are never null, but RangeFloat and RangeInt fields
		// can be.
		boolean isNull = in.readBoolean();
		return isNull ? null : in.readByte();
	}
	
	protected void writeByteObject(DataOutputStream out, Byte b) throws IOException {
		out.writeBoolean(b == null);
		if (b != null)
			out.writeByte(b);
	}
	
	protected Integer readIntObject(DataInputStream in) throws IOException {
		boolean isNull = in.readBoolean();
		return isNull ? null : in.readInt();
	}
	
	protected void writeIntObject(DataOutputStream out, Integer i) throws IOException {
		out.writeBoolean(i == null);
		if (i != null) {
			out.writeInt(i);
		}
	}
	
	protected Short readShortObject(DataInputStream in) throws IOException {
		boolean isNull = in.readBoolean();
		return isNull ? null : in.readShort();
	}
	
	protected void writeShortObject(DataOutputStream out, Short s) throws IOException {
		out.writeBoolean(s == null);
		if (s != null) {
			out.writeShort(s);
		}
	}
	
	protected Long readLongObject(DataInputStream in) throws IOException {
		boolean isNull = in.readBoolean();
		return isNull ? null : in.readLong();
	}
	
	protected void writeLongObject(DataOutputStream out, Long l) throws IOException {
		out.writeBoolean(l == null);
		if (l != null) {
			out.writeLong(l);
		}
	}
	
	protected Character readCharObject(DataInputStream in) throws IOException {
		boolean isNull = in.readBoolean();
		return isNull ? null : in.readChar();
	}
	
	protected void writeCharObject(DataOutputStream out, Character c) throws IOException {
		out.writeBoolean(c == null);
		if (c != null) {
			out.writeChar(c);
		}
	}
	
	protected Boolean readBooleanObject(DataInputStream in) throws IOException {
		boolean isNull = in.readBoolean();
		return isNull ? null : in.readBoolean();
	}
	
	protected void writeBooleanObject(DataOutputStream out, Boolean v) throws IOException {
		out.writeBoolean(v == null);
		if (v != null) {
			out.writeBoolean(v);
		}
	}
	
	protected Float readFloatObject(DataInputStream in) throws IOException {
		boolean isNull = in.readBoolean();
		return isNull ? null : in.readFloat();
	}
	
	protected void writeFloatObject(DataOutputStream out, Float v) throws IOException {
		out.writeBoolean(v == null);
		if (v != null) {
			out.writeFloat(v);
		}
	}
	
	protected Double readDoubleObject(DataInputStream in) throws IOException {
		boolean isNull = in.readBoolean();
		return isNull ? null : in.readDouble();
	}
	
	protected void writeDoubleObject(DataOutputStream out, Double v) throws IOException {
		out.writeBoolean(v == null);
		if (v != null) {
			out.writeDouble(v);
		}
	}
	
	// COMMON TYPES
	protected <T extends Enum<?>> T readEnumConst(DataInputStream in, Class<?> type) throws IOException {
		T en;
		// Read as a short; any value other than -1 indexes getEnumConstants, so an ordinal beyond
		// the current constants throws ArrayIndexOutOfBoundsException.
		int ord = in.readShort();
		if (ord == -1) { // null
			en = null;
		} else {
			Object[] items = type.getEnumConstants();
			en = (T)items[ord];
		}
		return en;
	}
	
	/**
	 * The -1 written for null is what readEnumConst turns back into null.
	 */
	protected void writeEnumConst(DataOutputStream out, Enum<?> e, Class<?> type) throws IOException {
		int ord;
		if (e == null) {
			ord = -1; // null
		} else {
			ord = e.ordinal();
		}
		out.writeShort(ord);
	}	
	
	protected String readString(DataInputStream in) throws IOException {

		// A tag byte selects the layout: 0 is writeUTF data with its own 2-byte length, 1 is null,
		// 2 is an int byte count followed by standard UTF-8 bytes; any other tag returns an empty
		// string without reading further.
		int type = in.readByte();
		
		switch (type) {
		
		case 0: // utf
			// Both text layouts pass the decoded string through DataIO.getCachedString before
			// returning it.
			return DataIO.getCachedString(in.readUTF());
			
		case 1: // null
			return null;
			
		case 2: // utf long
			int len = in.readInt();
			byte[] buf = new byte[len];
			in.read(buf);
			return DataIO.getCachedString(new String(buf, "UTF-8"));
		}
		return "";
	}
	
	/**
	 * Strings whose modified UTF-8 form would be too long for writeUTF's 2-byte length take the
	 * long layout; all others use the shorter writeUTF form.
	 */
	protected void writeString(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeByte(1);
		} else if (isLongUTF(s)) {
			out.writeByte(2);
			byte[] buf = s.getBytes("UTF-8");
			out.writeInt(buf.length);
			out.write(buf);
		} else {
			out.writeByte(0);
			out.writeUTF(s);
		}
	}
	
	static boolean isLongUTF(String s) {
		// The length test is a cheap pre-filter: each char costs at most 3 bytes, so a string
		// under 21845 chars (65536 / 3) is at most 65532 bytes and skips the full scan; from 65535
		// bytes upward the long layout is used.
		return s != null && s.length() >= 1024 * 64 / 3 && getUtfLen(s) >= 64 * 1024 - 1;
	}
	
	// modified UTF-8 length of the string
	static int getUtfLen(String str) {
        int strlen = str.length();
        int utflen = 0;
        int c; 

        /* use charAt instead of copying String to char array */
        for (int i = 0; i < strlen; i++) {
            c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            } else if (c > 0x07FF) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }
        return utflen;
    }
			
	@SuppressWarnings("unchecked")
	protected <T> T[] readArray(DataInputStream in, Class<T> arrayType) throws IOException {
		// readArrayLength reads the int length and builds an array of arrayType elements, or
		// returns null for -1; each element then goes through readObject with its own id header.
		T[] array = readArrayLength(in, arrayType);
		if (array != null) {
			final int length = array.length;
			for (int i = 0; i < length; i++) {
				array[i] = (T)readObject(in);
			}
		}
		return array;
	}
	
	protected <T> void writeArray(DataOutputStream out, T[] array, Class<T> arrayType) throws IOException {		
		// Elements follow only for a non-null array; a null array leaves only the -1 length in the
		// stream.
		boolean writeArray = writeArrayLength(out, array); 
		if (writeArray) {
			for (T obj : array) {
				writeObject(out, obj);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends Enum<?>> T[] readEnumArray(DataInputStream in, Class<T> arrayType) throws IOException {
		T[] array;
		// Enum arrays hold an int length, -1 for null, then one short ordinal per element with no
		// id header, so the reader must know the enum class through arrayType.
		int len = in.readInt();
		if (len == -1) {
			array = null;
		} else {
			array = (T[])Array.newInstance(arrayType, len);
			for (int i = 0; i < len; i++) {
				array[i] = (T)readEnumConst(in, arrayType);
			}
		}
		return array;
	}
	
	protected <T extends Enum<?>> void writeEnumArray(DataOutputStream out, T[] array, Class<T> arrayType) throws IOException {
		int len = (array == null) ? -1 : array.length;
		out.writeInt(len);
		if (array != null) {
			for (T e : array) {
				writeEnumConst(out, e, arrayType);
			}
		}
	}	
	
	@SuppressWarnings("unchecked")
	protected <T> ArrayList<T> readArrayList(DataInputStream in) throws IOException {
		ArrayList<T> list;
		// A length of -1 gives a null list; otherwise the list is presized to len and each element
		// is read with its own id header.
		int len = in.readInt();
		if (len == -1) {
			list = null;
		} else {
			list = new ArrayList<T>(len);
			for (int i = 0; i < len; i++) {
				list.add((T)readObject(in));
			}
		}
		return list;
	}
	
	protected void writeArrayList(DataOutputStream out, ArrayList<?> list) throws IOException {		
		// Mirrors readArrayList: -1 for null, otherwise the size and then each element through
		// writeObject.
		int len = (list == null) ? -1 : list.size();
		out.writeInt(len);
		if (list != null) {
			int listSize = list.size();
			for (int i = 0; i < listSize; i++) {
				Object obj = list.get(i);				
				writeObject(out, obj);
			}
		}		
	}	
	
	/**
	 * Returning false after the null marker tells callers to skip the elements; otherwise the
	 * length is written and true returned.
	 */
	boolean writeArrayLength(DataOutputStream out, Object array) throws IOException {
		if (array == null) { 
			out.writeInt(-1); // null array marker
		    return false;
		}
		
		int len = Array.getLength(array);		
		out.writeInt(len);
		return true;	
	}
	
	@SuppressWarnings("unchecked")
	private <T> T readArrayLength(DataInputStream in, Class<?> arrayType) throws IOException {
		// arrayType is the element class given to Array.newInstance; a negative length other than
		// -1 makes it throw NegativeArraySizeException.
		int len = in.readInt();
		if (len == -1) {
			return null;
		}
		return (T)Array.newInstance(arrayType, len);
	}
		
	/**
	 * Strings are written without id headers; each carries only the tag byte from writeString.
	 */
	protected void writeStringArray(DataOutputStream out, String[] array) throws IOException {
		boolean write = writeArrayLength(out, array); 
		if (write) {
			for (String s : array) {
				writeString(out, s);
			}
		}
	}
	
	protected String[] readStringArray(DataInputStream in) throws IOException {
		String[] array = readArrayLength(in, String.class);
		if (array != null) {
			final int length = array.length;
			for (int i = 0; i < length; i++) {
				array[i] = readString(in);
			}
		}
		return array;
	}
	
	protected void writeBooleanArray(DataOutputStream out, boolean[] array) throws IOException {
		boolean write = writeArrayLength(out, array); 
		if (write) {
			for (boolean b : array) {
				out.writeBoolean(b);
			}
		}
	}
	
	protected boolean[] readBooleanArray(DataInputStream in) throws IOException {
		boolean[] array = readArrayLength(in, boolean.class);
		if (array != null) {
			final int length = array.length;
			for (int i = 0; i < length; i++) {
				array[i] = in.readBoolean();
			}
		}
		return array;
	}	
	
	protected void writeByteArray(DataOutputStream out, byte[] array) throws IOException {
		boolean write = writeArrayLength(out, array); 
		if (write) {
			// The bytes go out in one block; readByteArray uses readFully so the whole length is
			// consumed before the next value.
			out.write(array);
		}
	}
	
	protected byte[] readByteArray(DataInputStream in) throws IOException {
		byte[] array = readArrayLength(in, byte.class);
		if (array != null) {
			in.readFully(array);
		}
		return array;
	}	
	
	protected void writeCharArray(DataOutputStream out, char[] array) throws IOException {
		boolean write = writeArrayLength(out, array); 
		if (write) {
			for (char b : array) {
				out.writeChar(b);
			}
		}
	}
	
	protected char[] readCharArray(DataInputStream in) throws IOException {
		char[] array = readArrayLength(in, char.class);
		if (array != null) {
			final int length = array.length;
			for (int i = 0; i < length; i++) {
				array[i] = in.readChar();
			}
		}
		return array;
	}	
	
	protected void writeDoubleArray(DataOutputStream out, double[] array) throws IOException {
		boolean write = writeArrayLength(out, array); 
		if (write) {
			for (double b : array) {
				out.writeDouble(b);
			}
		}
	}
	
	protected double[] readDoubleArray(DataInputStream in) throws IOException {
		double[] array = readArrayLength(in, double.class);
		if (array != null) {
			final int length = array.length;
			for (int i = 0; i < length; i++) {
				array[i] = in.readDouble();
			}
		}
		return array;
	}	
	
	protected void writeFloatArray(DataOutputStream out, float[] array) throws IOException {
		boolean write = writeArrayLength(out, array); 
		if (write) {
			for (float b : array) {
				out.writeFloat(b);
			}
		}
	}
	
	protected float[] readFloatArray(DataInputStream in) throws IOException {
		float[] array = readArrayLength(in, float.class);
		if (array != null) {
			final int length = array.length;
			for (int i = 0; i < length; i++) {
				array[i] = in.readFloat();
			}
		}
		return array;
	}	
	
	protected void writeIntArray(DataOutputStream out, int[] array) throws IOException {
		boolean write = writeArrayLength(out, array); 
		if (write) {
			for (int b : array) {
				out.writeInt(b);
			}
		}
	}
	
	protected int[] readIntArray(DataInputStream in) throws IOException {
		int[] array = readArrayLength(in, int.class);
		if (array != null) {
			final int length = array.length;
			for (int i = 0; i < length; i++) {
				array[i] = in.readInt();
			}
		}
		return array;
	}	
	
	protected void writeLongArray(DataOutputStream out, long[] array) throws IOException {
		boolean write = writeArrayLength(out, array); 
		if (write) {
			for (long b : array) {
				out.writeLong(b);
			}
		}
	}
	
	protected long[] readLongArray(DataInputStream in) throws IOException {
		long[] array = readArrayLength(in, long.class);
		if (array != null) {
			final int length = array.length;
			for (int i = 0; i < length; i++) {
				array[i] = in.readLong();
			}
		}
		return array;
	}
	
	protected void writeShortArray(DataOutputStream out, short[] array) throws IOException {
		boolean write = writeArrayLength(out, array); 
		if (write) {
			for (short b : array) {
				out.writeShort(b);
			}
		}
	}
	
	protected short[] readShortArray(DataInputStream in) throws IOException {
		short[] array = readArrayLength(in, short.class);		
		if (array != null) {
			final int length = array.length;
			for (int i = 0; i < length; i++) {			
				array[i] = in.readShort();
			}
		}
		return array;
	}
	
	protected void writeClass(DataOutputStream out,Class<?> clazz) throws IOException {
		// Stores the binary class name from getName as a string, or the null tag when clazz is
		// null.
		String cl = (clazz == null) ? null : clazz.getName();
		writeString(out, cl);
	}	
	
	@SuppressWarnings("unchecked")
	protected<T> Class<T> readClass(DataInputStream in) throws IOException {
		// The name is resolved with Class.forName; a missing class goes to handle from the base
		// class, and null is returned if handle returns.
		String clazz = readString(in);
		Class<T> c = null;
		if (clazz != null) {
			try {
				c = (Class<T>) Class.forName(clazz);
			} catch (ClassNotFoundException e) {
				handle(e);
			}
		}
		return c;
	}	
	
	protected IntIntMap readIntIntMap(DataInputStream in) throws IOException {
		IntIntMap map = new IntIntMap();
		// There is no null marker here: the count is used as read, and a count of 0 or less gives
		// an empty map.
		int len = in.readInt();
		for (int i = 0; i < len; i++) {
			int key = in.readInt();
			int value = in.readInt();
			map.put(key, value);
		}
		return map;
	}		
	
	protected void writeIntIntMap(DataOutputStream out, IntIntMap map) throws IOException {
		// Writes the entry count, then a key and a value int for each entry in iteration order;
		// the reader puts them back with put, so the order does not matter for lookups.
		out.writeInt(map.size);
		for (IntIntMap.Entry e: map.entries()) {
			out.writeInt(e.key);
			out.writeInt(e.value);
		}
	}	
	
	// gio-specific
	protected RangeFloat readRangeFloat(DataInputStream in) throws IOException {
		// Fields are read in the order min, max, def, step, each as a nullable boxed float,
		// matching writeRangeFloat.
		RangeFloat r = new RangeFloat();
		r.min = readFloatObject(in);
		r.max = readFloatObject(in);
		r.def = readFloatObject(in);
		r.step = readFloatObject(in);
		return r;
	}		
	
	protected void writeRangeFloat(DataOutputStream out, RangeFloat r) throws IOException {
		writeFloatObject(out, r.min);
		writeFloatObject(out, r.max);
		writeFloatObject(out, r.def);
		writeFloatObject(out, r.step);
	}		
	
	protected RangeInt readRangeInt(DataInputStream in) throws IOException {
		// Same min, max, def, step order as writeRangeInt, each as a nullable boxed int.
		RangeInt r = new RangeInt();
		r.min = readIntObject(in);
		r.max = readIntObject(in);
		r.def = readIntObject(in);
		r.step = readIntObject(in);
		return r;
	}		
	
	protected void writeRangeInt(DataOutputStream out, RangeInt r) throws IOException {
		writeIntObject(out, r.min);
		writeIntObject(out, r.max);
		writeIntObject(out, r.def);
		writeIntObject(out, r.step);
	}		
	
	protected SecuredInt readSecuredInt(DataInputStream in) throws IOException {
		int value = in.readInt();
		return new SecuredInt(value);
	}		
	
	protected void writeSecuredInt(DataOutputStream out, SecuredInt value) throws IOException {
		// A null SecuredInt is written as 0 and reads back as a SecuredInt holding 0, not as null.
		out.writeInt(value == null ? 0 : value.get());
	}	
	
	protected SecuredIntArray readSecuredIntArray(DataInputStream in) throws IOException {
		// A -1 length yields a null array, which is passed to the SecuredIntArray constructor as
		// it is.
		int[] array = readIntArray(in);
		return new SecuredIntArray(array);
	}		
	
	protected void writeSecuredIntArray(DataOutputStream out, SecuredIntArray value) throws IOException {
		// Uses the int-array layout: an int length, or -1 for null, followed by each value.
		writeIntArray(out, value.getArray());
	}	
}
