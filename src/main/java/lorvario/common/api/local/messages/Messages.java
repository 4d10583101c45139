/*
 * Stores translated strings in an int-keyed map whose key is a hash chained over up to four key
 * parts. getMessage hashes key1, then feeds each later part into the next hash, stopping at the
 * first null part, and passes a miss to handleMissingValue, which returns null here and can be
 * overridden.
 */
package lorvario.common.api.local.messages;

import com.badlogic.gdx.utils.IntMap;

import lorvario.common.api.local.LocalApi;
import lorvario.common.api.local.MessagesInfo;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.StringHelper;

public class Messages extends GenericBean {

	/**
	 * Compared by reference, so only a truly absent key yields it.
	 */
	static final String MISSING_VALUE = "X";

	final IntMap<String> map = new IntMap<String>();

	public String language;

	public String getMessage(CharSequence key1, CharSequence key2,
			CharSequence key3, CharSequence key4) {
		int key = hash(key1, 0);
		if (key2 != null) {
			key = hash(key2, key);
			if (key3 != null) {
				key = hash(key3, key);
				if (key4 != null)
					key = hash(key4, key);
			}
		}
		// A key stored with a null value returns null here, so it counts as found and skips
		// handleMissingValue.
		Object res = map.get(key, MISSING_VALUE);
		if (res == MISSING_VALUE)
			return handleMissingValue(key, key1, key2, key3, key4);
		return (String) res;
	}

	int hash(CharSequence key, int initialh) {
		return StringHelper.hash(key, LocalApi.KEY_SEPARATOR, initialh);
	}

	synchronized void add(int[] keys, String[] values, int[] aliases) {
		int len = keys == null ? 0 : keys.length;
		int aliasLen = aliases == null ? 0 : aliases.length;
		map.ensureCapacity(len + aliasLen);
		for (int i = 0; i < len; i++) {
			int key = keys[i];
			map.put(key, values[i]);
		}
		// Aliases are resolved after all keys are stored, so an alias may point to a key from the
		// same batch; an unknown source stores null. The array must hold whole pairs.
		if (aliases != null) {
			// aliases are stored as (alias, source) pairs
			for (int i = 0; i < aliasLen;) {
				int alias = aliases[i++];
				int source = aliases[i++];
				String value = map.get(source);
				map.put(alias, value);
			}
		}
	}

	public void add(MessagesInfo m) {
		add(m.keyHashes, m.values, m.aliases);
	}

	public void clear() {
		map.clear();
		this.language = null;
	}

	protected String handleMissingValue(int keyCode, CharSequence key1,
			CharSequence key2, CharSequence key3, CharSequence key4) {
		return null;
	}

}
