/*
 * Registers the presenter's list grid handlers on a page fragment, each under the event name that
 * ListGridPresenter.createCallback switches on. The method names drop the notify prefix but the
 * keys keep it, and a key that no longer matches a case falls through to the base presenter's
 * default.
 */
package com.cv.media.m.home.homesub.list;

import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.mvx.mvp.MVPBaseFragment;

/** Keeps the presenter's handler of each list grid event on the page (see callPresenter). */
public final class ListGridNotifier {
    /**
     * Static members only; never instantiated.
     */
    private ListGridNotifier() {
    }

    /**
     * The key must stay "notifyCancelFilter"; the presenter answers it by hiding the filter panel.
     */
    public static void cancelFilter(MVPBaseFragment page, Callback callback) {
        page.register("notifyCancelFilter", callback);
    }

    public static void clickCategory(MVPBaseFragment page, Callback callback) {
        page.register("notifyClickCategory", callback);
    }

    public static void clickFilterBtn(MVPBaseFragment page, Callback callback) {
        page.register("notifyClickFilterBtn", callback);
    }

    public static void clickItem(MVPBaseFragment page, Callback callback) {
        page.register("notifyClickItem", callback);
    }

    public static void clickShowAll(MVPBaseFragment page, Callback callback) {
        page.register("notifyClickShowAll", callback);
    }

    public static void clickShowConnect(MVPBaseFragment page, Callback callback) {
        page.register("notifyClickShowConnect", callback);
    }

    public static void confirmFilter(MVPBaseFragment page, Callback callback) {
        page.register("notifyConfirmFilter", callback);
    }
}
