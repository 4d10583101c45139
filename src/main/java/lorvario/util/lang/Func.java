/*
 * Returns the element of an iterable whose F1 score is lowest or highest; null or empty input
 * gives null.
 */
package lorvario.util.lang;

public class Func {

	public interface F1<T> {
		float eval(T t);
	}

	public static <T> T findMinMax(F1<T> f, Iterable<T> iterable, boolean min) {
		T v = null;
		if (iterable != null) {
			float r = 0;
			for (T t : iterable) {
				float r1 = f.eval(t);
				// The first element is always taken; later ones replace it only on a strict
				// improvement, so ties keep the earliest.
				if (v == null || (min ? r1 < r : r1 > r)) {
					v = t;
					r = r1;
				}
			}
		}
		return v;
	}

	public static <T> T findMax(F1<T> f, Iterable<T> iterable) {
		return findMinMax(f, iterable, false);
	}

	public static <T> T findMin(F1<T> f, Iterable<T> iterable) {
		return findMinMax(f, iterable, true);
	}

}
