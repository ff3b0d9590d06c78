package com.cv.media.c.interfaces.service.netdisk;

import android.graphics.drawable.Drawable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.cv.media.lib.common_utils.callback.Callback;

/** The net-disk service, found through ARouter. */
public interface INetDiskService extends IProvider {
    /** The icon of a cloud site (e.g. "xtream"). */
    Drawable getSiteIcon(String site);

    /** Called when imported content changes; null removes it. */
    void setRefreshCallback(Callback<Object> callback);
}
