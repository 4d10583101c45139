package lorvario.util.lang.map;

import com.badlogic.gdx.utils.IntMap;

import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.StringHelper;

/**
 * Composes string-based key from source key objects and keeps map of objects previously obtained for them
 * 
 */
public class CompositeKeyCache<T> extends GenericBean
{

	/**
	 * Object to create value out of composed string-based key. Parameter is the composed key; return value is created
	 * value.
	 */
	public Callable.CRP<T, String> factory;

	/**
	 * Part of both the hash and the composed key. For enum Color.RED the key is "Color.RED".
	 */
	public char separator = SEPARATOR;

	static public final char SEPARATOR = '.';

	/**
	 * Entries are keyed by the hash alone, not by the composed string.
	 */
	final IntMap<T> map = new IntMap<T>();

	final StringBuilder sb = new StringBuilder();

	public <E extends Enum<?>> T getValueForEnum(E k)
	{
		return getValue(k.getClass().getSimpleName(), k.name());
	}

	/**
	 * Uses the shared builder, so this class is not for concurrent use. For Color.RED and "x" the
	 * key is "Color.RED.x".
	 */
	public <E extends Enum<?>> T getValueForEnum(E k, String name)
	{
		String namePart = StringHelper.clear(sb).append(k.name()).append(separator).append(name).toString();
		// namePart is already a String, so getValue may clear sb again.
		return getValue(k.getClass().getSimpleName(), namePart);
	}

	public T getValue(CharSequence prefix, CharSequence suffix)
	{
		int hash = StringHelper.hash(separator, prefix, suffix);
		T value = map.get(hash);
		if (value == null && factory != null)
		{
			String composedKey = StringHelper.clear(sb).append(prefix).append(separator).append(suffix).toString();
			// A null result is stored but reads as a miss, so the factory runs again next time.
			value = factory.call(composedKey);
			map.put(hash, value);
		}
		return value;
	}

}
