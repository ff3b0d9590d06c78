package com.cv.media.lib.common_utils.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Base of the app's view models. A screen adds it to its lifecycle, so onStart and onStop follow
 * the screen's; the loading flag may be set from any thread.
 */
public class BaseViewModel extends AndroidViewModel implements LifecycleObserver {
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<String> message = new MutableLiveData<>();

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
    }

    protected void setLoading(boolean loading) {
        this.loading.postValue(loading);
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /** Messages for the screen to show, posted from any thread. */
    public LiveData<String> getMessage() {
        return message;
    }

    protected void showMessage(String text) {
        message.postValue(text);
    }
}
