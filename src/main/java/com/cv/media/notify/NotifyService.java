/*
 * Keeps notice listeners in a copy-on-write list, so an add or remove during an iteration doesn't
 * disturb that iteration. The class has no source of ads, and nothing in it calls the listeners.
 */
package com.cv.media.notify;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cv.media.c.dao.notice.AdNotice;
import com.cv.media.c.interfaces.service.notify.INotifyService;
import com.cv.media.c.interfaces.service.notify.NotifyListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The notices service: the ads come from the vendor's notice server, which is not rebuilt. */
@Route(path = "/notify/service")
public class NotifyService implements INotifyService {
    private final List<NotifyListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public List<AdNotice> getAds() {
        // Callers always get this exception, never a list, not even an empty one.
        throw new IllegalStateException("the ad notices need the vendor notice server, which is not available");
    }

    @Override
    public void addListener(NotifyListener listener) {
        // Duplicates are kept: adding a listener twice stores two entries, and one remove drops
        // only the first.
        listeners.add(listener);
    }

    @Override
    public void removeListener(NotifyListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void init(Context context) {
    }
}
