/*
 * Static helpers for a libGDX-based codebase. They cover null-tolerant defaults (nvl), conversions
 * and searches over arrays, lists and maps, random selection, enum stepping, hashing, monitor and
 * thread utilities, and turning failures into RuntimeException. The methods are independent of
 * each other except that many delegate to shared building blocks: cast for unchecked generic
 * casts, isEmpty for null-or-empty checks, handleRuntime and throwRuntime for rethrowing, and
 * hash(int, ...) for 31-based combination. Static state includes the Random returned by random(),
 * the public classLoader, the assertMode flag, the comparators and the two Executors; no call
 * order is required.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import lorvario.util.concurrent.PrefixedThreadFactory;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryMap;
import lorvario.util.lang.registry.impl.RegistryImpl;
import lorvario.util.lang.registry.impl.RegistryMapImpl;
import lorvario.util.lang.tree.Tree;
import lorvario.util.lang.value.MBoolean;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloat;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MInt;
import lorvario.util.lang.value.MIntHolder;

public class LangHelper {

	/**
	 * Runnable that does nothing, for callers that need a non-null task.
	 */
	public static final Runnable VOID_RUN = new Runnable() {
		public final void run() {
		}
	};

	public static final Comparator<Integer> INTEGER_COMPARATOR = new Comparator<Integer>() {
		public final int compare(Integer i1, Integer i2) {
			return i1.compareTo(i2);
		}
	};

	/**
	 * Orders classes by package name, then by simple name, both through
	 * StringHelper.compareIgnoreCase; a null class sorts before any class and two nulls compare
	 * equal.
	 */
	public static final Comparator<Class> CLASS_COMPARATOR = new Comparator<Class>() {
		public final int compare(Class o1, Class o2) {
			if (o1 == null && o2 == null) {
				return 0;
			} else if (o1 == null && o2 != null) {
				return -1;
			} else if (o1 != null && o2 == null) {
				return 1;
			}
			int result = StringHelper.compareIgnoreCase(o1.getPackage().getName(), o2.getPackage().getName());
			if (result != 0) {
				return result;
			}
			return StringHelper.compareIgnoreCase(o1.getSimpleName(), o2.getSimpleName());
		}
	};

	/**
	 * Orders arbitrary objects by their runtime class through CLASS_COMPARATOR, so a null object
	 * sorts first and two instances of the same class compare as equal.
	 */
	public static final Comparator<Object> OBJECT_TYPE_COMPARATOR = new Comparator<Object>() {
		public final int compare(Object o1, Object o2) {
			Class c1 = o1 == null ? null : o1.getClass();
			Class c2 = o2 == null ? null : o2.getClass();
			return CLASS_COMPARATOR.compare(c1, c2);
		}
	};

	/**
	 * Runs each command synchronously on the calling thread before execute returns, so an
	 * exception from the command reaches the caller directly.
	 */
	public static final Executor INSTANT_EXECUTOR = new Executor() {
		public final void execute(Runnable command) {
			command.run();
		}
	};

	/**
	 * Public and mutable; defaults to the loader that loaded this class.
	 */
	public static ClassLoader classLoader = LangHelper.class.getClassLoader();

	private static boolean assertMode = false;

	/**
	 * Single Random instance handed out by random().
	 */
	private static Random rnd = new Random();

	/**
	 * Rethrows unchecked exceptions unchanged and wraps anything else, including Errors and
	 * checked exceptions, in a RuntimeException with the original as cause; it never returns
	 * normally.
	 */
	public static void handleRuntime(Throwable e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		throw new RuntimeException(e);
	}

	public static void throwRuntime(String msg) {
		throw new RuntimeException(msg);
	}

	/**
	 * msg is a String.format pattern, so ("Bad id %d", 7) throws with the message "Bad id 7".
	 */
	public static void throwRuntime(String msg, Object... params) {
		msg = String.format(msg, params);
		throw new RuntimeException(msg);
	}

	public static void throwRuntime(String msg, Throwable e) {
		throw new RuntimeException(msg, e);
	}

	public static void throwRuntime(Throwable e, String msg, Object... params) {
		msg = String.format(msg, params);
		throw new RuntimeException(msg, e);
	}

	public static void throwNotImplemented() {
		throwRuntime("Not implemented");
	}

	/**
	 * Builds a key-to-element map by reflectively calling the named public no-argument method on
	 * each element's runtime class; an element whose key equals an earlier one replaces it. A null
	 * list gives an empty map, and any reflective failure or null element is rethrown through
	 * handleRuntime.
	 */
	public static Map<?, ?> toMap(List<?> list, String methodName) {
		Map map = new HashMap();
		if (list == null) {
			return map;
		}
		try {
			for (int i = 0; i < list.size(); i++) {
				Object element = list.get(i);
				Class cl = element.getClass();
				Method method = cl.getMethod(methodName, new Class[0]);
				Object key = method.invoke(element, new Object[0]);
				map.put(key, element);
			}
		} catch (Exception e) {
			handleRuntime(e);
		}
		return map;
	}

	/**
	 * Each element is preceded by the delimiter and its zero-based position, so ["a", "b"] with ",
	 * " gives ", 0. a, 1. b"; an empty iterable gives "".
	 */
	public static String toString(Iterable<?> list, String delim) {
		StringBuilder sb = new StringBuilder();
		Iterator it = list.iterator();
		int i = 0;
		while (it != null && it.hasNext()) {
			Object e = it.next();
			sb.append(delim);
			sb.append(i + ". ").append(e);
			i++;
		}
		return sb.toString();
	}

	/**
	 * Same numbered format as the Iterable version; a null array gives the text "null" rather than
	 * an empty string.
	 */
	public static String toString(Object[] array, String delim) {
		if (array == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			Object e = array[i];
			sb.append(delim);
			sb.append(i + ". ").append(e);
		}
		return sb.toString();
	}

	public static boolean isAnyTrue(boolean... flags) {
		for (boolean b : flags) {
			if (b) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the array reflectively with the requested component type; Array.set throws
	 * IllegalArgumentException if an element is not assignable to it. A null list yields null.
	 */
	public static <T> T[] toArray(List<?> list, Class<T> arrayType) {
		Object array = null;
		if (list != null) {
			array = Array.newInstance(arrayType, list.size());
			for (int i = 0; i < list.size(); i++) {
				Object element = list.get(i);
				Array.set(array, i, element);
			}
		}
		return (T[]) cast(array);
	}

	/**
	 * Typed variant whose generic parameter ties the component type to the list's element type; a
	 * null list gives null.
	 */
	public static <T> T[] toArray(Class<T> cl, List<T> list) {
		if (list == null) {
			return null;
		}
		int size = list.size();
		T[] array = (T[]) Array.newInstance(cl, size);
		for (int i = 0; i < size; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * Same reflective copy from an Object array; returning Object lets arrayType be primitive, in
	 * which case Array.set unboxes each element.
	 */
	public static Object toArray(Object[] list, Class<?> arrayType) {
		Object array = null;
		if (list != null) {
			array = Array.newInstance(arrayType, list.length);

			for (int i = 0; i < list.length; i++) {
				Object element = list[i];
				Array.set(array, i, element);
			}
		}
		return array;
	}

	/**
	 * Scans from the end, so with duplicates the index of the last match is returned; direct
	 * selects == instead of equals. A null element or array gives -1, so null entries are never
	 * found.
	 */
	public static <T> int indexOf(T[] array, T element, boolean direct) {
		if (element == null || array == null) {
			return -1;
		}
		for (int i = array.length - 1; i >= 0; i--) {
			if (direct && element == array[i]) {
				return i;
			}
			if (!direct && element.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts matches with the same rules as indexOf; a null element or array counts zero.
	 */
	public static <T> int count(T[] array, T element, boolean direct) {
		int count = 0;
		if (element == null || array == null) {
			return count;
		}
		for (int i = array.length - 1; i >= 0; i--) {
			if ((direct && element == array[i]) || (!direct && element.equals(array[i]))) {
				count++;
			}
		}
		return count;
	}

	public static <T> int indexOf(T[] array, T element) {
		return indexOf(array, element, false);
	}

	public static <T> int count(T[] array, T element) {
		return count(array, element, false);
	}

	public static <T> boolean contains(T[] array, T element) {
		return indexOf(array, element) != -1;
	}

	/**
	 * True when every entry of elements is found via equals; an empty elements array gives true.
	 */
	public static <T> boolean containsAll(T[] array, T[] elements) {
		for (T e : elements) {
			if (!contains(array, e)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps each value through mapper.call into a new array of componentType with the same length
	 * and order.
	 */
	public static <R, P> R[] toArray(Class<R> componentType, Callable.CRP<R, P> mapper, P... values) {
		int length = values.length;
		R[] result = (R[]) Array.newInstance(componentType, length);
		for (int i = 0; i < length; i++) {
			result[i] = mapper.call(values[i]);
		}
		return result;
	}

	/**
	 * Null-safe equality: two nulls are equal, one null is not, and otherwise new_.equals(old)
	 * decides.
	 */
	public static boolean equals(Object new_, Object old) {
		return (new_ == null && old == null) || (new_ == old) ||
				(new_ != null && old != null && new_.equals(old));
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(int[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(float[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(short[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(byte[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}

	public static boolean isEmpty(com.badlogic.gdx.utils.Array<?> list) {
		return list == null || list.size == 0;
	}

	/**
	 * Follows getCause until it is null and returns the deepest throwable; one with no cause is
	 * returned itself.
	 */
	public static Throwable getRootCause(Throwable e) {
		while (e.getCause() != null) {
			e = e.getCause();
		}
		return e;
	}

	public static void throwNotAllowed() {
		throw new RuntimeException("Not allowed");
	}

	/**
	 * Unboxes the wrapper, or falls back to the default when it is null.
	 */
	public static float nvl(Float flt, float defaultValue) {
		if (flt != null) {
			return flt;
		}
		return defaultValue;
	}

	public static float nvl(Float flt) {
		return nvl(flt, 0);
	}

	public static double nvl(Double dbl, double defaultValue) {
		if (dbl != null) {
			return dbl;
		}
		return defaultValue;
	}

	public static double nvl(Double dbl) {
		if (dbl != null) {
			return dbl;
		}
		return 0;
	}

	public static int nvl(Integer i, int defaultValue) {
		if (i != null) {
			return i;
		}
		return defaultValue;
	}

	public static float nvl(Integer i) {
		return nvl(i, 0);
	}

	public static boolean nvl(Boolean b, boolean defaultValue) {
		if (b != null) {
			return b;
		}
		return defaultValue;
	}

	/**
	 * Returns the first non-null entry, scanning left to right; all nulls, an empty array or a
	 * null array give null.
	 */
	public static <T> T nvl(T... list) {
		T result = null;
		for (int i = 0; result == null && list != null && i < list.length; i++) {
			result = list[i];
		}
		return result;
	}

	/**
	 * nvl(e1, e2) resolves to the two-argument generic overload, and e3 is used only when both are
	 * null.
	 */
	public static <T> T nvl(T e1, T e2, T e3) {
		T result = nvl(e1, e2);
		if (result == null) {
			return e3;
		}
		return result;
	}

	/**
	 * True when delegate's runtime class is cl or a subtype; a null delegate is false.
	 */
	public static boolean instanceOf(Class<?> cl, Object delegate) {
		return delegate != null && cl.isAssignableFrom(delegate.getClass());
	}

	/**
	 * Arguments alternate key and value: toMap("a", 1, "b", 2) gives {a=1, b=2}. An odd count
	 * fails with ArrayIndexOutOfBoundsException on the missing value, and a repeated key keeps the
	 * later value.
	 */
	public static <K, V> Map<K, V> toMap(Object... list) {
		Map<K, V> map = new HashMap<K, V>(list.length * 2);
		for (int i = 0; i < list.length; i += 2) {
			K key = (K) list[i];
			V value = (V) list[i + 1];
			map.put(key, value);
		}
		return (Map<K, V>) cast(map);
	}

	public static <T> ArrayList<T> toList(T... array) {
		ArrayList<T> list = new ArrayList<T>(array.length);
		for (int i = 0; i < array.length; i++) {
			T element = array[i];
			list.add(element);
		}
		return list;
	}

	public static <T> ArrayList<T> toList(Iterable<T> iterator) {
		ArrayList<T> list = new ArrayList<T>();
		for (T e : iterator) {
			list.add(e);
		}
		return list;
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.size() == 0;
	}

	/**
	 * Both bounds are inclusive: assertBetween(5, 0, 5) passes and assertBetween(6, 0, 5) throws
	 * IllegalArgumentException.
	 */
	public static void assertBetween(int value, int from, int to) {
		if (value < from || value > to) {
			throw new IllegalArgumentException("Assertion failed: " +
					from + " <= " + value + " <= " + to);
		}
	}

	/**
	 * Returns the shared immutable empty list for null so callers can iterate without a check;
	 * adding to that list throws.
	 */
	public static <T> List<T> nullSafe(List<T> list) {
		if (list == null) {
			return Collections.<T>emptyList();
		}
		return list;
	}

	/**
	 * handleRuntime always throws, so the trailing return null only satisfies the compiler.
	 */
	public static <T> T newInstance(Class<T> cl) {
		try {
			return cl.newInstance();
		} catch (Exception e) {
			handleRuntime(e);
		}
		return null;
	}

	/**
	 * Orders by position in order; items missing from it get indexOf -1 and sort before every
	 * listed item. Each comparison does two linear searches.
	 */
	public static <T> Comparator<T> listOrderComparator(final List<T> order) {
		return new Comparator<T>() {

			public final int compare(T o1, T o2) {
				int i1 = order.indexOf(o1);
				int i2 = order.indexOf(o2);
				return i1 - i2;
			}
		};
	}

	/**
	 * Math.random() lies in [0, 1), so the index stays below values.length; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static <T> T randomValue(T... values) {
		int i = (int) (Math.random() * values.length);
		return values[i];
	}

	/**
	 * rnd.nextInt(length) throws IllegalArgumentException for an empty array.
	 */
	public static <T> T randomValue(T[] values, Random rnd) {
		int i = rnd.nextInt(values.length);
		return values[i];
	}

	/**
	 * Picks uniformly among the enum's declared constants.
	 */
	public static <T extends Enum<T>> T randomValue(Class<T> cl) {
		return randomValue(cl.getEnumConstants());
	}

	public static <T extends Enum<T>> T randomValue(Class<T> cl, Random rnd) {
		return randomValue(cl.getEnumConstants(), rnd);
	}

	public static int randomValue(int[] values) {
		int i = (int) (Math.random() * values.length);
		return values[i];
	}

	public static int randomValue(int[] values, Random rnd) {
		int i = rnd.nextInt(values.length);
		return values[i];
	}

	public static short randomValue(short[] values) {
		short i = (short) (Math.random() * values.length);
		return values[i];
	}

	public static float randomValue(float[] values) {
		int i = (int) (Math.random() * values.length);
		return values[i];
	}

	/**
	 * A null or empty list gives null; with remove set, the chosen element is also taken out of
	 * the list.
	 */
	public static <T> T randomValue(List<T> list, boolean remove) {
		if (list == null) {
			return null;
		}
		int size = list.size();
		if (size == 0) {
			return null;
		}
		int index = size == 1 ? 0 : (int) (Math.random() * size);
		return remove ? list.remove(index) : list.get(index);
	}

	public static <T> T randomValue(List<T> list) {
		return randomValue(list, false);
	}

	/**
	 * Adds every key whose value matches (null-safe via equals) to keys, creating a LinkedList
	 * lazily; with no match and keys null, null is returned.
	 */
	public static <K, V> List<K> findKeys(Map<K, V> map, V value, List<K> keys) {
		for (K key : map.keySet()) {
			V currentValue = map.get(key);
			if (equals(value, currentValue)) {
				if (keys == null) {
					keys = new LinkedList<K>();
				}
				keys.add(key);
			}
		}
		return keys;
	}

	public static <K, V> List<K> findKeys(Map<K, V> map, V value) {
		return findKeys(map, value, null);
	}

	/**
	 * Keys are collected first and removed afterwards, because removing through the map while
	 * iterating its keySet would throw ConcurrentModificationException in the standard maps.
	 */
	public static <K, V> void removeValues(Map<K, V> map, V value) {
		List<K> keys = findKeys(map, value);
		if (keys != null) {
			for (K key : keys) {
				map.remove(key);
			}
		}
	}

	public static <E> E findFirstElement(List<E> list) {
		if (isEmpty(list)) {
			return null;
		}
		return list.get(0);
	}

	public static <E> E findLastElement(List<E> array) {
		if (isEmpty(array)) {
			return null;
		}
		return array.get(array.size() - 1);
	}

	public static <E> E findLastElement(com.badlogic.gdx.utils.Array<E> array) {
		if (isEmpty(array)) {
			return null;
		}
		return array.get(array.size - 1);
	}

	public static <E> E findLastElement(E[] array) {
		if (isEmpty(array)) {
			return null;
		}
		return array[array.length - 1];
	}

	/**
	 * Walks the whole iterable; an empty one gives null, as does a trailing null element.
	 */
	public static <E> E getLastElement(Iterable<E> collection) {
		E result = null;
		for (E e : collection) {
			result = e;
		}
		return result;
	}

	public static <E> E getLastElement(E[] array) {
		if (array == null || array.length == 0) {
			return null;
		}
		return array[array.length - 1];
	}

	public static <T> int countNulls(T[] list) {
		int c = 0;
		for (int i = list.length - 1; i >= 0; i--) {
			if (list[i] == null) {
				c++;
			}
		}
		return c;
	}

	/**
	 * On interrupt the sleep ends early and the exception is swallowed; the thread's interrupt
	 * flag, cleared when the exception is thrown, is not set again.
	 */
	public static void sleep(long milis) {
		try {
			Thread.sleep(milis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Swaps reversed bounds and then scales Math.random(), so random(10, 2) behaves as random(2,
	 * 10) and yields a value from 2 up to just under 10.
	 */
	public static float random(float low, float high) {
		if (high < low) {
			float tmp = high;
			high = low;
			low = tmp;
		}
		float coeff = high - low;
		return (float) (coeff * Math.random() + low);
	}

	/**
	 * Same swap; the scaled value is truncated, so randomInt(0, 3) yields 0, 1 or 2.
	 */
	public static int randomInt(int low, int high) {
		if (high < low) {
			int tmp = high;
			high = low;
			low = tmp;
		}
		int coeff = high - low;
		return (int) (coeff * Math.random() + low);
	}

	public static int randomInt(int high) {
		return randomInt(0, high);
	}

	/**
	 * Picks index i with probability probabilities[i] by walking the running sum: for {0.2, 0.5,
	 * 0.3} and a draw of 0.6 the sum is 0.2, then 0.7, so 1 is returned. If the draw is not below
	 * the final sum the method throws.
	 */
	public static int getRandom(float[] probabilities) {
		float rnd = (float) Math.random();
		float cumulativeProbability = 0;
		for (int i = 0, n = probabilities.length; i < n; i++) {
			cumulativeProbability += probabilities[i];
			if (rnd < cumulativeProbability) {
				return i;
			}
		}
		throw new IllegalArgumentException("Sum of probability values seems to be < 1");
	}

	public static <T> T getRandom(T[] values, float[] probabilities) {
		return values[getRandom(probabilities)];
	}

	/**
	 * Returns the element offset positions away from value, or null when value is absent. Without
	 * cyclic an out-of-range target gives null; with cyclic a forward overrun wraps, e.g. size 5,
	 * index 4, offset 2 gives index 1.
	 */
	public static <T> T getElement(List<T> list, T value, int offset, boolean cyclic) {
		int index = list.indexOf(value);
		if (index == -1) {
			return null;
		}
		index += offset;
		int size = list.size();
		if (cyclic) {
			if (index < 0) {
				index += size;
				index %= size;
				if (index < 0) {
					// still negative?
					index *= -1;
				}
			} else {
				index %= size;
			}
		}
		if (index < 0 || index >= size) {
			return null;
		}
		return list.get(index);
	}

	/**
	 * null counts as false.
	 */
	public static boolean isTrue(Boolean value) {
		return value != null && value;
	}

	public static boolean isAssert() {
		return assertMode;
	}

	/**
	 * Uses {@link Callable.CRP} to filter list elements:
	 * <li> transformed to <b>Boolean.FALSE</b>, element will be removed from list,
	 * <li> transformed <b>Boolean.TRUE</b>, element will be kept as is in the list,
	 */
	@Deprecated
	public static <E> void filter(List<E> list, Callable.CRP<Boolean, E> filter) {
		// Walks from the end so that removing index i never shifts an element still to be visited;
		// a null result from the callable throws when it is unboxed.
		int i = list.size() - 1;
		while (i >= 0) {
			E e = list.get(i);
			Boolean accept = filter.call(e);
			if (!accept) {
				list.remove(i);
			}
			i--;
		}
	}

	/**
	 * Same backwards removal: elements for which accept returns false are removed, accepted ones
	 * stay.
	 */
	public static <E> void filter(List<E> list, Filter<E> filter) {
		int i = list.size() - 1;
		while (i >= 0) {
			E e = list.get(i);
			boolean accept = filter.accept(e);
			if (!accept) {
				list.remove(i);
			}
			i--;
		}
	}

	/**
	 * The message is formatted only when params are given, so a plain message containing % is used
	 * as it is.
	 */
	public static <T> T notNull(T object, String msg, Object... params) {
		if (object == null) {
			if (!isEmpty(params)) {
				msg = String.format(msg, params);
			}
			throw new NullPointerException(msg);
		}
		return object;
	}


	/**
	 * level indexes the array returned by getStackTrace, counted down from its top frame; which
	 * index reaches which caller depends on how many helper frames the VM reports.
	 */
	public static String getMethodName(int level) {
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		StackTraceElement element = stack[level];
		return element.getMethodName();
	}

	@Deprecated
	public static void wrap(Throwable e, Object object, Object... params) {
		String methodName = getMethodName(3);
		StringBuilder sb = new StringBuilder();
		sb.append("Call failed: ").append(object).append('.').append(methodName).append('(');
		if (params != null) {
			// The flag puts ", " before every parameter after the first, giving "Call failed:
			// obj.name(p1, p2)".
			int i = 0;
			for (Object p : params) {
				if (i != 0) {
					sb.append(',').append(' ');
				}
				sb.append(p);
				i = 1;
			}
		}
		sb.append(')');
		throw new RuntimeException(sb.toString(), e);
	}

	/**
	 * Checked cast: returns object only when its runtime class is cl or a subtype, otherwise null,
	 * so it never throws ClassCastException.
	 */
	public static <T> T cast(Class<T> cl, Object object) {
		if (object != null && cl.isAssignableFrom(object.getClass())) {
			return (T) object;
		}
		return null;
	}

	/**
	 * Takes the monitor's lock because Object.wait requires owning it; a delay of 0 waits until
	 * notified. An interrupt ends the wait silently.
	 */
	public static void wait(Object monitor, long delay) {
		synchronized (monitor) {
			try {
				monitor.wait(delay);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void wait(Object monitor) {
		wait(monitor, 0);
	}

	public static void notify(Object monitor) {
		synchronized (monitor) {
			monitor.notify();
		}
	}

	public static void notifyAll(Object monitor) {
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

	/**
	 * Walks the cause chain starting with throwable itself and returns the first link that is an
	 * instance of cause, or null when none is.
	 */
	public static <T extends Throwable> T findCause(Class<T> cause, Throwable throwable) {
		while (throwable != null) {
			if (cause.isAssignableFrom(throwable.getClass())) {
				return cast(throwable);
			}
			throwable = throwable.getCause();
		}
		return null;
	}

	/**
	 * Unlike getRandom, subtracts each weight from the draw instead of accumulating a sum: for
	 * {0.2, 0.5, 0.3} and a draw of 0.6, 0.6 is not below 0.2 and becomes 0.4, which is below 0.5,
	 * so 1 is returned. Weights summing to less than the draw give -1 rather than an exception.
	 */
	public static int randomIndex(float[] distribution) {
		double random = Math.random();
		for (int i = 0; i < distribution.length; i++) {
			if (random < distribution[i]) {
				return i;
			}
			random -= distribution[i];
		}
		return -1;
	}

	public static <T> List<T> unmodifiableList(List<T> list) {
		return Collections.unmodifiableList(list);
	}

	/**
	 * Knuth-Morris-Pratt search. j is the length of the pattern prefix matched so far; on a
	 * mismatch it falls back through the failure table instead of re-reading data, so the scan
	 * never moves backwards. Returns the start of the first match at or after start, or -1.
	 */
	public static int indexOf(byte[] data, byte[] pattern, int start) {
		int[] failure = computeFailure(pattern);

		int j = 0;
		if (data.length == 0) {
			return -1;
		}

		for (int i = start; i < data.length; i++) {
			while (j > 0 && pattern[j] != data[i]) {
				j = failure[j - 1];
			}
			if (pattern[j] == data[i]) {
				j++;
			}
			if (j == pattern.length) {
				// When j reaches the pattern length, i is the last byte of the match, so the match
				// began pattern.length - 1 bytes earlier.
				return i - pattern.length + 1;
			}
		}
		return -1;
	}

	public static int indexOf(byte[] data, byte[] pattern) {
		return indexOf(data, pattern, 0);
	}

	/**
	 * Computes the failure function using a boot-strapping process,
	 * where the pattern is matched against itself.
	 */
	private static int[] computeFailure(byte[] pattern) {
		// failure[i] is the length of the longest proper prefix of pattern[0..i] that is also a
		// suffix of it; for pattern {1, 2, 1, 2} the table is {0, 0, 1, 2}.
		int[] failure = new int[pattern.length];

		int j = 0;
		for (int i = 1; i < pattern.length; i++) {
			while (j > 0 && pattern[j] != pattern[i]) {
				j = failure[j - 1];
			}
			if (pattern[j] == pattern[i]) {
				j++;
			}
			failure[i] = j;
		}
		return failure;
	}

	/**
	 * Steps delta places from index value; an out-of-range result gives null unless cyclic is set.
	 */
	public static <T> T nextValue(T[] array, int value, int delta, boolean cyclic) {
		int n = array.length;
		value += delta;
		// Java's % keeps the sign of the dividend, so n is added before the second modulo: n = 4,
		// value 1, delta -3 gives -2, and (-2 % 4 + 4) % 4 = 2.
		if (value < 0 || value >= n) {
			if (!cyclic) {
				return null;
			}
			// wrap around in both directions
			value = (value % n + n) % n;
		}
		return array[value];
	}

	/**
	 * Steps delta constants along the declaration order of value's enum, using its ordinal as the
	 * index and wrapping when cyclic is set.
	 */
	public static <T extends Enum<?>> T nextValue(T value, int delta, boolean cyclic) {
		Class<T> cl = (Class<T>) value.getDeclaringClass();
		T[] values = cast(cl.getEnumConstants());
		return nextValue(values, value.ordinal(), delta, cyclic);
	}

	/**
	 * Next constant in declaration order, wrapping from the last back to the first.
	 */
	public static <T extends Enum<?>> T nextValue(T value) {
		return nextValue(value, 1, true);
	}

	/**
	 * Reverses in place and returns the same array, swapping pairs from the middle outward: for
	 * length 5 it swaps 1 with 3, then 0 with 4, and leaves index 2.
	 */
	public static <T> T[] reverse(T[] array) {
		int n = array.length;
		if (n > 1) {
			for (int i = n / 2 - 1; i >= 0; i--) {
				T t = array[i];
				int index = n - i - 1;
				array[i] = array[index];
				array[index] = t;
			}
		}
		return array;
	}

	/**
	 * A null filter accepts everything, so the first element is returned; a null list gives null.
	 */
	public static <T> T findFirst(Iterable<T> list, Filter<T> filter) {
		if (list != null) {
			for (T e : list) {
				if (filter == null || filter.accept(e)) {
					return e;
				}
			}
		}
		return null;
	}

	public static <T> T findFirst(Iterable<T> list) {
		// The cast selects the Filter overload, since a bare null would match both it and the
		// Class overload.
		return findFirst(list, (Filter<T>) null);
	}

	/**
	 * Skips null elements and returns the first one whose runtime class is cl or a subtype.
	 */
	public static <E, T extends E> T findFirst(Iterable<E> list, Class<T> cl) {
		if (list != null) {
			for (E e : list) {
				if (e != null && cl.isAssignableFrom(e.getClass())) {
					return cast(e);
				}
			}
		}
		return null;
	}

	/**
	 * Returns a value at a random position in the map's iteration order: --n < 0 first holds on
	 * value number n + 1. An empty map makes nextInt(0) throw IllegalArgumentException.
	 */
	public static <T> T randomValue(Map<?, T> map, Random rnd) {
		int n = rnd.nextInt(map.size());
		for (T v : map.values()) {
			if (--n < 0) {
				return v;
			}
		}
		return null;
	}

	public static int indexOf(int value, int[] array) {
		for (int i = 0, n = array.length; i < n; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reuses oldArray when it already has the requested length, keeping its old contents;
	 * otherwise returns a new zero-filled array.
	 */
	public static int[] createIntArray(int length, int[] oldArray) {
		if (oldArray != null && oldArray.length == length) {
			return oldArray;
		}
		return new int[length];
	}

	public static float[] createFloatArray(int length, float[] oldArray) {
		if (oldArray != null && oldArray.length == length) {
			return oldArray;
		}
		return new float[length];
	}

	public static <T> T findElement(T[] array,
			int idx) {
		if (array == null || idx < 0 || idx >= array.length) {
			return null;
		}
		return array[idx];
	}

	/**
	 * Previous constant in declaration order, or defVal for the first constant; there is no wrap.
	 */
	public static <T extends Enum<?>> T findEnumPrev(T val, T defVal) {
		Class<T> enumClass = (Class<T>) val.getDeclaringClass();
		int ordinal = val.ordinal();
		T[] enumConstants = enumClass.getEnumConstants();
		if (ordinal > 0) {
			return enumConstants[ordinal - 1];
		}
		return defVal;
	}

	public static <T extends Enum<?>> T findEnumPrev(T val) {
		return findEnumPrev(val, null);
	}

	/**
	 * Next constant in declaration order, or null for the last one.
	 */
	public static <T extends Enum<?>> T findEnumNext(T val) {
		Class<T> enumClass = (Class<T>) val.getDeclaringClass();
		int ordinal = val.ordinal();
		T[] enumConstants = enumClass.getEnumConstants();
		if (ordinal < enumConstants.length - 1) {
			return enumConstants[ordinal + 1];
		}
		return null;
	}

	/**
	 * Counts leading elements that are less than or equal to item and stops at the first greater
	 * one, so an equal item goes after existing equals: for [1, 3, 3, 5] and 3 the result is 3.
	 * The list must already be sorted by comparator, and the scan is linear.
	 */
	public static <T> int getInsertIndex(
			com.badlogic.gdx.utils.Array<T> list,
			Comparator<T> comparator, T item) {

		int n = list.size;
		int index = 0;
		for (int i = 0; i < n; i++) {
			T t = list.get(i);
			int compare = comparator.compare(item, t);
			if (compare >= 0) {
				index++;
			} else {
				break;
			}
		}
		return index;
	}

	/**
	 * A null type maps to index 0, and an ordinal past the end is clamped to the last entry: three
	 * templates and ordinal 5 give templates[2].
	 */
	public static <T> T getSafe(T[] templates,
			Enum<?> type) {
		if (templates == null || templates.length == 0) {
			return null;
		}

		int idx = type == null ? 0 : type.ordinal();
		idx = Math.min(idx, templates.length - 1);
		return templates[idx];
	}

	public static <T> T getSafe(T[] array,
			int idx) {
		if (array == null || array.length == 0) {
			return null;
		}
		if (idx < 0 || idx >= array.length) {
			return null;
		}
		return array[idx];
	}

	public static boolean contains(int[] array, int i) {
		if (array != null) {
			int n = array.length;
			for (int j = n - 1; j >= 0; j--) {
				if (array[j] == i) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each byte is sign-extended to int before the comparison, so only i in -128..127 can match.
	 */
	public static boolean contains(byte[] array, int i) {
		if (array != null) {
			int n = array.length;
			for (int j = n - 1; j >= 0; j--) {
				if (array[j] == i) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean contains(char[] array, char i) {
		if (array != null) {
			int n = array.length;
			for (int j = n - 1; j >= 0; j--) {
				if (array[j] == i) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean contains(long[] array, long i) {
		if (array != null) {
			int n = array.length;
			for (int j = n - 1; j >= 0; j--) {
				if (array[j] == i) {
					return true;
				}
			}
		}
		return false;
	}

	public static int ceil(float x) {
		return (int) Math.ceil(x);
	}

	public static int floor(float x) {
		return (int) Math.floor(x);
	}

	/**
	 * Integer division truncates: 1999999 ns gives 1 ms.
	 */
	public static long nanoToMilli(long t) {
		return t / 1000000l;
	}

	public static long nanoToMicro(long t) {
		return t / 1000l;
	}

	/**
	 * Splits on '.' and '-' and packs the first three numbers into one int: "1.2.3" gives 1002003
	 * and "2.10.0-beta" gives 2010000. Fewer than three tokens throws NoSuchElementException, a
	 * non-numeric token throws NumberFormatException, and a part above 999 spills into the next
	 * field.
	 */
	public static int parseVersionCode(String s) {
		StringTokenizer tok = new StringTokenizer(s, ".-");
		int x1 = Integer.parseInt(tok.nextToken());
		int x2 = Integer.parseInt(tok.nextToken());
		int x3 = Integer.parseInt(tok.nextToken());
		return x1 * 1000 * 1000 + x2 * 1000 + x3;
	}

	/**
	 * Plain == treats NaN as unequal to itself; here two NaNs count as equal.
	 */
	public static boolean floatEquals(float f1, float f2) {
		return f1 == f2 || (Float.isNaN(f1) && Float.isNaN(f2));
	}

	/**
	 * An exact match or two NaNs are equal; otherwise only two non-NaN values within eps are, so
	 * NaN never matches a number.
	 */
	public static boolean floatEquals(float f1, float f2, float eps) {
		if (f1 == f2) {
			return true;
		}
		boolean b1 = Float.isNaN(f1);
		boolean b2 = Float.isNaN(f2);
		if (b1 && b2) {
			return true;
		}
		if (!b1 && !b2) {
			if (Math.abs(f1 - f2) <= eps) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact, case-sensitive name match; unlike Enum.valueOf, an unknown name gives null instead of
	 * throwing.
	 */
	public static <C extends Enum<?>> C valueOf(
			Class<C> enumTemplateClass,
			String name) {

		for (C e : enumTemplateClass.getEnumConstants()) {
			boolean equals = e.name().equals(name);
			if (equals) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Row-major index into a row-by-column table: with a three-constant column enum, row ordinal 2
	 * and column ordinal 1 give 2 * 3 + 1 = 7.
	 */
	public static <R extends Enum<?>, C extends Enum<?>> int getLinearIndex(R row, C column) {
		Class<C> cl = (Class<C>) column.getDeclaringClass();
		C[] constants = cl.getEnumConstants();
		int n = constants.length;
		return row.ordinal() * n + column.ordinal();
	}

	public static <T> void addAll(List<T> list, T[] array) {
		if (array != null) {
			for (T t : array) {
				list.add(t);
			}
		}
	}

	/**
	 * A null list is replaced by a new array through array(list); all constants are appended, and
	 * whichever array was used is returned.
	 */
	public static <T extends Enum<?>> com.badlogic.gdx.utils.Array<T> addAll(com.badlogic.gdx.utils.Array<T> list,
			Class<T> enumTemplateClass) {

		com.badlogic.gdx.utils.Array<T> a = array(list);
		a.addAll(enumTemplateClass.getEnumConstants());
		return a;
	}

	public static <T> int nvlLength(T[] array) {
		if (array == null) {
			return 0;
		}
		return array.length;
	}

	/**
	 * Clears the time of day and keeps the date fields.
	 */
	public static void setZeroTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	public static <K, V> Map<K, V> createMap() {
		return new HashMap<K, V>();
	}

	/**
	 * Scans from the end and returns the last element whose hashCode equals hash, or null;
	 * distinct objects can share a hash.
	 */
	public static <T> T findByHash(int hash, com.badlogic.gdx.utils.Array<T> array) {
		for (int i = array.size - 1; i >= 0; i--) {
			T t = array.get(i);
			if (t.hashCode() == hash) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Returns the first match in iteration order.
	 */
	public static <T> T findByHash(int hash, Iterable<T> it) {
		for (T t : it) {
			if (t.hashCode() == hash) {
				return t;
			}
		}
		return null;
	}

	public static <T> com.badlogic.gdx.utils.Array<T> array() {
		return new com.badlogic.gdx.utils.Array<T>();
	}

	public static <T> com.badlogic.gdx.utils.Array<T> array(int capacity) {
		return new com.badlogic.gdx.utils.Array<T>(capacity);
	}

	public static <T> com.badlogic.gdx.utils.Array<T> array(com.badlogic.gdx.utils.Array<T> a) {
		return a == null ? new com.badlogic.gdx.utils.Array<T>() : a;
	}

	/**
	 * Capacity matches the argument count.
	 */
	public static <T> com.badlogic.gdx.utils.Array<T> array(T... e) {
		int capacity = e == null ? 4 : e.length;
		com.badlogic.gdx.utils.Array<T> a = new com.badlogic.gdx.utils.Array<T>(capacity);
		for (T t : e) {
			a.add(t);
		}
		return a;
	}

	public static <K, V> HashMap<K, V> hashMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> TreeMap<K, V> treeMap() {
		return new TreeMap<K, V>();
	}

	/**
	 * Reads a value as a truth value: numbers are true when non-zero (a NaN float is false),
	 * strings when not empty per StringHelper.isEmpty, null is false, and any other object is
	 * true. A HolderView is unwrapped through get() and the loop re-examines its content, so
	 * nested holders are followed until a plain value or null.
	 */
	public static boolean getBoolean(Object v) {
		while (v != null) {
			if (v instanceof MBoolean) {
				return ((MBoolean) cast(v)).value;
			} else if (v instanceof MInt) {
				int i = ((MInt) cast(v)).getValue();
				return i != 0;
			} else if (v instanceof MFloat) {
				float f = ((MFloat) cast(v)).getValue();
				return !Float.isNaN(f) && f != 0;
			} else if (v instanceof Integer) {
				return (Integer) v != 0;
			} else if (v instanceof Boolean) {
				return (Boolean) v;
			} else if (v instanceof CharSequence) {
				return !StringHelper.isEmpty((CharSequence) v);
			} else {
				if (v instanceof HolderView) {
					v = ((HolderView) v).get();
				} else {
					return true;
				}
			}
		}
		return false;
	}

	public static <T> com.badlogic.gdx.utils.Array<T> createGdxArray() {
		return new com.badlogic.gdx.utils.Array<T>();
	}

	/**
	 * The smaller ordinal wins, a null argument is ignored, and on a tie e2 is returned.
	 */
	public static <T extends Enum<?>> T min(T e1, T e2) {
		if (e1 == null && e2 == null) {
			return null;
		}
		if (e1 == null) {
			return e2;
		}
		if (e2 == null) {
			return e1;
		}
		if (e1.ordinal() < e2.ordinal()) {
			return e1;
		}
		return e2;
	}

	/**
	 * The larger ordinal wins, a null argument is ignored, and on a tie e2 is returned.
	 */
	public static <T extends Enum<?>> T max(T e1, T e2) {
		if (e1 == null && e2 == null) {
			return null;
		}
		if (e1 == null) {
			return e2;
		}
		if (e2 == null) {
			return e1;
		}
		if (e1.ordinal() > e2.ordinal()) {
			return e1;
		}
		return e2;
	}

	public static boolean addIfMissing(int i, IntArray array) {
		if (!array.contains(i)) {
			array.add(i);
			return true;
		}
		return false;
	}

	/**
	 * Adds e only when pred is null or accepts it and list does not already hold it; identity
	 * selects == instead of equals for the duplicate test.
	 */
	public static <T> boolean addIfMissing(T e, com.badlogic.gdx.utils.Array<T> list, Filter<T> pred, boolean identity) {
		if (pred == null || pred.accept(e)) {
			if (!list.contains(e, identity)) {
				list.add(e);
				return true;
			}
		}
		return false;
	}

	/**
	 * Duplicate test by identity.
	 */
	public static <T> boolean addIfMissing(T e, com.badlogic.gdx.utils.Array<T> list, Filter<T> pred) {
		return addIfMissing(e, list, pred, true);
	}

	public static <T> boolean addIfMissing(T e, com.badlogic.gdx.utils.Array<T> list) {
		return addIfMissing(e, list, null);
	}

	/**
	 * The list must not be empty.
	 */
	public static <T> T removeLast(com.badlogic.gdx.utils.Array<T> list) {
		return list.removeIndex(list.size - 1);
	}

	public static int hash(Object obj) {
		return obj == null ? 0 : obj.hashCode();
	}

	/**
	 * Combines null-safe hashes with the 31-multiplier formula of hash(int, int); arithmetic wraps
	 * silently on overflow.
	 */
	public static int hash(Object o1, Object o2) {
		return hash(hash(o1), hash(o2));
	}

	public static int hash(Object o1, Object o2, Object o3) {
		return hash(hash(o1), hash(o2), hash(o3));
	}

	public static int hash(Object o1, Object o2, Object o3, Object o4) {
		return hash(hash(o1), hash(o2), hash(o3), hash(o4));
	}

	public static <E> Holder<E> holder() {
		return Holder.Impl.create();
	}

	public static <E> Holder<E> holder(E initialValue) {
		return Holder.Impl.create(initialValue);
	}

	public static MFloatHolder floatHolder() {
		return new MFloatHolder();
	}

	public static MIntHolder intHolder() {
		return new MIntHolder();
	}

	public static MBooleanHolder booleanHolder() {
		return new MBooleanHolder();
	}

	public static MBooleanHolder booleanHolder(boolean value) {
		return new MBooleanHolder(value);
	}

	public static MBooleanHolder booleanHolder(Runnable validator) {
		MBooleanHolder holder = booleanHolder();
		holder.validator = validator;
		return holder;

	}

	public static <E> Registry<E> registry() {
		return RegistryImpl.create();
	}

	public static <K, E extends IdAware<K>> RegistryMap<E, K> registryMap() {
		return (RegistryMap<E, K>) RegistryMapImpl.createMap();
	}

	/**
	 * Throws NullPointerException if the argument is null. Usage:
	 * <p/>
	 * <pre>
	 * <code>
	 * LangHelper.checkNull(listener);
	 * listeners.add(listener);
	 * </code>
	 * </pre>
	 */
	public static void checkNull(Object obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
	}

	public static ScheduledExecutorService newSingleThreadScheduledExecutor(Object owner) {
		return newScheduledExecutor(owner, 1);
	}

	/**
	 * The owner's simple class name plus "-scheduler-" becomes the prefix handed to
	 * PrefixedThreadFactory; poolSize is the core pool size.
	 */
	public static ScheduledExecutorService newScheduledExecutor(Object owner, int poolSize) {
		String name = owner.getClass().getSimpleName() + "-scheduler-";
		PrefixedThreadFactory factory = new PrefixedThreadFactory(name);
		return new ScheduledThreadPoolExecutor(poolSize, factory);
	}

	public static Random random() {
		return rnd;
	}

	public static String threadName() {
		return Thread.currentThread().getName();
	}


	/**
	 * cancel(false) lets a run already in progress finish; returning null lets callers clear their
	 * field in one statement, as in task = cancelSafe(task).
	 */
	public static ScheduledFuture<?> cancelSafe(ScheduledFuture<?> task) {
		if (task != null) {
			task.cancel(false);
		}
		return null;
	}

	/**
	 * Keeps the first occurrence of each value under equals: whenever a later copy exists, the
	 * last copy is removed and i steps back so the same element is checked again. For [a, b, a, a]
	 * the passes remove index 3, then 2, leaving [a, b]. Cost is quadratic.
	 */
	public static void removeDuplicates(com.badlogic.gdx.utils.Array elements) {
		for (int i = 0; i < elements.size; i++) {
			Object e = elements.get(i);
			int lastIndex = elements.lastIndexOf(e, false);
			if (lastIndex != i) {
				elements.removeIndex(lastIndex);
				i--;
			}
		}
	}

	/**
	 * Same first-occurrence pass for a java.util.List, using equals through lastIndexOf.
	 */
	public static void removeDuplicates(List elements) {
		for (int i = 0; i < elements.size(); i++) {
			Object e = elements.get(i);
			int lastIndex = elements.lastIndexOf(e);
			if (lastIndex != i) {
				elements.remove(lastIndex);
				i--;
			}
		}
	}

	public static String getClasspath() {
		return System.getProperty("java.class.path", ".");
	}

	/**
	 * Backslashes become '/' before splitting on the platform path separator; split takes a
	 * regular expression, which ':' and ';' match literally.
	 */
	public static String[] getClasspathArray() {
		return getClasspath()
				.replace('\\', '/')
				.split(System.getProperty("path.separator"));
	}

	/**
	 * true sorts after false: compareBoolean(true, false) is 1.
	 */
	public static int compareBoolean(boolean v1, boolean v2) {
		return toInt(v1) - toInt(v2);
	}

	/**
	 * null maps to -1, so in compareEnum a null sorts before every constant.
	 */
	public static int toInt(Enum<?> e) {
		if (e == null) {
			return -1;
		}
		return e.ordinal();
	}

	public static int compareEnum(Enum<?> v1, Enum<?> v2) {
		return toInt(v1) - toInt(v2);
	}

	public static boolean safeRun(Runnable runnable) {
		if (runnable != null) {
			runnable.run();
			return true;
		}
		return false;
	}

	/**
	 * throwRuntime formats msg with params.
	 */
	public static void validate(boolean condition, String msg, Object... params) {
		if (!condition) {
			throwRuntime(msg, params);
		}
	}

	/**
	 * Fixed-arity overloads are picked by the compiler before the varargs one; param1 is typed
	 * Object, so the call resolves to the formatting throwRuntime even when the argument is a
	 * Throwable at runtime.
	 */
	public static void validate(boolean condition, String msg, Object param1) {
		if (!condition) {
			throwRuntime(msg, param1);
		}
	}

	public static void validate(boolean condition, String msg, Object param1, Object param2) {
		if (!condition) {
			throwRuntime(msg, param1, param2);
		}
	}

	public static void validate(boolean condition, String msg, Object param1, Object param2, Object param3) {
		if (!condition) {
			throwRuntime(msg, param1, param2, param3);
		}
	}


	/**
	 * Resolves to the varargs validate with no params, so the message goes through String.format
	 * with no arguments.
	 */
	public static void validate(boolean condition) {
		validate(condition, "Validation failed");
	}

	/**
	 * Finds enum by name.
	 */
	public static <T extends Enum<?>> T enumFindByName(Class<T> enumClass, String name) {
		// Scans from the last constant; names are unique within an enum, so at most one can match.
		T[] items = enumClass.getEnumConstants();
		for (int i = items.length - 1; i >= 0; i--) {
			T item = items[i];
			if (item.name().equals(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Runs each task on the calling thread like INSTANT_EXECUTOR, but a null task is ignored
	 * instead of throwing.
	 */
	public static Executor mockExecutor = new Executor() {
		@Override
		public final void execute(Runnable runnable) {
			safeRun(runnable);
		}
	};

	/**
	 * Only classes that the system class loader initializes afterwards are affected; classes
	 * already initialized keep their assertion status.
	 */
	public static void forceAssert() {
		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
		systemClassLoader.setDefaultAssertionStatus(true);
	}

	/**
	 * Clearing first makes to an exact copy of from.
	 */
	public static void copy(FloatArray from, FloatArray to) {
		to.clear();
		to.addAll(from);
	}

	public static void copy(IntArray from, IntArray to) {
		to.clear();
		to.addAll(from);
	}

	public static <T> Tree<T> tree() {
		return new Tree<T>();
	}

	/**
	 * Takes everything before the last '.' of the binary name, so a nested class yields its outer
	 * package; a class in the default package returns its own name.
	 */
	public static String getPackageName(Class cl) {
		String name = cl.getName();
		int index = name.lastIndexOf('.');
		if (index != -1) {
			name = name.substring(0, index);
		}
		return name;
	}

	/**
	 * Formats through StringHelper.format and prints the result to standard output.
	 */
	public static void out(String msg, Object... params) {
		msg = StringHelper.format(msg, params);
		System.out.println(msg);
	}

	/**
	 * Both null and NaN count as unset.
	 */
	public static boolean isSet(Float value) {
		return value != null && !Float.isNaN(value);
	}

	/**
	 * Walks from the end and removes elements for which accept returns true, or false when exclude
	 * is set; this is the opposite of filter(List, Filter), which keeps accepted elements.
	 */
	public static int filter(com.badlogic.gdx.utils.Array list, Filter filter, boolean exclude) {
		if (list != null) {
			for (int i = list.size - 1; i >= 0; i--) {
				boolean flag = filter.accept(list.get(i));
				if (exclude) {
					flag = !flag;
				}
				if (flag) {
					list.removeIndex(i);
				}
			}

		}
		return 0;
	}

	public static int filter(com.badlogic.gdx.utils.Array list, Filter filter) {
		return filter(list, filter, false);
	}

	public static int filterInvert(com.badlogic.gdx.utils.Array list, Filter filter) {
		return filter(list, filter, true);
	}

	/**
	 * Boxed zero of each primitive type, the same value a field of that type starts with;
	 * reference types and void give null.
	 */
	public static Object getDefaultValue(Class<?> cl) {
		if (cl.isPrimitive()) {
			if (cl == boolean.class) {
				return false;
			} else if (cl == int.class) {
				return 0;
			} else if (cl == byte.class) {
				return (byte) 0;
			} else if (cl == char.class) {
				return (char) 0;
			} else if (cl == short.class) {
				return (short) 0;
			} else if (cl == long.class) {
				return 0l;
			} else if (cl == float.class) {
				return 0f;
			} else if (cl == double.class) {
				return 0.0;
			}
		}
		return null;
	}

	/**
	 * Keys are sorted by natural ordering through Array.sort.
	 */
	public static <T extends Comparable<?>> com.badlogic.gdx.utils.Array<T> sortedKeys(Map<T, ?> map) {
		com.badlogic.gdx.utils.Array<T> array = array();
		for (T e : map.keySet()) {
			array.add(e);
		}
		array.sort();
		return array;
	}

	/**
	 * maxMemory minus totalMemory is heap the JVM may still grow into, and freeMemory is unused
	 * space in the current heap; max 512 MB, total 200 MB and free 50 MB give 362 MB.
	 */
	public static long getMemFree() {
		Runtime rt = Runtime.getRuntime();
		long max = rt.maxMemory();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		return max - total + free;
	}

	/**
	 * Removes the first identity match of e only while the array holds more than n elements: size
	 * 3 with n 2 removes, size 2 does not.
	 */
	public static <E> boolean removeButLast(com.badlogic.gdx.utils.Array<E> array, E e, int n) {
		return array.size > n ? array.removeValue(e, true) : false;
	}

	public static <T> ArrayList<T> arrayList() {
		return new ArrayList<T>();
	}

	/**
	 * Sets the bit numbered by the ordinal, so ordinal 3 sets 8; Java int shifts use only the low
	 * five bits, so ordinal 32 would set bit 0 again.
	 */
	public static int setBit(int bits, Enum e) {
		int bit = 1 << e.ordinal();
		return bits | bit;
	}

	public static synchronized void setUncaughtExceptionCallable(
			Callable.CP<Throwable> callable) {

		// previously installed handler, invoked after the callable
		final Thread.UncaughtExceptionHandler defHandler = Thread.getDefaultUncaughtExceptionHandler();

		// Captures the current default handler first and installs one that calls callable and then
		// delegates to it, so repeated calls chain every callable; synchronized keeps concurrent
		// calls of this method from losing one another's handler.
		Thread.UncaughtExceptionHandler eh = new Thread.UncaughtExceptionHandler() {
			@Override
			public final void uncaughtException(Thread t, Throwable e) {
				callable.call(e);
				if (defHandler != null) {
					defHandler.uncaughtException(t, e);
				}
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(eh);
	}

	public static <T> T getSafe(com.badlogic.gdx.utils.Array<T> array, int index) {
		if (index >= 0 && index < array.size) {
			return array.get(index);
		}
		return null;
	}

	public static <T> T findElement(List<T> list, int idx) {
		if (idx >= 0 && idx < list.size()) {
			return list.get(idx);
		}
		return null;
	}

	public static <T> List<T> clear(List<T> list) {
		if (list != null) {
			list.clear();
		}
		return list;
	}

	public static int getSize(Iterable it) {
		return it == null ? 0 : getSize(it.iterator());
	}

	/**
	 * Consumes the iterator, which cannot be reused afterwards.
	 */
	public static int getSize(Iterator it) {
		int result = 0;
		while (it.hasNext()) {
			result++;
			it.next();
		}
		return result;
	}

	/**
	 * True only if every entry of values occurs somewhere in request; an empty values array gives
	 * true.
	 */
	public static boolean contains(int[] values, int[] request) {
		for (int r : values) {
			boolean flag = false;
			for (int v : request) {
				if (r == v) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Unchecked cast inferred from the target type; a mismatch only surfaces later as
	 * ClassCastException where the value is used.
	 */
	public static <T> T cast(Object obj) {
		return (T) obj;
	}

	/**
	 * hash(1, 2) is 1 * 31 + 2 = 33, and hash(1, 2, 3) is 33 * 31 + 3 = 1026.
	 */
	public static int hash(int hash1, int hash2) {
		return hash1 * 31 + hash2;
	}

	public static int hash(int hash1, int hash2, int hash3) {
		return (hash1 * 31 + hash2) * 31 + hash3;
	}

	public static int hash(int hash1, int hash2, int hash3, int hash4) {
		return ((hash1 * 31 + hash2) * 31 + hash3) * 31 + hash4;
	}

	/**
	 * 1500000000 ns gives 1.5 s, within float precision.
	 */
	public static float nanoToSecond(long nanoTime) {
		return nanoTime / 1000000000f;
	}

	/**
	 * Boxed variants return the wrapper without unboxing, so a null default stays null.
	 */
	public static Boolean nvl(Boolean value, Boolean defValue) {
		return value != null ? value : defValue;
	}

	public static Float nvl(Float value, Float defValue) {
		return value != null ? value : defValue;
	}

	public static Integer nvl(Integer value, Integer defValue) {
		return value != null ? value : defValue;
	}

	public static <T> T nvl(T value, T defValue) {
		return value == null ? defValue : value;
	}

	/**
	 * Truncates toward zero, so 0.0019 s gives 1 ms.
	 */
	public static long secondToMs(float timeSec) {
		return (long) (timeSec * 1000f);
	}

	// returns the varargs array itself, without copying
	public static <T> T[] toArray(T... values) {
		return values;
	}

	public static int toInt(boolean value) {
		return value ? 1 : 0;
	}


}
