package com.cv.media.m.home.presenter;

import android.os.Handler;
import android.os.Looper;

import com.cv.media.lib.common_utils.function.LoadTask;
import com.cv.media.lib.common_utils.thread.ThreadUtils;
import com.cv.media.lib.mvx.mvp.RequestCallback;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the model's loads (by request tag) off the main thread and answers on the main thread. A
 * refresh load is kept for the next plain request of the same tag and params, which takes it
 * instead of loading again (the preload of a neighbour page).
 */
public abstract class BasePlayListPresenter {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Map<String, Object> preloaded = new ConcurrentHashMap<>();

    protected abstract LoadTask<Object> createLoadTask(Object[] params, String tag, boolean isRefresh);

    protected void loadData(Object[] params, String tag, boolean isRefresh, RequestCallback cb) {
        String key = tag + Arrays.deepToString(params);
        Object kept = isRefresh ? null : preloaded.remove(key);
        if (kept != null) {
            if (cb != null) MAIN.post(() -> cb.onSuccess(kept));
            return;
        }
        LoadTask<Object> task = createLoadTask(params, tag, isRefresh);
        ThreadUtils.runAsync(() -> {
            try {
                Object result = task.load();
                if (isRefresh && cb == null && result != null) preloaded.put(key, result);
                if (cb != null) MAIN.post(() -> cb.onSuccess(result));
            } catch (Throwable e) {
                if (cb != null) MAIN.post(() -> cb.onError(e));
            }
        });
    }

    /** Preloads the page's rows (and the first row's items), kept for the page's first request. */
    public void fetchContent(long contentId, boolean refresh, RequestCallback callback) {
        loadData(new Object[]{contentId}, "TAG_PlayLists", refresh, callback);
    }

    /** Hands a result to the caller's callback, if any. */
    protected <T> void notifySuccess(RequestCallback<T> callback, T result) {
        if (callback != null) callback.onSuccess(result);
    }

    protected void notifyError(RequestCallback<?> callback, Throwable err) {
        if (callback != null) callback.onError(err);
    }
}
