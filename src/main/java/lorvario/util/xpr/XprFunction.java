/*
 * Function-call node: a name plus optional argument nodes. eval evaluates every argument first,
 * then looks the name up in the context and hands this node to that XprEval. The evaluator reads
 * the already computed arguments through the accessors and may store its result on this node. The
 * get variants index directly, while the find variants return a default or null when the index is
 * past the last argument.
 */
package lorvario.util.xpr;

import com.badlogic.gdx.utils.Array;

public class XprFunction extends XprVal {
	public String name;
	public Array<XprVal> params;

	@Override
	public XprNodeType getNodeType() {
		return XprNodeType.function;
	}

	/**
	 * Prints the name alone when there are no arguments, so "f()" and "f" render the same.
	 */
	@Override
	void toString(StringBuilder sb) {
		sb.append(name);
		if (hasParams()) {
			sb.append('(');
			boolean first = true;
			for (XprVal val : params) {
				if (first) {
					first = false;
				} else {
					sb.append(',');
				}
				val.toString(sb);
			}
			sb.append(')');
		}
	}

	boolean hasParams() {
		return size() > 0;
	}

	@Override
	public void eval(XprContext context) {
		// eval child values
		if (hasParams()) {
			int s = size();
			for (int i = 0; i < s; i++) {
				params.get(i).eval(context);
			}
		}
		// eval function;
		XprEval fun = context.getEval(name);
		// A returned value other than null or this node is stored with setObject, e.g. the boxed
		// Double from XprMathEval.max; evaluators that already called a setter here return this
		// node to keep that typed value.
		Object result = fun.eval(this); // void/this - no descrete value
		if (result != null && result != this ) {
			setObject(result);
		}
	}

	public float getFloat(int index) {
		return params.get(index).getFloat();
	}

	/**
	 * e.g. on f(a,b), findFloat(2, 1f) returns 1f because findVal sees size 2 <= 2.
	 */
	public float findFloat(int index, float def) {
        XprVal val = findVal(index);
        if (val == null) {
            return def;
        }
        return val.getFloat();
	}

	public float findFloat(int index) {
        return findFloat(index, 0);
	}

	public double getDouble(int index) {
		return params.get(index).getDouble();
	}

	public double findDouble(int index, double def) {
        XprVal val = findVal(index);
        if (val == null) {
            return def;
        }
        return val.getDouble();
	}

	public double findDouble(int index) {
        return findDouble(index, 0);
	}

	public int findInt(int index, int def) {
        XprVal val = findVal(index);
        if (val == null) {
            return def;
        }
        return val.getInt();
	}

	public int findInt(int index) {
        return findInt(index, 0);
	}

	public long getLong(int index) {
		return params.get(index).getLong();
	}

	public long findLong(int index, long def) {
        XprVal val = findVal(index);
        if (val == null) {
            return def;
        }
        return val.getLong();
	}

	public long findLong(int index) {
        return findLong(index, 0);
	}

	public int size() {
		return params == null ? 0 : params.size;
	}

	/**
	 * Unchecked cast of the argument's objectValue, which is its current value only when that
	 * argument's type is objectType.
	 */
	public <T> T get(int index) {
		return (T) params.get(index).objectValue;
	}

	/**
	 * Creates the list on first add, with initial capacity 8.
	 */
	public void add(XprVal value) {
		if (params == null) {
			params = new Array<XprVal>(8);
		}
		params.add(value);
	}

	public XprVal findVal(int i) {
		if (size() <= i) {
			return null;
		}
		return params.get(i);
	}

	public <T> T find(Class<T> type, int i) {
		XprVal val = findVal(i);
		if (val == null) {
			return null;
		}
		return (T) val.objectValue;
	}

	public <T> T find(int i) {
		return find(null, i);
	}

	public void clear() {
		params.clear();
	}

	/**
	 * Depth-first: this node first, then each argument in order; the first match wins.
	 */
	@Override
	public XprFunction findFunction(String functionName) {
		if (name.equals(functionName)) {
			return this;
		}
		if (hasParams()) {
			int s = size();
			for (int i = 0; i < s; i++) {
				XprFunction f = params.get(i).findFunction(functionName);
				if (f != null) {
					return f;
				}
			}
		}
		return super.findFunction(functionName);
	}

}
