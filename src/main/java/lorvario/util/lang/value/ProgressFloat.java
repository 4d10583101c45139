/*
 * Describes a value within a min-to-max span, plus its clamped fraction. Stub holds the shared
 * normalizing formula and is itself a fixed 0.5 within [0, 1]. Default stores its three numbers in
 * public fields, Delegate forwards to a wrapped instance, and Inverse mirrors the wrapped value
 * within the same span.
 */
package lorvario.util.lang.value;

import lorvario.util.lang.StringHelper;

public interface ProgressFloat {
	float getProgressValue();
	float getProgressMin();
	float getProgressMax();
	float getProgressNormal();
	
	static class Stub implements ProgressFloat {

		public static final Stub instance = new Stub();
		
		public static float getProgressNormal(ProgressFloat pf) {
			float v = pf.getProgressValue();
			float min = pf.getProgressMin();
			float max = pf.getProgressMax();
			
			// With v 3, min 2 and max 6 the result is 0.25; results outside 0 to 1 are clamped.
			float result = (v - min) / (max - min);
			// If max equals min, the division yields NaN or an infinity. Infinities clamp to 0 or
			// 1, while NaN fails both comparisons and is returned as is.
			if (result < 0) {
				result = 0;
			} else if (result > 1) {
				result = 1;
			}
			
			return result;
		}

		@Override
		public float getProgressValue() {
			return 0.5f;
		}

		@Override
		public float getProgressMax() {
			return 1;
		}

		@Override
		public float getProgressMin() {
			return 0;
		}

		@Override
		public float getProgressNormal() {
			return getProgressNormal(this);
		}

		@Override
		public String toString() {
			String s = "val=%.2f, normal=%.2f, min=%.2f, max=%.2f, ";
			return String.format(s, getProgressValue(), getProgressNormal(), getProgressMin(), getProgressMax());
		}
		
	}

	static class Default implements ProgressFloat {

		public float value;

		public float min;

		/**
		 * max starts at 1, so a fresh Default spans 0 to 1.
		 */
		public float max = 1;

		@Override
		public float getProgressValue() {
			return value;
		}

		@Override
		public float getProgressMax() {
			return max;
		}

		@Override
		public float getProgressMin() {
			return min;
		}

		@Override
		public float getProgressNormal() {
			return Stub.getProgressNormal(this);
		}
		
		public void set(float min, float max, float value) {
			this.min = min;
			this.max = max;
			this.value = value;
		}

		@Override
		public String toString() {
			return toString(this);
		}

		/**
		 * Returns null for a null argument; otherwise it prints the value and bounds with two
		 * decimals.
		 */
		public static String toString(ProgressFloat pf) {
			if (pf == null) {
				return null;
			}
			float value = pf.getProgressValue();
			float min = pf.getProgressMin();
			float max = pf.getProgressMax();
			return StringHelper.format("%.2f [%.2f...%.2f]", value, min, max);
		}

		
	}

	static class Delegate implements ProgressFloat {

		public ProgressFloat delegate;
		
		public Delegate() {
		}

		public Delegate(ProgressFloat delegate) {
			this.delegate = delegate;
		}

		@Override
		public float getProgressValue() {
			// With no delegate, every getter returns NaN instead of failing.
			return delegate == null ? Float.NaN : delegate.getProgressValue();
		}

		@Override
		public float getProgressMin() {
			return delegate == null ? Float.NaN : delegate.getProgressMin();
		}

		@Override
		public float getProgressMax() {
			return delegate == null ? Float.NaN : delegate.getProgressMax();
		}

		@Override
		public float getProgressNormal() {
			return delegate == null ? Float.NaN : delegate.getProgressNormal();
		}

	}

	static class Inverse extends ProgressFloat.Delegate {
		public Inverse() {
			super(null);
		}
		public Inverse(ProgressFloat pf) {
			super(pf);
		}
		
	    @Override
		public float getProgressValue() {
	    	float f = super.getProgressValue();
	    	if (!Float.isNaN(f)) {
	    		// Reflects the value across the span's midpoint: min 0, max 10 and value 3 give 7.
	    		// NaN from a missing delegate passes through unchanged.
	    		float d = getProgressMax() - f;
	    		f = getProgressMin() + d;
	    	}
	    	return f;
		}

	}

}
