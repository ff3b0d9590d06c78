package com.cv.media.netdisk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cv.media.c.interfaces.service.netdisk.INetDiskService;
import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.m.netdisk.R;

/** The net-disk service: keeps the page told about changed imports and gives the cloud sites' icon. */
@Route(path = "/netdisk/service")
public class NetDiskService implements INetDiskService {
    private volatile Callback<Object> refreshCallback;
    private Context context;

    /** Every cloud site shows the one net-disk site icon. */
    @Override
    public Drawable getSiteIcon(String site) {
        return AppCompatResources.getDrawable(context, R.drawable.m_netdisk_ic_site);
    }

    @Override
    public void setRefreshCallback(Callback<Object> callback) {
        refreshCallback = callback;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
