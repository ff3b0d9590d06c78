package com.cv.media.c.interfaces.service.netdisk;

import android.graphics.drawable.Drawable;

import com.alibaba.android.arouter.facade.template.IProvider;

/** The net-disk module's service, found through ARouter. */
public interface INetDiskService extends IProvider {
    /** The icon of a cloud site (e.g. "xtream"). */
    Drawable getSiteIcon(String site);
}
