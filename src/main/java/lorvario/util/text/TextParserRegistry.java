/*
 * Maps each class to the TextParser that converts text into it. The map is filled lazily with
 * DefaultTextParser, and later registered parsers replace entries for the classes they support.
 */
package lorvario.util.text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextParserRegistry {

	private static Map<Class, TextParser> map;

	/**
	 * Map is assigned before the default is registered, so the getMap calls inside registerParser
	 * reuse it.
	 */
	static Map<Class, TextParser> getMap() {
		if (map == null) {
			map = new HashMap();
			registerParser(DefaultTextParser.getInstance());
		}
		return map;
	}

	public static void registerParser(TextParser parser) {
		List<Class<?>> classes = parser.getSupportedClasses();
		for (Class<?> c : classes) {
			getMap().put(c, parser);
		}
	}

	/**
	 * Arrays use their component type and enums always go to the default parser. Other classes
	 * need an exact entry, with no supertype search.
	 */
	public static TextParser getParser(Class<?> cls) {
		if (cls.isArray()) {
			cls = cls.getComponentType();
		}
		if (cls.isEnum()) {
			return DefaultTextParser.getInstance();
		}
		TextParser parser = getMap().get(cls);
		if (parser == null) {
			throw new NullPointerException(String.format(
					"No parser for type: %s", cls.getName()));
		}
		return parser;
	}

	public static <T> T getValue(String text, Class<T> cls) {
		TextParser parser = getParser(cls);
		return parser.getValue(text, cls);
	}

}
