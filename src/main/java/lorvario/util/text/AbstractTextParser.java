/*
 * Base for text-to-value parsers. A subclass passes its supported classes to the constructor,
 * which stores them and also indexes them by lowercased simple name as aliases. Subclasses then
 * use the static assignability helpers and the handle methods while converting text, and
 * parseIntList splits comma-separated int lists for them.
 */
package lorvario.util.text;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import lorvario.context.IContext;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;

public abstract class AbstractTextParser extends GenericBean implements
		TextParser {

	static final String DELIMITER = ",";

	public IContext context;

	/**
	 * Supported property classes.
	 */
	protected List<Class<?>> supportedClasses = new LinkedList();

	protected Map<String, Class<?>> aliases = new HashMap();

	public AbstractTextParser() {
	}

	/**
	 * When two classes share a lowercased simple name, the later one replaces the earlier. With
	 * DefaultTextParser's list, "boolean" ends up mapped to Boolean.class and "date" to
	 * java.sql.Date.class.
	 */
	public AbstractTextParser(Class<?>[] supportedClasses) {
		this.supportedClasses.addAll(Arrays.asList(supportedClasses));
		for (Class<?> c : supportedClasses) {
			aliases.put(c.getSimpleName().toLowerCase(Locale.ENGLISH), c);
		}
	}

	public List<Class<?>> getSupportedClasses() {
		return supportedClasses;
	}

	/**
	 * Replaces only the list; the aliases map built by the constructor stays as it was.
	 */
	public void setSupportedClasses(List<Class<?>> supportedClasses) {
		this.supportedClasses = supportedClasses;
	}

	protected void handle(Exception e) {
		handle(null, e);
	}

	/**
	 * With the one-argument overload the message is null.
	 */
	protected void handle(String msg, Exception e) {
		LangHelper.throwRuntime(msg, e);
	}

	public static boolean isAssignableFrom(Class<?> type, Class<?> isA) {
		return type.isAssignableFrom(isA);
	}

	public static boolean isAssignableFrom(Class<?> type, Class<?> primitive,
			Class<?> wrapper) {
		return type.isAssignableFrom(primitive)
				|| type.isAssignableFrom(wrapper);
	}

	/**
	 * True when type is the same as, or a supertype of, any listed class; the loop stops at the
	 * first match.
	 */
	public static boolean isAssignableFrom(Class<?> type, Class<?>... list) {
		boolean res = false;
		int i = 0;
		while (!res && i < list.length) {
			res = type.isAssignableFrom(list[i]);
			i++;
		}
		return res;
	}

	public Set<String> getAliases() {
		return aliases.keySet();
	}

	public Class<?> getAliasClass(String key) {
		return aliases.get(key);
	}

	protected void parseFailure(String text, Class<?> cls) {
		throw new RuntimeException("Can't parse value '" + text
				+ "' - invalid type: " + cls);
	}

	/**
	 * Fills up to n slots from trimmed comma-separated tokens, then copies the last parsed value
	 * into the remaining slots. For example, "1, 2" with n 4 gives [1, 2, 2, 2], and tokens past n
	 * are ignored, so "1,2,3" with n 2 gives [1, 2].
	 */
	public int[] parseIntList(String s, int n) {
		int[] a = new int[n];
		StringTokenizer tokenizer = new StringTokenizer(s, DELIMITER);
		int len = tokenizer.countTokens();
		int copy = Math.min(len, n);
		int i = 0;
		while (i < copy) {
			a[i] = Integer.valueOf(tokenizer.nextToken().trim());
			i++;
		}
		for (i = len; i < n; i++) {
			a[i] = a[len - 1];
		}
		return a;
	}

}
