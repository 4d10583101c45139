/*
 * Extends FastPool with tracking of handed-out items: get records each item in a used list, and
 * _put removes it and counts the return. The free list from FastPool plus used gives the total the
 * pool knows. updateSnapshotSize stores that total, and getDelta reports growth since then.
 */
package lorvario.common.api.pool.model.debug;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.pool.model.FastPool;
import lorvario.util.lang.Callable;

public class DebugPool<T> extends FastPool<T>
{
	// current allocated size at last snapshot
	public int snapshotSize;
	/**
	 * Counts returns through _put, not gets, and is never reset here.
	 */
	public int useCount;
	final Array<T> used = new Array<T>(false, 16);
	public int assertSizeMax = 0;

	public DebugPool(Class<T> streamClass)
	{
		super(streamClass);
	}

	public DebugPool(Class<T> streamClass, Callable.CR<T> producer)
	{
		super(streamClass, producer);
	}

	public int getTotal()
	{
		return free.size + used.size;
	}

	@Override
	public T get()
	{
		T res = super.get();
		synchronized (used)
		{
			used.add(res);
		}
		return res;
	}

	@Override
	public void _put(T item)
	{
		synchronized (used)
		{
			used.removeValue(item, true);
		}
		++useCount;
		super._put(item);
	}

	boolean isUsed(T item)
	{
		synchronized (used)
		{
			return used.contains(item, true);
		}
	}

	boolean isFree(T item)
	{
		synchronized (free)
		{
			return free.contains(item, true);
		}
	}

	public int getUsedCount()
	{
		return used.size;
	}

	public boolean isManaged(T res)
	{
		return free.contains(res, true) || used.contains(res, true);
	}

	@Override
	public synchronized void destroy()
	{
		synchronized (used)
		{
			used.clear();
		}
		super.destroy();
	}

	@SuppressWarnings("unchecked")
	public void putUsed()
	{
		synchronized (used)
		{
			// Walks from the end, so if put reaches _put and removes the item from used, the
			// entries still to visit keep their indices.
			for (int i = used.size - 1; i >= 0; --i)
			{
				put(used.get(i));
			}
		}
	}

	public void updateSnapshotSize()
	{
		snapshotSize = used.size + free.size;
	}

	public int getDelta()
	{
		// Example: a snapshot of 10 items, and now 8 free plus 4 used, gives a delta of 2.
		return (used.size + free.size) - snapshotSize;
	}

	private boolean assertSize()
	{
		return true;
	}
}
