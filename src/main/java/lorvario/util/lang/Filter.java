/*
 * Predicates over entities, plus helpers that apply them to gdx Arrays, RegistryViews and
 * Iterables. RegexStringFilter tests full-string regex matches, Composite combines filters with
 * AND or OR, and Util copies, counts, finds or removes elements by a filter.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.Array;

import java.util.regex.Pattern;

import lorvario.common.api.pool.PoolApi;
import lorvario.util.lang.registry.RegistryView;

public interface Filter<E> {

	boolean accept(E entity);

	public class RegexStringFilter implements Filter<String> {

		private Pattern pattern;
		private boolean negate;

		public RegexStringFilter(String pattern, boolean negate) {
			// Compiled once here, so an invalid pattern fails at construction, not in accept().
			this.pattern = Pattern.compile(pattern);
			this.negate = negate;
		}

		public RegexStringFilter(String pattern) {
			this(pattern, false);
		}

		@Override
		public boolean accept(String entity) {
			// matches() requires the whole string to match, so pattern "ab" rejects "abc"; negate
			// inverts the result.
			final boolean ok = pattern.matcher(entity).matches();
			return negate ? !ok : ok;
		}

	}

	class Composite<T> implements Filter<T> {

		/**
		 * true combines filters with OR; false, the default, combines them with AND.
		 */
		public boolean or;

		public final Array<Filter<T>> filters = LangHelper.array();

		@Override
		public boolean accept(T entity) {
			for (int i = 0; i < filters.size; i++) {
				final Filter<T> f = filters.get(i);
				final boolean accept = f.accept(entity);
				// OR filter return as soon as there is matching filter
				if (or) {
					if (accept)
						return true;
				}
				// AND filter cannot return true on entity which accept returns
				// false
				else {
					if (!accept)
						return false;
				}
			}
			// Reached only when no filter decided early. AND has seen every filter accept and
			// returns true; OR has found no match and returns false unless the list is empty. An
			// empty composite therefore accepts every entity in both modes.
			return !or || filters.size == 0;
		}

		public void add(Filter<T> f) {
			filters.add(f);
		}

		public void remove(Filter<T> f) {
			// Removes by identity (==), not equals().
			filters.removeValue(f, true);
		}

		public void clear() {
			filters.clear();
		}

	}

	class Util {

		public final static Filter<Object> REJECT = new Filter<Object>() {

			@Override
			public final boolean accept(Object entity) {
				return false;
			}

		};

		/**
		 * Appends matches to target in source order, keeping its existing contents, and creates a
		 * new Array when target is null.
		 */
		public static <T> Array<T> apply(Filter<T> f, Array<T> source, Array<T> target) {
			if (target == null)
				target = new Array<T>();
			for (T i : source) {
				if (f.accept(i)) {
					target.add(i);
				}
			}
			return target;
		}

		public static <T> Array<T> apply(Filter<T> f, Array<T> source) {
			return apply(f, source, null);
		}

		public static <T> T findFirst(Filter<T> f, Array<T> source) {
			for (T i : source) {
				if (f.accept(i)) {
					return i;
				}
			}
			return null;
		}

		public static <T> int count(Filter<T> f, Array<T> source) {
			int count = 0;
			for (T i : source) {
				if (f.accept(i)) {
					count++;
				}
			}
			return count;
		}

		public static <T> int count(Filter<T> f, RegistryView<T> list) {
			int count = 0;
			for (int i = list.size() -1; i >= 0; i--) {
				if (f.accept(list.get(i))) {
					count++;
				}
			}
			return count;
		}
		
		public static <T> T findFirst(Filter<T> f, RegistryView<T> list) {
			return findFirst(f, list, 0);
		}

		/**
		 * Returns the first accepted element at or after index, or null if there is none.
		 */
		public static <T> T findFirst(Filter<T> f, RegistryView<T> list, int index) {
			final int n = list.size();
			while (index < n) {
				final T m = list.get(index++);
				if (f.accept(m)) {
					return m;
				}
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		public static <T> Filter<T> reject() {
			return (Filter<T>) (Filter<?>) REJECT;
		}

		/**
		 * Filters every element into a pooled array and returns the first match, so the filter
		 * runs on the whole iterable; the array goes back to the pool before returning.
		 */
		public static <T> T findFirst(Iterable<T> iterable, Filter<T> filter, PoolApi pools) {
			Array<T> array = pools.getArray();
			for (T t : iterable)
				if (filter.accept(t))
					array.add(t);
			T result = array.size > 0 ? array.get(0) : null;
			pools.putArray(array);
			return result;
		}

		public static <T> Array<T> findAll(Iterable<T> iterable, Array<T> array_or_null, Filter<T> filter) {
			if (array_or_null == null)
				array_or_null = new Array<T>();
			for (T t : iterable)
				if (filter.accept(t))
					array_or_null.add(t);
			return array_or_null;
		}

		public static <T> void filter(Array<T> array, Filter<T> filter){
			// Iterates backwards so removeIndex(i) only shifts elements that were already checked.
			for (int i = array.size - 1; i >= 0; i--){
				if (!filter.accept(array.get(i))){
					array.removeIndex(i);
				}
			}
		}

	}

}
