/*
 * Drives a home sub-page fragment from HomeView messages and fragment notifications. onViewArgs
 * takes this page's id, title and API from lists indexed by its display index, then reacts to
 * attract, neighbour-display and update-time events. createCallback maps the names the fragment
 * passes into callbacks that message HomeView or call reload. The open helpers build Bundles and
 * hand them to the view's ARouter routes. onCreate and onDestroy register and clear a net-disk
 * refresh callback, and onStart and onStop measure and report how long a visible page stayed.
 */
package com.cv.media.m.home.homesub;

import android.os.Bundle;
import android.os.SystemClock;

import com.cv.media.c.interfaces.service.netdisk.INetDiskService;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.tracking.ActivityPageTracker;
import com.cv.media.tracking.ApiSlaTracker;
import com.cv.media.tracking.HomeTrackingEvent;
import com.cv.media.tracking.LoginTracker;
import com.cv.media.c.tracking.annotation.TrackEvent;
import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.mvx.base.BaseActivity;
import com.cv.media.lib.mvx.mvp.MVPBasePresenter;
import com.cv.media.lib.tracker.Tracker;
import com.cv.media.m.home.home.HomeView;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Arrays;
import java.util.List;

/**
 * MVP Presenter.
 */
public abstract class BaseHomeSubPresenter<T extends HomeSubPageView, API extends HomeSubApi> extends MVPBasePresenter<T> {

    public BaseHomeSubPresenter(T view) {
        super(view);
    }

    /**
     * Both are set from HomeView's setup lists and are used as the tracking id and title.
     */
    public long contentId;
    public String contentTitle;

    /**
     * Comes either from HomeView's API list or lazily from createApi in getApi.
     */
    private API api;

    /**
     * A single field instance is registered with the net-disk service in onCreate; each refresh it
     * signals runs refreshContent.
     */
    private final Callback<Object> refreshListener = new Callback<Object>() {
        @Override
        public void call(Object o) {
            refreshContent();
        }
    };

    protected abstract API createApi();

    protected abstract void reload();

    protected abstract void onUpdateTimeCome();

    protected abstract void onAttractByContent();

    protected abstract void refreshContent();

    // Hooks of the page kinds: a refresh on the update time, the first trailer, rows seen and rows to sync again.
    protected void onVisible() {
    }

    protected void playFirstTrailer() {
    }

    protected void reportExposure(long firstItemId) {
    }

    protected void markRowsUnseen() {
    }

    @Override
    protected Callback createCallback(String method) {
        // Names not matched here get null.
        if (method.equals("notifyUserQuickToBrowseUp")) {
            return new Callback() {
                @Override
                public void call(Object o) {
                    // The new Object is only a marker value for the key.
                    sendToView(HomeView.class, newViewArgs().put("KEY_HOME_SUB_PAGE_USER_QUICK_FOCUS_UP_IN_LIST", new Object()));
                }
            };
        } else if (method.equals("notifyUserFirstSightWhenContentExist")) {
            return new Callback() {
                @Override
                public void call(Object o) {
                    sendToView(HomeView.class, newViewArgs().put("KEY_HOME_SUB_PAGE_FIRST_SIGHT_ON_VALID_CONTENT", getView().getDisplayIndex()));
                }
            };
        } else if (method.equals("notifyClickReload")) {
            return new Callback() {
                @Override
                public void call(Object o) {
                    reload();
                }
            };
        }

        return null;
    }

    @Override
    protected void onViewArgs(boolean classFromNull, ViewArgs viewArgs) {
        // Only HomeView messages are handled, and at most one branch runs per message. A setup
        // message reads element displayIndex of each list; for example, page 2 takes element 2 of
        // the id, title and API lists.
        if (viewArgs.getSource() == HomeView.class) {
            if (classFromNull) {
                contentId = (long) ((List) viewArgs.get("KEY_HOME_SUB_PAGE_LIST_ID")).get(getView().getDisplayIndex());
                contentTitle = (String) ((List) viewArgs.get("KEY_HOME_SUB_PAGE_LIST_TITLE_KEY"))
                        .get(getView().getDisplayIndex());
                List list = (List) viewArgs.get("KEY_HOME_SUB_PAGE_API_KEY");
                // Without an API list, api stays null and getApi creates one.
                if (list != null) {
                    api = (API) list.get(getView().getDisplayIndex());
                }
            } else if (viewArgs.has("KEY_HOME_PAGE_ATTRACT_BY_CONTENT")) {
                int contentRowId = (int) viewArgs.get("KEY_HOME_PAGE_ATTRACT_BY_CONTENT");
                if (contentRowId == getView().getDisplayIndex()) {
                    onAttractByContent();
                }
            } else if (viewArgs.has("KEY_HOME_SUB_PAGE_DISPLAY")) {
                int displayIndex = (int) viewArgs.get("KEY_HOME_SUB_PAGE_DISPLAY");
                // Only the direct neighbours of the shown page load; if page 4 is displayed, pages
                // 3 and 5 call loadIfNeeded, while pages 4 and 6 do not.
                if (displayIndex != getView().getDisplayIndex()
                        && (Math.abs(getView().getDisplayIndex() - displayIndex) == 1)) {
                    loadIfNeeded();
                }
            } else if (viewArgs.has("KEY_HOME_SUB_PAGE_UPDATE_TIME_COME")) {
                onUpdateTimeCome();
            }
        }
    }

    protected API getApi() {
        // Created once; later calls reuse the same instance.
        if (api == null) {
            api = createApi();
        }
        return api;
    }

    protected void loadIfNeeded() {
        if (api == null) {
            getApi().fetchContent(contentId, true, null);
        }
    }

    /**
     * elapsedRealtime recorded in onStart for a visible page; 0 means no stay is pending.
     */
    long visibleSinceMillis;

    protected void reportStay(long time) {
        Tracker.get(HomeTrackingEvent.class)
                .trackPageStay(contentId + "", contentTitle, null, time);
    }

    protected void openContent(ContentRow contentRow, ContentItem designItem, Callback<Bundle>... callback) {
        if (designItem != null) {
            if (designItem.link != null && designItem.link.startsWith("series:")) {
                // Series links take the same arguments as other items.
            }
        }

        // The id is -1 when there is no item, and parentId is left out when there is no row. Only
        // the first callback may edit the bundle before navigation; any others are ignored.
        Bundle args = new Bundle();
        if (contentRow != null) {
            args.putLong("parentId", contentRow.id);
        }
        if (designItem != null) {
            args.putLong("id", designItem.id);
            args.putSerializable("type", designItem.type);
        } else {
            args.putLong("id", -1);
        }
        if (callback != null && callback.length > 0) {
            callback[0].call(args);
        }
        getView().openVodRoot(args);
    }

    protected void playVideo(ContentItem designItem) {
        // designItem must not be null here.
        Bundle bundle = new Bundle();
        bundle.putLong("VIDEO_ID", designItem.id);
        bundle.putBoolean("DETAIL_TO_PLAY", true);
        getView().openVodDetail(bundle);
    }

    protected void openProfile(ContentRow contentRow) {
        Bundle args = new Bundle();
        args.putLong("id", contentRow.id);
        getView().openProfile(args);
    }

    @Override
    public void onCreate(Bundle savedState, Bundle in) {
        super.onCreate(savedState, in);
        // The same listener is cleared in onDestroy by passing null.
        ARouter.getInstance()
                .navigation(INetDiskService.class)
                .setRefreshCallback(refreshListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ARouter.getInstance()
                .navigation(INetDiskService.class)
                .setRefreshCallback(null);
    }

    @TrackEvent(event = "event_first_sub_fetch_data", sla = LoginTracker.class)
    protected void onFetchData() {
        // Tracked through the annotation.
        ApiSlaTracker.trackEvent(BaseHomeSubPresenter.class, "onFetchData");
    }

    @TrackEvent(event = "event_first_sub_fetch_plist", sla = LoginTracker.class)
    protected void onFetchPlaylistSets() {
        // Tracked through the annotation.
        ApiSlaTracker.trackEvent(BaseHomeSubPresenter.class, "onFetchPlaylistSets");
    }

    @TrackEvent(event = "event_first_sub_fetch_plist_content", sla = LoginTracker.class)
    protected void onFetchPlaylistsContent() {
        // Tracked through the annotation.
        ApiSlaTracker.trackEvent(BaseHomeSubPresenter.class, "onFetchPlaylistsContent");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity's tracking param gets a one-element list holding contentId.
        if (getView().isVisibleToUser()) {
            if (getView().getActivity() instanceof BaseActivity) {
                ((BaseActivity) getView().getActivity())
                        .addTrackingParam(ActivityPageTracker.PAGE_INFO_IDS_KEY, Arrays.asList(contentId));
            }

            visibleSinceMillis = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A start at 10,000 ms and a stop at 25,500 ms report 15,500 ms; the reset to 0 stops a
        // second stop from reporting again.
        if (visibleSinceMillis > 0) {
            long delta = SystemClock.elapsedRealtime() - visibleSinceMillis;
            visibleSinceMillis = 0;
            reportStay(delta);
        }
        // Runs on every stop, visible or not, and passes contentId as the argument.
        reportExposure(contentId);
        markRowsUnseen();
    }
}
