package com.cv.media.lib.mvx.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cv.media.lib.common_utils.callback.Callback;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Page of the MVP screens: inflates getLayoutRes, hands each notify method (notifyX(Callback)) the
 * presenter's handler of that name, and sends its events to the presenter through callPresenter.
 */
public abstract class MVPBaseFragment extends Fragment implements BaseView {
    private final Map<String, Callback> handlers = new HashMap<>();
    protected MVPBasePresenter presenter;

    public abstract int getLayoutRes();

    protected abstract MVPBasePresenter createPresenter();

    /** Called with the inflated view before the presenter starts. */
    public void configUI(View view) {
    }

    /** Keeps the handler of an event; the notify methods call it with the presenter's handler. */
    public void register(String method, Callback callback) {
        handlers.put(method, callback);
    }

    /** No args call the handler with null, one with that value, more with the array. */
    public void callPresenter(String method, Object... args) {
        Callback callback = handlers.get(method);
        if (callback == null && presenter != null) {
            callback = presenter.createCallback(method);
            if (callback != null) handlers.put(method, callback);
        }
        if (callback != null) callback.call(args.length == 0 ? null : args.length == 1 ? args[0] : args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        for (Method m : getClass().getMethods()) {
            if (m.getName().startsWith("notify") && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Callback.class) {
                Callback callback = presenter.createCallback(m.getName());
                try {
                    if (callback != null) m.invoke(this, callback);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(m.getName(), e);
                }
            }
        }
        presenter.onCreate(getArguments(), savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configUI(view);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && presenter != null && isAdded()) presenter.onShown();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
