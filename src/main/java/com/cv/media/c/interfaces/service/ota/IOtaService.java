package com.cv.media.c.interfaces.service.ota;

import com.alibaba.android.arouter.facade.template.IProvider;

/** The update service, found through ARouter. Its events reach every added listener. */
public interface IOtaService extends IProvider {
    void addListener(OtaListener listener);

    void removeListener(OtaListener listener);

    /** Checks for a version newer than currentVersion; listener, if not null, also gets the events. */
    void checkUpdate(String currentVersion, OtaListener listener);
}
