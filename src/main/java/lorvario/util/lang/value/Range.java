/*
 * Bounds of a Comparable type plus a default and a step, used as a Filter. Only min and max affect
 * accept; def and step are plain data for callers.
 */
package lorvario.util.lang.value;

import lorvario.util.lang.Filter;

public class Range<T extends Comparable<T>> implements Filter<T> {
	public T min;
	public T max;
	public T def;
	public T step;

	public Range() {
	}

	public Range(T min, T max, T def) {
		super();
		this.min = min;
		this.max = max;
		this.def = def;
	}

	public Range(T min, T max, T def, T step) {
		super();
		this.min = min;
		this.max = max;
		this.def = def;
		this.step = step;
	}

	public Range<T> set(T min, T max, T def) {
		this.min = min;
		this.max = max;
		this.def = def;
		return this;
	}

	public Range<T> set(T min, T max, T def, T step) {
		this.min = min;
		this.max = max;
		this.def = def;
		this.step = step;
		return this;
	}

	public Range<T> setMinMax(T min, T max) {
		this.min = min;
		this.max = max;
		return this;
	}

	@Override
	public boolean accept(T value) {
		// Both bounds are inclusive, and a null bound leaves that side open: with min 1 and max 5,
		// 5 passes and 6 fails.
		boolean accept = true;
		if (min != null && min.compareTo(value) > 0) {
			accept = false;
		}
		if (accept && max != null && max.compareTo(value) < 0) {
			accept = false;
		}
		return accept;
	}

	public boolean isMinMaxSet() {
		return min != null && max != null;
	}
	
}
