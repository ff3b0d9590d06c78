package com.cv.media.lib.mvx.mvvm;

import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * What the MVVM screens share: the view model and the hand-written binding named by the screen's
 * type arguments (the data-binding runtime is not served, so a binding is a class built on the
 * inflated root view).
 */
final class MVVMBase {
    private MVVMBase() {
    }

    private static Class<?> arg(Class<?> type, int index) {
        Type t = type.getGenericSuperclass();
        while (!(t instanceof ParameterizedType)) {
            type = type.getSuperclass();
            t = type.getGenericSuperclass();
        }
        return (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[index];
    }

    @SuppressWarnings("unchecked")
    static <VM extends ViewModel> VM viewModel(ViewModelStoreOwner owner) {
        return new ViewModelProvider(owner).get((Class<VM>) arg(owner.getClass(), 0));
    }

    @SuppressWarnings("unchecked")
    static <B> B binding(Object screen, View root) {
        try {
            return (B) arg(screen.getClass(), 1).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
