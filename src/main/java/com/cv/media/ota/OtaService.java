package com.cv.media.ota;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cv.media.c.interfaces.service.ota.IOtaService;
import com.cv.media.c.interfaces.service.ota.OtaEvent;
import com.cv.media.c.interfaces.service.ota.OtaListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The update service. Its events reach every added listener and the one a check names. Checking
 * needs the vendor's update server, which is not available, so a check ends in an error event.
 */
@Route(path = "/ota/service")
public class OtaService implements IOtaService {
    private final CopyOnWriteArrayList<OtaListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(OtaListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(OtaListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void checkUpdate(String currentVersion, OtaListener listener) {
        OtaEvent event = new OtaEvent(new IllegalStateException("checking for a version newer than "
                + currentVersion + " needs the vendor update server, which is not available"));
        for (OtaListener l : listeners) l.onOtaEvent(event);
        if (listener != null && !listeners.contains(listener)) listener.onOtaEvent(event);
    }

    @Override
    public void init(Context context) {
    }
}
