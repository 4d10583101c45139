/*
 * Name table that expressions consult while evaluating: each name maps to an XprEval, either a
 * variable or a function implementation. Entries come from XprVar instances, from enum classes of
 * evaluators, from enum classes wrapped around a callback, or from another context. A later
 * registration under the same name replaces the earlier one.
 */
package lorvario.util.xpr;

import java.util.Map;
import java.util.Set;

import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;

public class XprContext extends GenericBean {

	public XprContext() {
        super();
	}


	public XprContext(XprVar ...vars) {
		super();
		register(vars);
	}

	@Override
	public String toString() {
		return "XprContext [map=" + map + "]";
	}

	final Map<String, XprEval> map = LangHelper.createMap();

	public Set<String> getEvalNames() {
		return map.keySet();
	}

	public void register(XprVar ... vars) {
		for (XprVar var: vars) {
			register(var);
		}
	}


	public void clear() {
		map.clear();
	}

	/**
	 * Only XprVar entries get a value; other entries print as "name=" with nothing after, and each
	 * value is followed by a space.
	 */
	@Override
	public String toShortString() {
		StringBuilder sb = new StringBuilder();
		for (String name: getEvalNames()) {
			sb.append(name).append("=");
			XprEval eval = getEval(name);
			if (eval instanceof XprVar) {
				sb.append(((XprVar) eval).valueString(null)).append(" ");
			}
		}
		return sb.toString();
	}

	/**
	 * An unregistered name goes to LangHelper.throwRuntime instead of yielding null, so an unknown
	 * name in an expression shows up when XprFunction.eval looks it up.
	 */
	public XprEval getEval(String name) {
		XprEval eval = map.get(name);
		if (eval == null) {
			LangHelper.throwRuntime("Name not found: %s", name);
		}
		return eval;
	}

	public float getFloat(String var) {
		XprVar at = (XprVar) getEval(var);
		return at.getFloat();
	}

	/**
	 * Registers each constant under its enum name, e.g. XprMathEval makes "sin", "pi" and "max"
	 * callable.
	 */
	public <T extends Enum<? extends XprEval>> void register(Class<T> funClass) {
		for (T enm : funClass.getEnumConstants()) {
			register(enm.name(), (XprEval) enm);
		}
	}

	/**
	 * Each constant gets an anonymous XprEval that forwards the constant and the calling function
	 * node to the callback, so one callback serves the whole enum.
	 */
	public <T extends Enum<?>> void register(Class<T> funClass, final Callable.CRP2<Object, T, XprFunction> callback) {
		for (final T enm : funClass.getEnumConstants()) {
			register(enm.name(), new XprEval() {

				@Override
				public Object eval(XprFunction owner) {
					return callback.call(enm, owner);
				}
			});
		}
	}


	public void register(String var, XprEval eval) {
		map.put(var, eval);
	}

	public void register(XprVar at) {
		register(at.name, at);
	}

	public void register(XprContext context) {
		map.putAll(context.map);
	}

	public float evalFloat(Xpr xpr) {
		return xpr.eval(this).getFloat();
	}

	public int evalInt(Xpr xpr) {
		return xpr.eval(this).getInt();
	}

	/**
	 * Math.round on the double, then narrowed to int: 2.5 gives 3 and -2.5 gives -2, while the
	 * floor variant below gives 2 and -3.
	 */
	public int evalIntRound(Xpr xpr) {
		return (int) Math.round(xpr.eval(this).getDouble());
	}

	public int evalIntRoundFloor(Xpr xpr) {
		return (int) Math.floor(xpr.eval(this).getDouble());
	}

	/**
	 * Creates and registers a variable on first use; if the name already maps to a non-XprVar
	 * evaluator, the cast throws ClassCastException.
	 */
	public void set(String name, float floatValue) {
		XprVar var = (XprVar) map.get(name);
		if (var == null) {
			var = new XprVar(name);
			map.put(name, var);
		}
		var.setFloat(floatValue);
	}

}
