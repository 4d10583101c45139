/*
 * Tagged value node and the leaf of the expression tree. type records which of the primitive or
 * object fields holds the current value. Each setter writes one field and the tag, leaving the
 * other fields with whatever they held before. The getters convert from the tagged field, so a
 * node set by one evaluator can be read as another numeric kind. Subclasses override eval and
 * findFunction; here eval does nothing and findFunction returns null.
 */
package lorvario.util.xpr;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.StringHelper;

public class XprVal extends AbstractEntity {
	public XprNodeType getNodeType() {
		return XprNodeType.val;
	}
	/**
	 * Leaves type null, so a value must be set before any getter, toStringValue or valueString,
	 * since they switch on it.
	 */
	public XprVal() {
        super();
    }
	public XprVal(float floatValue) {
        super();
        setFloat(floatValue);
    }
	public XprVal(int intValue) {
        super();
        setInt(intValue);
    }
	/**
	 * The parser passes quoted literal text here, giving an objectType value.
	 */
	public XprVal(Object value) {
        super();
        setObject(value);
    }
	XprValType type;
	boolean booleanValue;
	int intValue;
	float floatValue;
	double doubleValue;
	long longValue;
	Object objectValue;


	void toString(StringBuilder sb) {
		toStringValue(sb);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		toString(sb);
		return sb.toString();
	}

	/**
	 * Prefixes the type tag, so a float 1.5 prints "floatType,1.5"; when sb is null,
	 * StringHelper.clearSB() supplies the builder.
	 */
	public StringBuilder toStringValue(StringBuilder sb) {
		if (sb == null) {
			sb = StringHelper.clearSB();
		}
		sb.append(type).append(',');
		switch (type) {
		case intType:
			sb.append(intValue);
			break;
		case booleanType:
			sb.append(booleanValue);
			break;
		case doubleType:
			sb.append(doubleValue);
			break;
		case floatType:
			sb.append(floatValue);
			break;
		case longType:
			sb.append(longValue);
			break;
		case objectType:
			sb.append(objectValue);
			break;
		default:
			// do nothing
			break;
		}
		return sb;
	}

	/**
	 * Same as toStringValue without the type prefix, e.g. "1.5".
	 */
	public StringBuilder valueString(StringBuilder sb) {
		if (sb == null) {
			sb = StringHelper.clearSB();
		}
		switch (type) {
		case intType:
			sb.append(intValue);
			break;
		case booleanType:
			sb.append(booleanValue);
			break;
		case doubleType:
			sb.append(doubleValue);
			break;
		case floatType:
			sb.append(floatValue);
			break;
		case longType:
			sb.append(longValue);
			break;
		case objectType:
			sb.append(objectValue);
			break;
		default:
			// do nothing
			break;
		}
		return sb;
	}
	
	/**
	 * booleanType counts as numeric because the getters turn it into 1 or 0.
	 */
	public boolean isNumber() {
		switch (type) {
		case intType:
		case longType:
		case floatType:
		case doubleType:
		case booleanType:
			return true;
		case objectType:
			return objectValue instanceof Number;
		default:
			return false;
		}
	}
	
	/**
	 * Copies every field, including stale ones, and shares the object reference rather than
	 * copying the object.
	 */
	public void copyValueFrom(XprVal val2) {
		this.type = val2.type;
		this.booleanValue = val2.booleanValue;
		this.doubleValue = val2.doubleValue;
		this.floatValue = val2.floatValue;
		this.intValue = val2.intValue;
		this.longValue = val2.longValue;
		this.objectValue = val2.objectValue;
	}

	public double getDouble() {
		switch (type) {
		case intType:
			return intValue;
		case booleanType:
			return booleanValue ? 1 : 0;
		case doubleType:
			return doubleValue;
		case floatType:
			return floatValue;
		case longType:
			return longValue;
		case objectType:
			if (objectValue instanceof Number) {
				return ((Number) objectValue).doubleValue();
			}
			break;
		default:
			break;
		}
		// An objectType holding a non-Number falls through to the float field, which holds 0 or a
		// value from an earlier setter.
		return floatValue;
	}

	public float getFloat() {
		switch (type) {
		case intType:
			return intValue;
		case booleanType:
			return booleanValue ? 1 : 0;
		case doubleType:
			return (float) doubleValue;
		case floatType:
			return floatValue;
		case longType:
			return longValue;
		case objectType:
			if (objectValue instanceof Number) {
				return ((Number) objectValue).floatValue();
			}
			break;
		default:
			break;
		}
		return floatValue;
	}

	public int getInt() {
		switch (type) {
		case intType:
			return intValue;
		case booleanType:
			return booleanValue ? 1 : 0;
		case doubleType:
			// Casts truncate toward zero: 2.9 gives 2 and -2.9 gives -2; long narrowing keeps the
			// low 32 bits.
			return (int) doubleValue;
		case floatType:
			return (int) floatValue;
		case longType:
			return (int) longValue;
		case objectType:
			if (objectValue instanceof Number) {
				return ((Number) objectValue).intValue();
			}
			break;
		default:
			break;
		}
		return intValue;
	}

	public long getLong() {
		switch (type) {
		case intType:
			return intValue;
		case booleanType:
			return booleanValue ? 1 : 0;
		case doubleType:
			return (long) doubleValue;
		case floatType:
			return (long) floatValue;
		case longType:
			return longValue;
		case objectType:
			if (objectValue instanceof Number) {
				return ((Number) objectValue).longValue();
			}
			break;
		default:
			break;
		}
		// The same non-Number fallback, here to the int field.
		return intValue;
	}

	/**
	 * Overwrites only objectValue and the tag; the previous primitive fields stay and are what the
	 * getters fall back to.
	 */
	public XprVal setObject(Object value) {
		objectValue = value;
		type = XprValType.objectType;
		return this;
	}
	
	/**
	 * Unchecked cast; a wrong target type fails at the caller's assignment with
	 * ClassCastException.
	 */
	public <T> T getObject() {
		return (T) objectValue;
	}

	public XprVal setDouble(double value) {
		doubleValue = value;
		type = XprValType.doubleType;
		return this;
	}

	public XprVal setFloat(float value) {
		floatValue = value;
		type = XprValType.floatType;
		return this;
	}

	public XprVal setInt(int value) {
		intValue = value;
		type = XprValType.intType;
		return this;
	}

	public XprVal setLong(long value) {
		longValue = value;
		type = XprValType.longType;
		return this;
	}

	/**
	 * Leaves already hold their value; subclasses compute theirs here.
	 */
	public void eval(XprContext context) {

	}

	public XprFunction findFunction(String functionName) {
		return null;
	}

}
