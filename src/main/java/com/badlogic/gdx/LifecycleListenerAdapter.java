/*
 * Empty LifecycleListener, so subclasses override only the callbacks they need.
 */
package com.badlogic.gdx;

public class LifecycleListenerAdapter implements LifecycleListener {
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
}
