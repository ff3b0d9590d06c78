package com.cv.media.account.session;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cv.media.c.interfaces.service.account.IAccountSerivce;
import com.cv.media.c.server.model.ModuleConfigs;

/** The account session (AccountManager) as the ARouter account service. */
@Route(path = "/account/service")
public class AccountService implements IAccountSerivce {
    /** Module configs come with the vendor account server's answers, which are not available: none is known. */
    private final ModuleConfigs moduleConfigs = new ModuleConfigs();

    /** A completed login marks the account valid; clearing the session unmarks it. */
    @Override
    public boolean isLoggedIn() {
        return Boolean.TRUE.equals(AccountManager.getInstance().getAccountValid());
    }

    @Override
    public ModuleConfigs getModuleConfigs() {
        return moduleConfigs;
    }

    @Override
    public void init(Context context) {
    }
}
