/*
 * Declares what a sub-page presenter may ask of its page: its visibility and position, the
 * loading, reload and content states, opening other screens with a Bundle, and the notify hooks
 * through which the presenter hands over its event handlers.
 */
package com.cv.media.m.home.homesub;

import android.os.Bundle;

import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.mvx.mvp.BaseView;

/** A home sub-page as its presenter sees it. */
public interface HomeSubPageView extends BaseView {
    boolean isVisibleToUser();

    int getDisplayIndex();

    void showLoading();

    void showReload();

    void showContent();

    void notifyClickReload(Callback callback);

    void notifyToItemBottom(Callback callback);

    void notifyCloseToItemBottom(Callback callback);

    void notifyUserQuickToBrowseUp(Callback callback);

    void notifyUserFirstSightWhenContentExist(Callback callback);

    void openVodDetail(Bundle bundle);

    void openProfile(Bundle bundle);

    void openVodRoot(Bundle bundle);
}
