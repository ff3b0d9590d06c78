package com.cv.media.ui.listgrid;

import java.lang.ref.WeakReference;

/** A weak reference to a holder; two refs are equal when they hold the same holder. */
public class ViewHolderRef<T> extends WeakReference<T> {
    private final int hash;

    public ViewHolderRef(T holder) {
        super(holder);
        hash = System.identityHashCode(holder);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ViewHolderRef && ((ViewHolderRef<?>) o).get() == get() && get() != null;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
