/*
 * Base for filters that apply accept over a collection to count matches, count distinct matches,
 * find the first match or copy matches into a Registry. Each of these passes ends in a finally
 * block that calls resetCheck. So when the public reset flag is set, the criteria are cleared
 * after one use, even if accept throws or a match returns early.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryView;

public abstract class AbstractFilter<T> extends AbstractEntity implements Filter<T> {

    /**
     * Scratch list reused across countDistinct calls. It is created lazily and emptied after each
     * call, so it holds no items between calls.
     */
    private Array<Object> distinctResults;

    /**
     * When true, the filter resets itself after each counting, searching or listing pass.
     */
    public boolean reset;

    public int count(Iterable<T> items, boolean distinct) {
        if (distinct) {
            return countDistinct(items);
        } else {
            return count(items);
        }
    }

    public int count(Iterable<T> data) {
        try {
            int result = 0;
            for (T t : data) {
                if (accept(t)) {
                    result++;
                }
            }

            return result;
        } finally {
            resetCheck();
        }
    }

    public int countDistinct(Iterable<T> items) {
        if (distinctResults == null) {
            distinctResults = new Array<Object>();
        }
        try {
            int result = 0;
            for (T t : items) {
                if (accept(t)) {
                    // Duplicates are judged by identity (contains with true), so two equal but
                    // distinct objects both count. For example, items a, a, b, all accepted, yield
                    // 2.
                    if (!containsDistinct(t, (Array<T>) distinctResults)) {
                        result++;
                        distinctResults.add(t);
                    }
                }
            }
            return result;
        } finally {
            distinctResults.clear();
            resetCheck();
        }
    }

    void resetCheck() {
        if (reset) {
            reset();
        }
    }

    /**
     * Walks by index rather than by iterator and stops at the first accepted item.
     */
    public T findFirst(RegistryView<T> items) {
        try {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                T item = items.get(i);
                if (accept(item)) {
                    return item;
                }
            }
            return null;
        } finally {
            resetCheck();
        }
    }

    public T findFirst(Iterable<T> items) {
        try {
            for (T t : items) {
                if (accept(t)) {
                    return t;
                }
            }
            return null;
        } finally {
            resetCheck();
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean containsDistinct(T item, Array<T> distinctResults) {
        return distinctResults.contains(item, true);
    }

    /**
     * Appends matches to result without clearing it first and returns only the number added in
     * this call.
     */
    public int list(Iterable<T> items, Registry<T> result) {
        try {
            int count = 0;
            for (T t : items) {
                if (accept(t)) {
                    count++;
                    result.add(t);
                }
            }
            return count;
        } finally {
            resetCheck();
        }
    }

}
