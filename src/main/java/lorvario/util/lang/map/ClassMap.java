/*
 * Keeps a two-way lookup between classes and integer ids: register writes both maps, getId and
 * findId read type2id, and getType reads id2type.
 */
package lorvario.util.lang.map;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;

/**
 * Utility class to hold mapping between class types and integer ids
 * 
 */
public class ClassMap
{

	final ObjectIntMap<Class> type2id = new ObjectIntMap();

	final IntMap<Class> id2type = new IntMap(256);

	public void register(Class<?> type, int id)
	{
		type2id.put(type, id);
		id2type.put(id, type);
	}

	public int getId(Class<?> type)
	{
		// An unregistered type yields 0, so a type registered under id 0 looks the same as a
		// missing one; findId lets the caller choose another fallback.
		return type2id.get(type, 0);
	}

	public int getId(Object o)
	{
		return getId(o.getClass());
	}

	public boolean containsId(int id)
	{
		return type2id.containsValue(id);
	}

	public int findId(Class<?> type, int idOnFail)
	{
		return type2id.get(type, idOnFail);
	}

	public int findId(Object o, int idOnFail)
	{
		return findId(o.getClass(), idOnFail);
	}

	public Class<?> getType(int id)
	{
		return id2type.get(id);
	}

}
