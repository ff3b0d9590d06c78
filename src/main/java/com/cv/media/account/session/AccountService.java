package com.cv.media.account.session;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cv.media.c.interfaces.service.account.IAccountSerivce;

/** The account session (AccountManager) as the ARouter account service. */
@Route(path = "/account/service")
public class AccountService implements IAccountSerivce {
    /** A completed login marks the account valid; clearing the session unmarks it. */
    @Override
    public boolean isLoggedIn() {
        return Boolean.TRUE.equals(AccountManager.getInstance().getAccountValid());
    }

    @Override
    public void init(Context context) {
    }
}
