package com.cv.media.c.account;

import android.util.Log;

import com.cv.media.lib.common_utils.thread.ThreadUtils;

/** Tells the account server which sub-account is in use. */
public final class SubAccountSyncHelper {
    private static final SubAccountSyncHelper INSTANCE = new SubAccountSyncHelper();

    public static SubAccountSyncHelper getInstance() {
        return INSTANCE;
    }

    /** The selection itself is kept by AccountManager; only the server side cannot be reached. */
    public void syncSubAccount(long subAccountId) {
        ThreadUtils.runAsync(() -> Log.e("SubAccountSync", "syncSubAccount(" + subAccountId
                + ") needs the vendor account server, which is not available"));
    }
}
