/*
 * Describes the value types that can go directly to and from data streams: each primitive and its
 * wrapper, String, Class and enums. find maps a Class to its constant, and write and read move one
 * value in the matching DataOutputStream or DataInputStream format. writeArray and readArray put
 * an int count before the elements. A primitive and its wrapper share one encoding, so a value
 * written as INT reads back unchanged as INTEGER.
 */
package lorvario.util.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import lorvario.util.reflect.ReflectHelper;

public enum SimpleType {

    BOOLEAN(boolean.class, Boolean.class), BOOLEAN_OBJ(Boolean.class, boolean.class), BYTE(byte.class, Byte.class), BYTE_OBJ(
            Byte.class, byte.class), CHAR(char.class, Character.class), CHARACTER(Character.class, char.class), DOUBLE(
            double.class, Double.class), DOUBLE_OBJ(Double.class, double.class), FLOAT(float.class, Float.class), FLOAT_OBJ(
            Float.class, float.class), INT(int.class, Integer.class), INTEGER(Integer.class, int.class), LONG(
            long.class, Long.class), LONG_OBJ(Long.class, long.class), SHORT(short.class, Short.class), SHORT_OBJ(
            Short.class, short.class), STRING(String.class, null), CLASS(Class.class, null), ENUM(Enum.class, null);

    public final Class<?> type;

    /**
     * The counterpart of type (the wrapper for a primitive and the primitive for a wrapper), or
     * null for String, Class and Enum; isAssignableFrom accepts either one.
     */
    public final Class<?> assignableType;

    SimpleType(Class<?> type, Class<?> assignableType) {
        this.type = type;
        this.assignableType = assignableType;
    }

    public final boolean isAssignableFrom(Class<?> t) {
        // Example: INT matches int.class and Integer.class, while STRING matches only
        // String.class.
        return type.equals(t) || (assignableType != null && t.equals(assignableType));
    }

    public static boolean isSimpleType(Object obj) {
        if (obj == null) {
            return false;
        }
        Class<?> type = obj.getClass();
        return isSimpleType(type);
    }

    public static boolean isSimpleType(Class<?> type) {
        return find(type) != null;
    }

    public static SimpleType find(Class<?> type) {
        // Checked before the scan so that any concrete enum class maps to ENUM; the scan itself
        // needs an exact class match.
        if (type.isEnum()) {
            return ENUM;
        }
        for (SimpleType st : SimpleType.values()) {
            if (st.type.equals(type)) {
                return st;
            }
        }
        return null;
    }

    public static SimpleType get(Class<?> type) {
        SimpleType st = find(type);
        if (st == null) {
            throw new IllegalArgumentException("Not simple type: " + type);
        }
        return st;
    }

    public static void write(SimpleType type, Object instance, DataOutputStream stream) throws IOException {
        // instance must be the boxed form of the type; an Integer passed with BYTE fails the cast.
        switch (type) {
            case BOOLEAN:
            case BOOLEAN_OBJ:
                stream.writeBoolean((Boolean) instance);
                break;
            case BYTE:
            case BYTE_OBJ:
                stream.writeByte((Byte) instance);
                break;
            case CHAR:
            case CHARACTER:
                stream.writeChar((Character) instance);
                break;
            case DOUBLE:
            case DOUBLE_OBJ:
                stream.writeDouble((Double) instance);
                break;
            case FLOAT:
            case FLOAT_OBJ:
                stream.writeFloat((Float) instance);
                break;
            case INT:
            case INTEGER:
                stream.writeInt((Integer) instance);
                break;
            case LONG:
            case LONG_OBJ:
                stream.writeLong((Long) instance);
                break;
            case SHORT:
            case SHORT_OBJ:
                stream.writeShort((Short) instance);
                break;
            case STRING:
                stream.writeUTF((String) instance);
                break;
            case ENUM:
                // Only the ordinal is stored, as one byte, so the enum class must be known when
                // reading. Only ordinals 0 to 127 round-trip, because readEnum reads the byte as
                // signed.
                int ord = ((Enum<?>) instance).ordinal();
                stream.writeByte(ord);
                break;
            case CLASS:
                // Stored by name and resolved again through ReflectHelper on read.
                stream.writeUTF(((Class) instance).getName());
                break;
            default:
                throw new IllegalArgumentException("Unexpected type: " + type);
        }
    }

    public final void write(Object instance, DataOutputStream stream) throws IOException {
        write(this, instance, stream);
    }

    public static Object read(SimpleType type, DataInputStream stream) throws IOException {
        switch (type) {
            case BOOLEAN:
            case BOOLEAN_OBJ:
                return stream.readBoolean();
            case BYTE:
            case BYTE_OBJ:
                return stream.readByte();
            case CHAR:
            case CHARACTER:
                return stream.readChar();
            case DOUBLE:
            case DOUBLE_OBJ:
                return stream.readDouble();
            case FLOAT:
            case FLOAT_OBJ:
                return stream.readFloat();
            case INT:
            case INTEGER:
                return stream.readInt();
            case LONG:
            case LONG_OBJ:
                return stream.readLong();
            case SHORT:
            case SHORT_OBJ:
                return stream.readShort();
            case STRING:
                return stream.readUTF();
            case ENUM:
                // Reading an enum value needs its class, which this method does not receive.
                throw new UnsupportedOperationException("Use readEnum()");
            case CLASS:
                return ReflectHelper.getClass(stream.readUTF());
            default:
                throw new IllegalArgumentException("Unexpected type: " + type);
        }
    }

    public final Object read(DataInputStream stream) throws IOException {
        return read(this, stream);
    }

    public static <E extends Enum<?>> E readEnum(Class<?> type, DataInputStream stream) throws IOException {
        int ord = stream.readByte();
        // The ordinal indexes the constants in declaration order, the order getEnumConstants
        // returns them in.
        E[] values = (E[]) type.getEnumConstants();
        return values[ord];
    }

    public final boolean isEnum() {
        return this == ENUM;
    }

    public final void writeArray(Object array, DataOutputStream stream) throws IOException {
        int length = Array.getLength(array);
        // Layout: an int length, then each element in this constant's format. For example, INT
        // over {5, 7} writes 2, 5 and 7 as three 4-byte ints.
        stream.writeInt(length);
        for (int j = 0; j < length; j++) {
            this.write(Array.get(array, j), stream);
        }
    }

    /**
     * Reads array as instance of component type
     */
    public final Object readArray(DataInputStream stream) throws IOException {
        int length = stream.readInt();
        // The array's component type is this constant's type, so BOOLEAN gives boolean[] and
        // BOOLEAN_OBJ gives Boolean[]. A non-empty ENUM array cannot be read this way, because
        // read rejects ENUM.
        Object result = Array.newInstance(type, length);
        for (int j = 0; j < length; j++) {
            Array.set(result, j, this.read(stream));
        }

        return result;
    }
}
