package lorvario.util.text;

import java.util.List;

/**
 * Implements parser for some kind of objects.
 */
public interface TextParser {

	/**
	 * The registry maps each of these classes to this parser.
	 */
	List<Class<?>> getSupportedClasses();

	<T> T getValue(String text, Class<T> cls);

}
