package com.cv.media.lib.mvx.mvp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cv.media.lib.common_utils.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Presenter of an MVP page. The page's events reach it by name (createCallback); view args are
 * messages between pages, sent to every live presenter whose view is of the target class.
 */
public abstract class MVPBasePresenter<V extends BaseView> {
    private static final List<MVPBasePresenter<?>> LIVE = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final V view;
    private final Set<Class<?>> sources = new HashSet<>();
    protected final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);

    public MVPBasePresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    /** The handler of the page's event of this name, or null. */
    protected Callback createCallback(String method) {
        return null;
    }

    /** classFromNull: the first args this presenter gets from the sender's class. */
    protected void onViewArgs(boolean classFromNull, ViewArgs viewArgs) {
    }

    protected boolean handleMessage(Message msg) {
        return false;
    }

    /** The page became visible to the user. */
    protected void onShown() {
    }

    protected ViewArgs newViewArgs() {
        return new ViewArgs(view.getClass());
    }

    /** Delivers args on the main thread (at once when called there) to every live presenter whose view is a target. */
    public static void sendToView(Class<?> target, ViewArgs args) {
        Runnable deliver = () -> {
            List<MVPBasePresenter<?>> live;
            synchronized (LIVE) {
                live = new ArrayList<>(LIVE);
            }
            for (MVPBasePresenter<?> p : live) {
                if (target.isInstance(p.view)) p.onViewArgs(p.sources.add(args.getSource()), args);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run(); else MAIN.post(deliver);
    }

    protected String getString(int res) {
        return view.getContext().getString(res);
    }

    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        synchronized (LIVE) {
            LIVE.add(this);
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        synchronized (LIVE) {
            LIVE.remove(this);
        }
    }

    /** Named values sent from one page to others. */
    public static class ViewArgs {
        private final Class<?> source;
        private final Map<String, Object> values = new HashMap<>();

        public ViewArgs(Class<?> source) {
            this.source = source;
        }

        public Class<?> getSource() {
            return source;
        }

        public ViewArgs put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Object get(String key) {
            return values.get(key);
        }

        public boolean has(String key) {
            return values.containsKey(key);
        }
    }
}
