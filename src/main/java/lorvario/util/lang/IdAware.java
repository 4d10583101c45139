/*
 * Objects identified by an id, with helpers that index, search or join collections of them by id.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IdAware<T> {

	T getId();

	class Impl<T> implements IdAware<T> {

		public T id;

		@Override
		public T getId() {
			return id;
		}

		public void setId(T id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return String.format("%s, id=%s", getClass().getSimpleName(), id);
		}

		/**
		 * Duplicate ids, including keys already in a supplied result, throw unless lenient.
		 * Lenient keeps the first entry, and lenient with replace keeps the last. E.g. ids [a, b,
		 * a] throw by default, map a to the first element with (true, false) and to the third with
		 * (true, true); replace alone still throws.
		 */
		public static <K, V extends IdAware<K>> Map<K, V> map(List<V> list, boolean lenient, boolean replace,
				Map<K, V> result) {
			if (result == null) {
				result = new HashMap<K, V>((int) (list.size() * 1.3f));
			}
			boolean unconditionalReplace = lenient && replace;
			for (V l : list) {
				K id = l.getId();
				if (unconditionalReplace) {
					result.put(id, l);
				} else {
					// if has overwrite conflict
					if (result.containsKey(id)) {
						if (!lenient) {
							throw new RuntimeException("Duplicate key: " + l.getId());
						}
						// has conflict but overwriting is not required
						else if (!replace) {
							continue;
						}
					}
					result.put(id, l);
				}
			}
			return result;
		}

		public static <K, V extends IdAware<K>> Map<K, V> map(List<V> list) {
			return map(list, false, false, null);
		}

		/**
		 * A null id returns null at once; otherwise the first item whose id equals() it is
		 * returned.
		 */
		public static <K, X extends IdAware<K>> X find(List<X> list, K id) {
			if (id == null)
				return null;
			for (int i = 0, len = list.size(); i < len; i++) {
				X item = list.get(i);
				if (id.equals(item.getId())) {
					return item;
				}
			}
			return null;
		}

		public static <K, X extends IdAware<K>> X find(Array<X> list, K id) {
			if (id == null)
				return null;
			for (int i = 0, len = list.size; i < len; i++) {
				X item = list.get(i);
				if (id.equals(item.getId())) {
					return item;
				}
			}
			return null;
		}

		/**
		 * Joins ids with commas and no spaces, e.g. "a,b,c".
		 */
		public static <K extends IdAware<?>> String toCSVString(Array<K> list) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size; i++) {
				K l = list.get(i);
				if (i > 0) {
					sb.append(',');
				}
				sb.append(l.getId());
			}
			return sb.toString();
		}

		public static String getStringId(Object o) {
			if (o instanceof IdAware<?>) {
				IdAware<?> idAware = (IdAware<?>) o;
				Object id = idAware.getId();
				// Only an id whose class is exactly String is returned; any other id gives null.
				if (id != null && id.getClass()==String.class) {
					return String.valueOf(id);
				}
			}
			return null;
		}
	}

}
