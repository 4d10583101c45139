/*
 * Gives each thread its own lazily created instance of a type. The instance is built by the
 * supplied factory, or by reflective construction when there is none, and that thread gets the
 * same instance on later calls.
 */
package lorvario.util.lang;

import lorvario.util.reflect.ReflectHelper;

public class ThreadLocalFactory<T> {

    final ThreadLocal<T> threadLocal = new ThreadLocal<T>();

    final Class<T> type;

    Callable.CRP<T, Class<T>> factory;

    public ThreadLocalFactory(Class<T> type) {
        this.type = type;
    }

    public ThreadLocalFactory(Class<T> type, Callable.CRP<T, Class<T>> factory) {
        this.type = type;
        this.factory = factory;

    }

    public T get() {
        T result = threadLocal.get();
        // A null result is not remembered, so creation runs again on the next call.
        if (result == null) {
            if (factory == null) {
                result = ReflectHelper.newInstance(type);
            } else {
                result = factory.call(type);
            }
            threadLocal.set(result);
        }

        return result;
    }

    public static <X> ThreadLocalFactory<X> create(Class<X> type) {
        return new ThreadLocalFactory<X>(type);
    }

    public static <X> ThreadLocalFactory<X> create(Class<X> type, Callable.CRP factory) {
        return new ThreadLocalFactory<X>(type, factory);
    }
}
