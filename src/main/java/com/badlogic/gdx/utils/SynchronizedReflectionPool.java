/*
 * Lets several threads share one reflection pool: obtain, free, freeAll, getFree and clear each
 * lock on this pool instance before running the inherited logic, so no call can interleave with
 * another on the same pool.
 */
package com.badlogic.gdx.utils;

/**
 * Synchronized wrapper around {@link ReflectionPool}.
 */
public class SynchronizedReflectionPool<T> extends ReflectionPool<T> {
    public SynchronizedReflectionPool(Class<T> type) {
        super(type);
    }

    /**
     * Every override here uses the same monitor, so a thread that obtains and another that frees
     * are serialised against each other.
     */
    @Override
    public synchronized T obtain() {
        return super.obtain();
    }

    @Override
    public synchronized void free(T object) {
        super.free(object);
    }

    @Override
    public synchronized void freeAll(Array<T> objects) {
        super.freeAll(objects);
    }

    @Override
    public synchronized int getFree() {
        return super.getFree();
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    /** create new instance with type inference */
    public static <X> SynchronizedReflectionPool<X> create(Class<X> type) {
        return new SynchronizedReflectionPool<X>(type);
    }
}
