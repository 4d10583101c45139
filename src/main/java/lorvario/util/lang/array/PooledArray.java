/*
 * Libgdx Array that hands removed elements back to its pool: clear, removeIndex and removeRange
 * put each non-null removed element into pool, and add() takes a new element from the pool and
 * appends it. The pool field must be set before any of these run.
 */
package lorvario.util.lang.array;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.pool.model.Pool;

public class PooledArray<T> extends Array<T> {
    public Pool<T> pool;

    @Override
    public void clear() {
        for (int i = 0; i < size; i++) {
            put(get(i));
        }
        super.clear();
    }

    @Override
    public T removeIndex(int index) {
        T t = super.removeIndex(index);
        put(t);
        return t;
    }

    @Override
    public void removeRange(int start, int end) {
        for (int i = start; i <= end; i++) {
            put(get(i));
        }
        super.removeRange(start, end);
    }

    public T get() {
        return pool.get();
    }

    public T add() {
        T t = get();
        add(t);
        return t;
    }

    void put(T t) {
        if (t != null) {
            pool.put(t);
        }
    }
}
