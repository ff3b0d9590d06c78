package com.cv.media.core.profile;

import com.cv.media.account.session.AccountManager;
import com.cv.media.c.account.model.SubAccount;

/**
 * The profile in use: the account session's account id and selected sub-account, read when the
 * instance is taken. It keeps nothing of its own.
 */
public final class ProfileSession {
    private final long accountId;
    private final long subAccountId;
    /** The selected sub-account; null while no profile is selected. */
    private final SubAccount currentProfile;

    private ProfileSession(AccountManager session) {
        accountId = session.getAccountId();
        subAccountId = session.getSelectedSubAccountId();
        currentProfile = session.getSelectedSubAccount();
    }

    public static ProfileSession getInstance() {
        return new ProfileSession(AccountManager.getInstance());
    }

    public long getAccountId() {
        return accountId;
    }

    public long getSubAccountId() {
        return subAccountId;
    }
}
