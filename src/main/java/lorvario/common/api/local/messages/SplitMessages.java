/*
 * Loads message packs lazily. On a lookup miss, it rebuilds the joined key text, loads the first
 * pending pack whose name is a prefix of that text, and retries. It also records the miss so the
 * same key is not looked up again.
 */
package lorvario.common.api.local.messages;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.local.LocalApi;
import lorvario.common.api.local.MessagesInfo;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.ThreadLocalFactory;

public class SplitMessages extends Messages {

	public static String[] PACKS;

	public final static char PACK_NAME_SEPARATOR = '_';

	static final ThreadLocalFactory<StringBuilder> sbLocal = ThreadLocalFactory
			.create(StringBuilder.class);

	@Autowired
	public InfoApi infoApi;
	public final Array<String> pendingPacks = LangHelper.array();

	public void clear() {
		super.clear();
		pendingPacks.clear();
		pendingPacks.addAll(PACKS);
		// The empty name prefixes every key, so it acts as a catch-all. It is tried last and
		// removed once loaded.
		pendingPacks.add("");
	}

	protected synchronized String handleMissingValue(int key,
			CharSequence key1, CharSequence key2, CharSequence key3,
			CharSequence key4) {
		if (pendingPacks.size == 0)
			return null;

		String res = null;
		StringBuilder sb = sbLocal.get();
		StringHelper.clear(sb);

		// Rebuilds the key in the same part order that is hashed, with no separator after key4.
		sb.append(key1).append(LocalApi.KEY_SEPARATOR);
		if (key2 != null) {
			sb.append(key2).append(LocalApi.KEY_SEPARATOR);
			if (key3 != null) {
				sb.append(key3).append(LocalApi.KEY_SEPARATOR);
				if (key4 != null)
					sb.append(key4);
			}
		}
		log.debugMethod("key", sb);

		// load the first pending pack whose name prefixes the key
		for (int i = 0; i < pendingPacks.size; i++) {
			String pack = pendingPacks.get(i);
			// List order decides, so an earlier pack shadows any later pack that shares its
			// prefix.
			if (StringHelper.startsWith(sb, pack)) {
				loadPack(pack);
				pendingPacks.removeIndex(i);
				res = map.get(key);
				break;
			}
		}
		// Stores the miss as null, so later getMessage calls return null without reaching this
		// method.
		if (res == null && !map.containsKey(key))
			map.put(key, null);
		return res;
	}

	void loadPack(String pack) {
		log.debugMethod("pack", pack);
		StringBuilder sb = sbLocal.get();

		// For example, language "en" and pack "ui" give "messages_en_ui".
		StringHelper.clear(sb).append("messages_")
				.append(language).append(PACK_NAME_SEPARATOR).append(pack);

		add(infoApi.loadInfo(MessagesInfo.class, sb.toString()));
	}

}
