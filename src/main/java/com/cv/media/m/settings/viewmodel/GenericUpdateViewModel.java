/*
 * Bridges an over-the-air update service to the UI. While started, the view model registers itself
 * as a listener on the IOtaService found through ARouter and republishes each OtaEvent through
 * LiveData. onStart and onStop must stay paired so the listener is removed. checkForUpdate asks
 * the service to check against the current app version.
 */
package com.cv.media.m.settings.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cv.media.c.interfaces.service.ota.IOtaService;
import com.cv.media.c.interfaces.service.ota.OtaEvent;
import com.cv.media.c.interfaces.service.ota.OtaListener;
import com.cv.media.lib.common_utils.viewmodel.BaseViewModel;

import core.common.base.support.config.app.AppEnvironment;
import com.alibaba.android.arouter.launcher.ARouter;

public class GenericUpdateViewModel extends BaseViewModel implements OtaListener {
    private MutableLiveData<OtaEvent> otaEvent = new MutableLiveData<>();

    public GenericUpdateViewModel(Application application) {
        super(application);
    }

    @Override
    public void onOtaEvent(OtaEvent result) {
        // postValue lets the service report from any thread. If several events arrive before the
        // main thread runs, observers get only the last one.
        getOtaEvent().postValue(result);
    }

    @Override
    public void onStart() {
        super.onStart();

        ARouter.getInstance()
                .navigation(IOtaService.class)
                .addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ARouter.getInstance()
                .navigation(IOtaService.class)
                .removeListener(this);
    }

    public void checkForUpdate() {
        ARouter.getInstance()
                .navigation(IOtaService.class)
                .checkUpdate(AppEnvironment.getInstance().getCurrentVersion(), null);
    }


    public MutableLiveData<OtaEvent> getOtaEvent() {
        return otaEvent;
    }
}
