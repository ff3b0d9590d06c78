package com.cv.media.c.interfaces.service.notify;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.cv.media.c.dao.notice.AdNotice;

import java.util.List;

/** The notices service (ads shown in the home rows), found through ARouter. */
public interface INotifyService extends IProvider {
    List<AdNotice> getAds();

    void addListener(NotifyListener listener);

    void removeListener(NotifyListener listener);
}
