/*
 * Double-checked locking: the volatile field lets unlocked reads see a finished instance, and the
 * second null check inside the lock stops two threads from both calling create.
 */
package com.cv.media.lib.common_utils.helper;

/** Creates its instance on first get, once. */
public abstract class SingletonHolder<T> {
    private volatile T instance;

    protected abstract T create();

    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) instance = create();
            }
        }
        return instance;
    }
}
