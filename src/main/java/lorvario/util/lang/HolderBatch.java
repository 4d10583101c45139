/*
 * Collects holder values and writes them all in commit(), then empties the batch. A repeated set()
 * for one holder keeps only the last value, and commit order follows HashMap iteration.
 */
package lorvario.util.lang;

import java.util.HashMap;
import java.util.Map;

public class HolderBatch {

	Map<Holder<?>, Object> holderValueMap = new HashMap<Holder<?>, Object>();

	public <T> void set(Holder<T> holder, T value) {
		holderValueMap.put(holder, value);
	}

	@SuppressWarnings("unchecked")
	public void commit() {
		for (Map.Entry<Holder<?>, Object> entry : holderValueMap.entrySet()) {
			((Holder) entry.getKey()).set(entry.getValue());
		}
		holderValueMap.clear();
	}

}
