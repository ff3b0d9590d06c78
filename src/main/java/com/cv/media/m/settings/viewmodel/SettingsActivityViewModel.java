/*
 * Keeps the settings screen's selected page index, which starts at 0, and whether the user is
 * logged in, read from the account service through ARouter.
 */
package com.cv.media.m.settings.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cv.media.c.interfaces.service.account.IAccountSerivce;
import com.cv.media.lib.common_utils.viewmodel.BaseViewModel;

import com.alibaba.android.arouter.launcher.ARouter;

public class SettingsActivityViewModel extends BaseViewModel {
    private MutableLiveData<Integer> page = new MutableLiveData<>(0);
    private MutableLiveData<Boolean> loggedIn = new MutableLiveData<>(false);

    public SettingsActivityViewModel(Application application) {
        super(application);
        // Login state is read only here, so a later login or logout is not reflected until a new
        // instance is created.
        loggedIn.setValue(ARouter.getInstance().navigation(IAccountSerivce.class).isLoggedIn());
    }

    public MutableLiveData<Integer> getPage() {
        return page;
    }

    public MutableLiveData<Boolean> getLoggedIn() {
        return loggedIn;
    }

    public void setPage(int value) {
        getPage().setValue(value);
    }
}
