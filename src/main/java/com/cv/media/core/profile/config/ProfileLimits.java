package com.cv.media.core.profile.config;

/** Limits of the profile lists. */
public final class ProfileLimits {
    private static final ProfileLimits INSTANCE = new ProfileLimits();

    public static ProfileLimits getInstance() {
        return INSTANCE;
    }

    /** The profile keeps a limited watch history (the repository shows at most 50). */
    public boolean isHistoryLimited() {
        return true;
    }
}
