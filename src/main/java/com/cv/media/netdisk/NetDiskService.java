package com.cv.media.netdisk;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cv.media.c.interfaces.service.netdisk.INetDiskService;
import com.cv.media.lib.common_utils.callback.Callback;

/** The net-disk service: keeps the page told about changed imports. */
@Route(path = "/netdisk/service")
public class NetDiskService implements INetDiskService {
    private volatile Callback<Object> refreshCallback;

    @Override
    public void setRefreshCallback(Callback<Object> callback) {
        refreshCallback = callback;
    }

    @Override
    public void init(Context context) {
    }
}
