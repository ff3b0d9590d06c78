/*
 * Static helpers that each register one presenter handler on a sub-page fragment under a fixed
 * event name. The name string is the only link to the presenter, whose createCallback picks a
 * handler by the same string, so renaming either side breaks that event.
 */
package com.cv.media.m.home.homesub;

import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.mvx.mvp.MVPBaseFragment;

/** Keeps the presenter's handler of each sub-page event on the page (see callPresenter). */
final class HomeSubNotifier {
    /**
     * Static members only; never instantiated.
     */
    private HomeSubNotifier() {
    }

    static void notifyClickReload(MVPBaseFragment page, Callback callback) {
        page.register("notifyClickReload", callback);
    }

    static void notifyToItemBottom(MVPBaseFragment page, Callback callback) {
        page.register("notifyToItemBottom", callback);
    }

    static void notifyCloseToItemBottom(MVPBaseFragment page, Callback callback) {
        page.register("notifyCloseToItemBottom", callback);
    }

    static void notifyUserQuickToBrowseUp(MVPBaseFragment page, Callback callback) {
        page.register("notifyUserQuickToBrowseUp", callback);
    }

    static void notifyUserFirstSightWhenContentExist(MVPBaseFragment page, Callback callback) {
        page.register("notifyUserFirstSightWhenContentExist", callback);
    }
}
