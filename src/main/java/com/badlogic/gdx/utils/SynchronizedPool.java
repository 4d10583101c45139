/*
 * Lets several threads share one pool: obtain, free and freeAll each lock on the pool instance
 * before running the inherited logic.
 */
package com.badlogic.gdx.utils;

/**
 * Synchronized wrapper around {@link Pool}.
 */
public abstract class SynchronizedPool<T> extends Pool<T> {
    @Override
    public synchronized void free(T object) {
        super.free(object);
    }

    @Override
    public synchronized void freeAll(Array<T> objects) {
        super.freeAll(objects);
    }

    @Override
    public synchronized T obtain() {
        return super.obtain();
    }
}
