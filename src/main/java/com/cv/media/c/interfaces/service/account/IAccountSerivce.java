package com.cv.media.c.interfaces.service.account;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.cv.media.c.server.model.ModuleConfigs;

/** The account session's service, found through ARouter. */
public interface IAccountSerivce extends IProvider {
    boolean isLoggedIn();

    ModuleConfigs getModuleConfigs();
}
