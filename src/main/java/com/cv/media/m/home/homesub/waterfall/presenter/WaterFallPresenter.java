/*
 * Presents a home sub page as a vertical stream of content rows. The row list arrives in
 * loadPlaylists and every row goes to pendingRows; loadNextPage then fetches contents one page at
 * a time, moves those rows into rows and appends a display item to items at the same index, and
 * filterAds derives itemsByPosition, the map from items index to what the view shows. View events
 * come back through createCallback with view positions, which are translated to items indexes
 * through itemsByPosition before rows or items are read. Ad rows are filled from notices cached in
 * noticesById, while detail syncs, ad refreshes and a block row refresh run off the calling
 * thread. Row state is guarded by the presenter's own lock, noticesById by its own.
 */
package com.cv.media.m.home.homesub.waterfall.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.cv.media.c.dao.notice.AdNotice;
import com.cv.media.c.dao.notice.NoticeData;
import com.cv.media.c.interfaces.service.notify.INotifyService;
import com.cv.media.c.interfaces.service.notify.NotifyListener;
import com.cv.media.c.interfaces.service.play.IPlayService;
import com.cv.media.c.interfaces.service.settings.ISettingsService;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.profile.data.ProfileRepository;
import com.cv.media.c.server.model.TrailerInfo;
import com.cv.media.tracking.ActivityPageTracker;
import com.cv.media.tracking.HomeTrackingEvent;
import com.cv.media.lib.common_utils.app.GlobalApp;
import com.cv.media.lib.common_utils.app.status.SystemStatus;
import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.common_utils.helper.TextUtils2;
import com.cv.media.lib.common_utils.thread.ThreadUtils;
import com.cv.media.lib.common_utils.thread.HandlerThreads;
import com.cv.media.lib.mvx.base.BaseActivity;
import com.cv.media.lib.mvx.mvp.BaseView;
import com.cv.media.lib.mvx.mvp.RequestCallback;
import com.cv.media.lib.tracker.Tracker;
import com.cv.media.m.home.HomeDebug;
import com.cv.media.m.home.home.HomeView;
import com.cv.media.m.home.homesub.BaseHomeSubPresenter;
import com.cv.media.m.home.homesub.HomeSubPageView;
import com.cv.media.m.home.homesub.favorites.FavDel;
import com.cv.media.m.home.homesub.favorites.FavoritesPresenter;
import com.cv.media.m.home.homesub.favorites.RowsRefresher;
import com.cv.media.m.home.homesub.waterfall.WaterFallPageView;
import com.cv.media.m.home.homesub.waterfall.playlist.PlayListContract;
import com.cv.media.m.home.homesub.waterfall.playlist.PlayListPresenter;
import com.cv.media.remote.LocalPlayback;

import com.alibaba.android.arouter.launcher.ARouter;
import core.common.base.data.net.error.ErrorMessages;
import app.home.waterfall.ui.row.item.model.AdBannerRow;
import app.home.waterfall.ui.row.item.model.AdItem;
import app.home.waterfall.ui.row.item.model.AdVideoRow;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class WaterFallPresenter
        extends BaseHomeSubPresenter<WaterFallPageView, PlayListContract> {

    // #########################################################################
    // 整体数据
    // #########################################################################

    /** 瀑布流数据 已展示的栏目 */
    protected List<WaterFallRow> rows = new ArrayList<>();

    /** 瀑布流尚未加载的数据 单个栏目 */
    protected List<WaterFallRow> pendingRows = new ArrayList<>();

    /** 瀑布流数据 所有栏目 */
    protected Map<Long, WaterFallRow> rowsById = new HashMap<>();

    /** 瀑布流展示数据 与rows下标一致 */
    protected volatile List<WaterFallPageView.WaterFallItem> items = new ArrayList<>();

    /**
     * 过滤后可展示的数据 key为items中的下标 因为被过滤的行不展示，展示列表的下标需要再做一层转译
     */
    protected volatile LinkedHashMap<Integer, WaterFallPageView.WaterFallItem> itemsByPosition =
            new LinkedHashMap<>();

    /** 用于记录 广告id 和 对应查询回来的内容 */
    protected final Map<Long, AdNotice> noticesById = new HashMap<>();

    // #########################################################################
    // 单独状态
    // #########################################################################

    /** 是否可以加载更多 */
    boolean canFetchMore;

    /** 已上报曝光的广告id */
    List<Long> exposedNoticeIds;
    /** 上次加载结束的时间戳 未加载过任何数据则是初始时间戳 数据加载中 则是-1 */
    protected volatile long lastLoadTime;

    /** 本次页面数据是否加载成功 真正加载成功才会是true */
    protected volatile boolean dataLoaded = false;

    /** 广告数据是否可以拉取 */
    protected volatile boolean canLoad = true;
    /** 工作线程消息 拉取行详情 */
    private final int detailSyncMessage;
    /** 正在拉取详情的行 */
    private final Set<WaterFallRow> loadingRows;
    /**
     * Runs handleWorkerMessage and refreshAds on the HandlerThread built in the constructor;
     * onDestroy quits its looper.
     */
    private final Handler workerHandler;
    /**
     * Registered with INotifyService in onCreate and removed in onDestroy.
     */
    private final NotifyListener notifyListener;

    /** 需要刷新 在异常时不更新 onStart时尝试刷新 */
    boolean needsRefresh;
    // #########################################################################
    // 埋点用统计变量
    // #########################################################################
    /** 曝光的行 用于批量上报 */
    final HashSet<Long> sawRowIds;

    /** WaterFallPresenter 构造方法 */
    public WaterFallPresenter(WaterFallPageView flowView) {
        super(flowView);
        // The only message what handleWorkerMessage acts on.
        detailSyncMessage = 84;
        canFetchMore = true;
        exposedNoticeIds = new ArrayList<>();
        // Starting positive lets isLoaded() report true, so the first tryLoadPage starts a load.
        lastLoadTime = System.currentTimeMillis();
        loadingRows = new HashSet<>();
        sawRowIds = new HashSet<>();
        needsRefresh = false;

        // 工作线程Handler
        HandlerThread workerThread =
                HandlerThreads.create(
                        this.getClass().getSimpleName()
                                + " workerThread:"
                                + contentTitle
                                + ":"
                                + contentId);
        // Messages and posted runnables on this handler run one after another on the worker
        // thread.
        workerHandler = new Handler(workerThread.getLooper(), this::handleWorkerMessage);

        // 用于接收广告更新通知
        notifyListener =
                new NotifyListener() {

                    /** 广告更新 重新拉取广告数据后刷新广告行 */
                    @Override
                    public void onNoticesChanged() {
                        if (HomeDebug.isNoticeLogEnabled()) {
                            getView().showDebugInfo(contentTitle + " " + contentId + " 感知到 Notice广告更新 更新广告");
                        }

                        // 异步更新
                        fetchNotices(getApi(), this::postRefreshAds, null);
                    }

                    private void postRefreshAds() {
                        // Posted to the worker thread, so refreshAds runs after fetchNotices has
                        // replaced the notice map.
                        workerHandler.post(WaterFallPresenter.this::refreshAds);
                    }
                };
    }

    /** 重新加载 */
    private void reloadPage() {
        // 重新加载整个Page的数据
        loadPlaylists(getApi());
    }

    /** 重新加载 */
    private void reloadPageOnError() {
        // 重新加载整个Page的数据
        loadPlaylists(getApi());
    }

    /**
     * Returns syncRowDetails' result, true when no row was left to request; other message kinds
     * are left unhandled.
     */
    private boolean handleWorkerMessage(Message msg) {
        if (msg.what == detailSyncMessage) {
            return syncRowDetails();
        }
        return false;
    }

    /**
     * Reached through ThreadUtils.runAsync from onStart, because refreshPlaylists blocks on a
     * latch until every block row request answers.
     */
    private void refreshChangedRows() {
        refreshPlaylists(getApi());
    }

    /**
     * rowIndex is an items index already translated by createCallback; trailerIndex indexes the
     * row's items, and a negative value clears the preview.
     */
    private void playTrailer(int rowIndex, int trailerIndex) {
        List<SystemStatus.SystemLoadState> loadStates = SystemStatus.getLoadStates(GlobalApp.INSTANCE.getApp());
        if (loadStates.contains(SystemStatus.SystemLoadState.IO_BUSY)
                || loadStates.contains(SystemStatus.SystemLoadState.LOW_MEMORY)) {
            // 终端负载
            // Playlist预览不播放
            return;
        }
        if (!ARouter.getInstance().navigation(ISettingsService.class).isTrailerPreviewEnabled()) {
            // 未开启首页预览
            return;
        }

        // 取出待替换行
        WaterFallPageView.WaterFallItem targetItem = items.get(rowIndex);
        // Only a TrailerItem can carry a preview; other rows return unchanged.
        if (!(targetItem instanceof WaterFallPageView.TrailerItem)) {
            // 不是预览行
            return;
        }
        WaterFallPageView.TrailerItem oldItem =
                (WaterFallPageView.TrailerItem) targetItem;
        // 剥离数据
        WaterFallPageView.TrailerItem newItem =
                WaterFallPageView.TrailerItem.copyOf(oldItem);
        // 原始更新
        synchronized (this) {
            // The swap happens under the presenter lock because other threads replace items under
            // the same lock.
            items.remove(rowIndex);
            items.add(rowIndex, newItem);
        }

        // 更新预览数据
        if (trailerIndex >= 0) {
            // 拿到对应数据
            ContentRow row = rows.get(rowIndex).getRow();
            ContentItem trailerItem = row.items.get(trailerIndex);
            // 组装新数据
            if (!TextUtils2.isEmpty(trailerItem.trailerCover)) {
                // When the item has no trailer cover, the cover from the copied item stays.
                newItem.trailerCover = trailerItem.trailerCover;
            }
            newItem.trailerUrl = trailerItem.trailerUrl;
            newItem.trailerInfo = new TrailerInfo();
            newItem.trailerInfo.setVideoId(trailerItem.videoId);
            newItem.trailerInfo.setVideoFormat(trailerItem.videoFormat);
            newItem.trailerInfo.setVideoSource(trailerItem.trailerSource);
            newItem.trailerInfo.setVideoKey(trailerItem.trailerKey);
            newItem.trailerInfo.setVideoKind(trailerItem.getKind().name());
            // 标记 刚才播放了哪一个预览
            newItem.trailerIndex = trailerIndex;
        } else {
            // 清理预览数据
            newItem.trailerUrl = null;
            newItem.trailerCover = null;
        }

        // 重新设置
        itemsByPosition = filterAds(items, false);
        // Logging is off for this filter; the view gets a new list of the shown items.
        getView().setItems(new ArrayList<>(itemsByPosition.values()));
    }

    /** 看视频 */
    private void watchVideo(Integer rowIndex, Integer colIndex) {
        // 拿到对应数据
        ContentRow row = rows.get(rowIndex).getRow();

        // 播放一集处理
        ContentItem item = row.items.get(colIndex);
        playVideo(item);
    }

    /**
     * Receives the translated index from notifyUserFocusColumn and does nothing with it.
     */
    private void onFocusColumn(Integer rowIndex) {}

    /** 上报广告真实曝光 */
    private void reportAdExposure(Integer rowIndex, Integer colIndex) {
        // 拿到对应数据
        ContentRow row = rows.get(rowIndex).getRow();
        // Only ad rows report an exposure.
        if (row.layout != RowLayout.AD && row.layout != RowLayout.AD_Big) {
            return;
        }

        // 拿到对应数据
        WaterFallPageView.WaterFallItem rowItem = items.get(rowIndex);
        // `colIndex` counts the ad children left after `filterAds` removed the invalid ones.
        // `id` leads back to the notice.
        AdItem adItem = rowItem.items.get(colIndex);

        AdNotice notice;
        synchronized (noticesById) {
            // The ad item id is used as a notice id, the key fetchNotices stores notices under.
            notice = noticesById.get(adItem.id);
        }
        if (notice == null) {
            return;
        }
        // 去重
        if (exposedNoticeIds.contains(notice.getNotice().getNoticeId())) {
            // A notice already in exposedNoticeIds is not reported again.
            return;
        }
        String url = null;
        // Only link type 4 passes the notice URL to tracking; any other type sends null.
        if (notice.getNotice().getLinkType() == 4) {
            url = notice.getNotice().getUrl();
        }
        exposedNoticeIds.add(notice.getNotice().getNoticeId());
        Tracker.get(HomeTrackingEvent.class)
                .trackBanner(
                        notice.getNotice().getNoticeId() + "",
                        HomeTrackingEvent.BannerType.Banner,
                        url,
                        contentId + "",
                        contentTitle,
                        HomeTrackingEvent.BannerAction.Exposure);
    }

    /** 标记行被曝光了 */
    private void markRowSeen(Integer rowIndex) {
        // 拿到对应数据
        WaterFallPageView.WaterFallItem rowItem = items.get(rowIndex);
        if (rowItem == null) {
            return;
        }
        // Ids collect here until reportExposure reports and clears them.
        sawRowIds.add(rowItem.id);
    }

    private synchronized void refreshAds() {
        // While a load runs (lastLoadTime -1) the refresh is retried every 100 ms on the worker
        // thread instead of rebuilding items a load is about to replace.
        if (lastLoadTime < 0) {
            workerHandler.postDelayed(this::refreshAds, 100);
            return;
        }
        if (rows.isEmpty()) {
            return;
        }

        // rows and items share indexes, so each ad row's display item is rebuilt in place at
        // rowIdx after its notice data is attached again.
        for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
            WaterFallRow row = rows.get(rowIdx);
            if (row.getRow().getLayout() != RowLayout.AD && row.getRow().getLayout() != RowLayout.AD_Big) {
                continue;
            }
            // 重新填入数据
            attachNoticeData(row.getRow());

            // 原始更新
            items.remove(rowIdx);
            WaterFallPageView.WaterFallItem item = createItem(row.getRow());
            items.add(rowIdx, item);
        }
        // 重新设置
        itemsByPosition = filterAds(items, true);
        getView().setItems(new ArrayList<>(itemsByPosition.values()));
    }

    /**
     * Runs in the background from onStop: each TrailerItem with a non-empty trailerUrl is replaced
     * by TrailerItem.copyOf of itself, and the view is only updated when at least one was
     * replaced.
     */
    private synchronized void fillMissingImages() {
        boolean hasNewTrailer = false;
        for (int i = 0, size = items.size(); i < size; i++) {
            WaterFallPageView.WaterFallItem child = items.get(i);
            if (!(child instanceof WaterFallPageView.TrailerItem)) {
                continue;
            }
            WaterFallPageView.TrailerItem oldItem =
                    (WaterFallPageView.TrailerItem) child;
            if (TextUtils2.isEmpty(oldItem.trailerUrl)) {
                continue;
            }
            // 替换下
            WaterFallPageView.TrailerItem newItem =
                    WaterFallPageView.TrailerItem.copyOf(oldItem);
            items.remove(i);
            items.add(i, newItem);
            hasNewTrailer = true;
        }

        if (hasNewTrailer) {
            // 更新到画面
            itemsByPosition = filterAds(items, false);
            getView().setItems(new ArrayList<>(itemsByPosition.values()));
        }
    }

    /**
     * The content item id is looked up as a notice id; with no match a debug message may show and
     * the click ends without tracking. Any exception here is printed and dropped.
     */
    private void clickAd(ContentItem contentItem) {
        try {
            NoticeData notice = null;
            AdNotice adNotice;
            synchronized (noticesById) {
                adNotice = noticesById.get(contentItem.id);
            }
            if (adNotice == null) {
                if (HomeDebug.isLogEnabled()) {
                    getView().showMessage("对应不上Notice数据的Ad");
                }
            } else {
                notice = adNotice.getNotice();
            }
            if (notice == null) {
                return;
            }
            String url = null;
            // As in reportAdExposure, only link type 4 sends the URL.
            if (notice.getLinkType() == 4) {
                url = notice.getUrl();
            }
            Tracker.get(HomeTrackingEvent.class)
                    .trackBanner(
                            notice.getNoticeId() + "",
                            HomeTrackingEvent.BannerType.Banner,
                            url,
                            contentId + "",
                            contentTitle,
                            HomeTrackingEvent.BannerAction.Click);
            // 交给Home处理广告点击
            sendToView(HomeView.class, newViewArgs().put("KEY_HOME_SUB_PAGE_CLICK_AD", notice));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 加载更多 */
    private void loadMore() {
        // canFetchMore stays false until onBottomLoadFinished runs, which loadNextPage calls on
        // both success and failure, so bottom events during a load are dropped.
        if (!canFetchMore) {
            return;
        }
        synchronized (this) {
            // Nothing pending means the stream is complete and no request is made.
            if (pendingRows.isEmpty()) {
                return;
            }
        }
        // 展示底部加载动画
        getView().showLoadingMore();
        canFetchMore = false;
        Runnable postLoadMore = this::onBottomLoadFinished;
        loadNextPage(getApi(), postLoadMore, postLoadMore);
    }

    /**
     * 拉取播放列表
     */
    public void refreshRows() {
        // 重新加载整个Page的数据
        PlayListContract model = getApi();
        // -1 marks a load in progress: isLoaded, needsReload and hasRows return false, and
        // refreshAds waits until a callback sets a time again.
        lastLoadTime = -1;
        needsRefresh = false;
        // The second argument is the only difference from loadRows; both reconcile the new list
        // with the current rows through PlaylistLoadCallback.
        model.requestPlayLists(contentId, true, new PlaylistLoadCallback(this, model));

    }
    /**
     * Removes one item from a row selected by its id. The local contentId shadows the presenter's
     * field and holds the item id. Any Throwable thrown while preparing or subscribing ends the
     * method silently.
     */
    public void removeAt(int rowIndex, int colIndex){
        WaterFallPresenter owner = this;
        final ProfileRepository repository;
        final Observable observable;
        final long rowId, contentId;
        final String msg;

        try{
            // 目标
            final List<WaterFallRow> rows = this.rows;
            // Indexes at or past the end return without effect.
            if(rowIndex >= rows.size()){
                return;
            }
            // 目标内容
            final ContentRow targetRow = rows.get(rowIndex).getRow();
            final List<ContentItem> contentItems = targetRow.getItems();
            if(contentItems == null || colIndex >= contentItems.size()){
                return;
            }
            // 准备数据
            contentId = contentItems.get(colIndex).id;
            rowId = targetRow.id;
            // 目标repository
            repository = ProfileRepository.getInstance();

            // Row id 9999991 uses removeFavorite plus a FavDel task on a new thread; ids 12544,
            // 9999990 and 9999994 use removePlayback, with 9999994 choosing the other toast text;
            // any other row is left alone.
            if(rowId == 9999991L){
                // 收藏
                final Context context = LocalPlayback.context();
                if(context != null){
                    Toast.makeText(context,"Removido dos Favoritos",
                            Toast.LENGTH_SHORT).show();
                }
                // 另一个线程去处理
                new Thread(new FavDel(owner, contentId)).start();
                // 移除
                observable = repository.removeFavorite(contentId);
            }else if(rowId == 12544L || rowId == 9999990L || rowId == 9999994L){
                // 弹框提示
                final Context context = LocalPlayback.context();
                if(context != null){
                    if(rowId == 9999994L){
                        msg = "Removido do Ver novamente";
                    }else{
                        msg = "Removido do Continuar Assistindo";
                    }
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                }

                // 移除
                observable = repository.removePlayback(contentId);
            }else{
                // 不支持
                return;
            }

            // RowsRefresher serves as both the success and the error consumer, and the removal
            // runs on the io scheduler.
            if(observable == null)return;
            RowsRefresher refresher = new RowsRefresher(owner);
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(refresher, refresher);
        }catch (Throwable ignored){}
    }
    @Override
    protected boolean handleMessage(Message msg) {
        // Messages of the base class are not handled here; worker messages go to
        // handleWorkerMessage.
        return false;
    }

    @Override
    protected Callback createCallback(String notifyType) {
        // WaterFallPageView内部事件 行下标需要经过itemsByPosition转译为items中的下标
        switch (notifyType) {
            case "notifyClickItem":
                return new Callback<Object[]>() {
                    @Override
                    public void call(Object[] data) {
                        // The key list is copied from itemsByPosition when the event arrives, and
                        // view position n maps to its nth key. Example: keys 0,2,3 because row 1
                        // was filtered out; view position 1 reads items index 2.
                        List<Integer> snapshot = new ArrayList<>(itemsByPosition.keySet());
                        // 转译索引
                        int rowIndex = snapshot.get((int) data[0]);
                        int columnIndex = (int) data[1];

                        onClickItem(rowIndex, columnIndex);
                    }
                };
            case "notifyClickMore":
                return new Callback<Object>() {
                    @Override
                    public void call(Object data) {
                        List<Integer> snapshot = new ArrayList<>(itemsByPosition.keySet());
                        // 转译索引
                        int rowIndex = snapshot.get((int) data);
                        onClickMore(rowIndex);
                    }
                };
            case "notifyClickWatchVideo":
                return new Callback<Object[]>() {
                    @Override
                    public void call(Object[] data) {
                        List<Integer> snapshot = new ArrayList<>(itemsByPosition.keySet());
                        // 转译索引
                        int rowIndex = snapshot.get((int) data[0]);
                        int columnIndex = (int) data[1];
                        watchVideo(rowIndex, columnIndex);
                    }
                };
            case "notifyUserSawColumnEntirely":
                return new Callback<Integer>() {
                    @Override
                    public void call(Integer data) {
                        List<Integer> snapshot = new ArrayList<>(itemsByPosition.keySet());
                        // 转译索引
                        int rowIndex = snapshot.get(data);
                        markRowSeen(rowIndex);
                    }
                };
            case "notifyUserFocusColumn":
                return new Callback<Integer>() {
                    @Override
                    public void call(Integer data) {
                        List<Integer> snapshot = new ArrayList<>(itemsByPosition.keySet());
                        // 转译索引
                        int rowIndex = snapshot.get(data);
                        onFocusColumn(rowIndex);
                    }
                };
            case "notifyUserSawAdEntirely":
                return new Callback<Object[]>() {
                    @Override
                    public void call(Object[] data) {
                        List<Integer> snapshot = new ArrayList<>(itemsByPosition.keySet());
                        // 转译索引
                        int rowIndex = snapshot.get((int) data[0]);
                        int columnIndex = (int) data[1];
                        reportAdExposure(rowIndex, columnIndex);
                    }
                };
            case "notifyUserBrowseContentsOneTime":
                return new Callback<Integer>() {
                    @Override
                    public void call(Integer data) {
                        // Detail sync runs on the worker thread; repeated events queue more
                        // messages, and syncRowDetails skips rows that are loaded or loading.
                        workerHandler.sendEmptyMessage(detailSyncMessage);
                    }
                };

            // Both bottom events share one loadMore callback, whose canFetchMore flag drops
            // repeats.
            case "notifyToItemBottom":
            case "notifyCloseToItemBottom":
                return new Callback<Integer>() {
                    @Override
                    public void call(Integer data) {
                        loadMore();
                    }
                };
            case "notifyClickPlayTrailer":
                return new Callback<Object[]>() {
                    @Override
                    public void call(Object[] data) {
                        List<Integer> snapshot = new ArrayList<>(itemsByPosition.keySet());
                        // 转译索引
                        int rowIndex = snapshot.get((int) data[0]);
                        int columnIndex = (int) data[1];
                        playTrailer(rowIndex, columnIndex);
                    }
                };
        }
        // Any other event type is left to the base class.
        return super.createCallback(notifyType);
    }

    /**
     * The long-press flag from FavoritesPresenter is consumed on every click. Only a click within
     * 1500 ms of `FavoritesPresenter.longPressTime` counts as a long press and removes the item instead of
     * opening it.
     */
    protected void onClickItem(int rowIndex, int colIndex) {
        if(FavoritesPresenter.longPressed){
            FavoritesPresenter.longPressed = false;
            // 距长按时间过短 视为长按
            if(SystemClock.elapsedRealtime() - FavoritesPresenter.longPressTime < 1500){
                // 确定是长按
                removeAt(rowIndex,colIndex);
                return;
            }
        }
        // 拿到对应数据
        ContentRow row = rows.get(rowIndex).getRow();

        // 广告特殊逻辑
        if (row.layout == RowLayout.AD || row.layout == RowLayout.AD_Big) {
            // The column indexes the filtered ad children in items, and the child is matched back
            // to the row's content item by id. A matched ad returns before the page tracking
            // below; with no match nothing opens and only the tracking runs.
            WaterFallPageView.WaterFallItem item = items.get(rowIndex);
            AdItem adItem = item.items.get(colIndex);
            for (ContentItem contentItem : row.items) {
                if (contentItem.id == adItem.id) {
                    clickAd(contentItem);
                    return;
                }
            }
        } else {
            // Block rows open the item without row context, playlist rows pass the row along.
            if (row.isBlock) {
                // OTT Blocks
                // 行 转 Block信息
                openContent(null, row.getItems().get(colIndex));
            } else {
                // Playlist
                // 行 转 Playlist信息
                openContent(row, row.getItems().get(colIndex));
            }
        }
        // Records the page id and row id as page info for the activity's tracking.
        if ((getView().getContext()) instanceof BaseActivity) {
            BaseActivity ba = (BaseActivity) (getView().getContext());
            // 点击行信息和点击信息一致
            List<Long> ids = Arrays.asList(contentId, row.id);
            ba.addTrackingParam(
                    ActivityPageTracker.PAGE_INFO_IDS_KEY,
                    ids);
        }
    }

    /**
     * Block rows open a block page by id; other rows open the row itself with fromMore set in its
     * bundle.
     */
    protected void onClickMore(int rowIndex) {
        // 拿到对应数据
        ContentRow row = rows.get(rowIndex).getRow();
        if (row.isBlock) {
            // OTT Block
            // 行 转 Block 分页
            Bundle data = new Bundle();
            data.putLong("id", row.id);
            getView().openBlock(data);
        } else {
            // Playlist
            // 行 转 Playlist分页
            openContent(
                    row,
                    null,
                    new Callback<Bundle>() {
                        @Override
                        public void call(Bundle data) {
                            data.putBoolean("fromMore", true);
                        }
                    });
        }
        if ((getView().getContext()) instanceof BaseActivity) {
            BaseActivity ba = (BaseActivity) (getView().getContext());
            // 点击行信息和点击信息一致
            List<Long> ids = Arrays.asList(contentId, row.id);
            ba.addTrackingParam(
                    ActivityPageTracker.PAGE_INFO_IDS_KEY,
                    ids);
        }
    }

    /**
     * 加载列表行
     */
    public void loadRows(PlayListContract model) {
        // 重新加载整个Page的数据
        lastLoadTime = -1;
        needsRefresh = false;
        // Same reconcile as refreshRows, with the second argument false.
        model.requestPlayLists(contentId, false, new PlaylistLoadCallback(this, model));
    }

    @Override
    protected void onShown() {
        tryLoadPage();
    }

    @Override
    protected void reload() {
        tryLoadPage();
    }

    @Override
    protected void onUpdateTimeCome() {
        // The update timer reuses the visibility logic: a first load if needed, otherwise a
        // reconcile.
        onVisible();
    }

    @Override
    protected void onAttractByContent() {
        // Starts the first trailer row's preview.
        playFirstTrailer();
    }

    @Override
    protected void refreshContent() {
        // Goes through refreshRows, which requests the list with the second argument true.
        refreshRows();
    }

    /** 加载页面 */
    private boolean tryLoadPage() {
        // A first load shows the loading state, calls onFetchData, then fetches notices; both
        // success and failure continue to loadPlaylists, so the notice map is filled before ad
        // rows are. If a notice fetch is already running, fetchNotices runs neither callback, yet
        // this method still returns true.
        if (isLoaded()) {
            // 不在加载中 且尚未成功加载过数据
            showPageLoading();

            // 进行 PlayLists栏目 获取
            onFetchData();

            // 先拉取广告 再加载整页数据
            fetchNotices(
                    getApi(),
                    WaterFallPresenter.this::reloadPage,
                    WaterFallPresenter.this::reloadPageOnError);

            // 开始加载
            return true;
        } else {
            // 未加载
            return false;
        }
    }

    private void showPageLoading() {
        getView().showLoading();
    }

    /** 页面不在加载中 且尚未成功加载过数据 */
    private boolean isLoaded() {
        // True only when no load runs (lastLoadTime positive) and no load has succeeded yet;
        // dataLoaded turns true in showLoaded.
        return lastLoadTime > 0 && !dataLoaded;
    }

    /** 页面 需要刷新 */
    private boolean needsReload() {
        // needsRefresh is set by failed reconciles and by onVisible while the page was hidden.
        return lastLoadTime > 0 && needsRefresh;
    }

    /** 页面 是否有可以显示的数据 */
    private boolean hasRows() {
        // rowsById also holds pending rows, so rows not yet shown count.
        return lastLoadTime > 0 && !rowsById.isEmpty();
    }

    @Override
    protected void onVisible() {
        // Visible: a first load if needed, otherwise a reconcile through loadRows. Hidden: when
        // the page is loading or has loaded, needsRefresh defers a reload to the next onStart.
        if (getView().isVisibleToUser()) {
            if (!tryLoadPage()) {
                // 已加载过 更新行数据
                loadRows(getApi());
            }
        } else {
            // 页面初次加载成功后
            if (!isLoaded()) {
                needsRefresh = true;
            }
        }
    }

    @Override
    protected void playFirstTrailer() {
        // rows and items share indexes, so i addresses both; the first trailer row with items and
        // a TrailerItem resumes at its stored trailerIndex.
        if (rows.isEmpty() || items.isEmpty()) {
            return;
        }
        // 顺序尝试给出预览计划
        for (int i = 0, size = rows.size(); i < size; i++) {
            // 拿到对应数据
            ContentRow row = rows.get(i).getRow();
            if ((row.getLayout() == RowLayout.Trailer || row.getLayout() == RowLayout.Kids_Trailer)
                    && !row.items.isEmpty()) {
                WaterFallPageView.WaterFallItem child = items.get(i);
                if (child instanceof WaterFallPageView.TrailerItem) {
                    playTrailer(i, ((WaterFallPageView.TrailerItem) child).trailerIndex);
                    break;
                }
            }
        }
    }

    @Override
    protected void reportExposure(long firstItemId) {
        // A row is reported once while its WaterFallRow lives, and rebuilt rows copy the flag; ids
        // no longer in rowsById are skipped. sawRowIds is cleared in every case, and the tracking
        // call runs even with empty lists.
        super.reportExposure(firstItemId);
        List<String> exposedIds = new ArrayList<>();
        List<String> exposedNames = new ArrayList<>();
        Map<Long, WaterFallRow> snapshot;
        synchronized (this) {
            snapshot = new HashMap<>(rowsById);
        }
        for (long sawId : sawRowIds) {
            WaterFallRow checkRow = snapshot.get(sawId);
            if (checkRow == null || checkRow.isExposed()) {
                continue;
            }
            checkRow.setExposed(true);
            exposedIds.add(checkRow.getRow().id + "");
            exposedNames.add(checkRow.getRow().title);
        }
        sawRowIds.clear();

        Tracker.get(HomeTrackingEvent.class)
                .trackRowsExposure(exposedIds, exposedNames, contentId + "", contentTitle);
    }

    @Override
    protected void markRowsUnseen() {
        synchronized (this) {
            // Clearing detailLoaded makes the next syncRowDetails request details for every shown
            // row again.
            for (WaterFallRow row : rows) {
                row.setDetailLoaded(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        // 添加通知监听
        ARouter.getInstance().navigation(INotifyService.class).addListener(notifyListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both flags are read before tryLoadPage. The order is: a first load, else a reconcile
        // when a reload is due, else a background refresh of block rows when any rows exist.
        if (getView().isVisibleToUser()) {
            // 检查是否有数据需要刷新
            boolean needsRefresh = needsReload();
            boolean hasRows = hasRows();
            if (!tryLoadPage()) {
                if (needsRefresh) {
                    // 重新加载整个Page的数据
                    loadRows(getApi());
                } else if (hasRows) {
                    // 刷新整个Page的数据
                    ThreadUtils.runAsync(this::refreshChangedRows);
                }
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs in the background so trailer items are swapped off the calling thread.
        ThreadUtils.runAsync(this::fillMissingImages);
    }

    // #########################################################################
    // Data Setup
    // #########################################################################

    /**
     * 加载播放列表
     */
    public void loadPlaylists(PlayListContract model) {
        // 重新加载整个Page的数据
        lastLoadTime = -1;
        // Pages at display index 0 also preload playlist sets here and playlist contents after the
        // list arrives.
        getView().showLoading();
        if (getView().getDisplayIndex() == 0) {
            // 首个页面 预加载PlaylistSets
            onFetchPlaylistSets();
        }

        // Success puts every listed row into pendingRows and loads the first page with showLoaded
        // and showFailed as its outcomes; failure clears the pending rows and the id map and shows
        // the reload state.
        model.requestPlayLists(contentId, false, new RequestCallback<VodItemList>() {

            /** 提交数据 */
            private void showLoaded() {
                getView().showContent();
                synchronized (WaterFallPresenter.this) {
                    if (!pendingRows.isEmpty()) {
                        getView().showHasMore();
                    }
                }
                sendToView(
                        HomeView.class,
                        newViewArgs().put("KEY_HOME_SUB_PAGE_DATA_SUCCESS", getView().getDisplayIndex()));
                // dataLoaded makes isLoaded() false, so later tryLoadPage calls do not start a
                // first load again.
                dataLoaded = true;
                lastLoadTime = System.currentTimeMillis();
            }

            /** 上报失败 */
            private void showFailed() {
                sendToView(HomeView.class, newViewArgs().put("KEY_HOME_SUB_PAGE_DATA_FAIL", getView().getDisplayIndex()));
                getView().showReload();

                // lastLoadTime turns positive while dataLoaded stays false, so the next
                // tryLoadPage starts a full load again.
                lastLoadTime = System.currentTimeMillis();
                synchronized (WaterFallPresenter.this) {
                    pendingRows.clear();
                    rowsById.clear();
                    getView().setItems(new ArrayList<>());
                }
            }

            @Override
            public void onSuccess(VodItemList value) {
                synchronized (WaterFallPresenter.this) {
                    List<ContentRow> itemRows = value.getRows();

                    // 判空
                    StringBuilder checkSumVerify = null;
                    boolean log = isDebugLogEnabled();
                    boolean needReport = false;
                    // Debug report of rows whose checksum is empty, built only when both logging
                    // switches are on.
                    if (HomeDebug.isLogEnabled() && log) {
                        checkSumVerify = new StringBuilder();
                        checkSumVerify.append("瀑布流");
                        checkSumVerify.append(contentId);
                        checkSumVerify.append(" ");
                        checkSumVerify.append(contentTitle);
                        checkSumVerify.append("PlayList数组CheckSum出现空 异常:\n");
                    }

                    // 用于过滤数组
                    for (ContentRow playList : itemRows) {
                        // 判空
                        if (HomeDebug.isLogEnabled()
                                && log
                                && TextUtils2.isEmpty(playList.getCheckSum())) {
                            needReport = true;
                            checkSumVerify.append(playList.id);
                            checkSumVerify.append(" ");
                            checkSumVerify.append(playList.title);
                            checkSumVerify.append("\n");
                        }
                        // An id already in rowsById reuses its WaterFallRow instead of adding a
                        // second object for the same row.
                        WaterFallRow row =
                                rowsById.get(playList.id);
                        if (row == null) {
                            row = new WaterFallRow(playList);
                            rowsById.put(playList.id, row);
                        }
                        // Every listed row, new or reused, is appended in list order; only
                        // loadNextPage moves rows into rows.
                        pendingRows.add(row);
                    }
                    // 判空
                    if (HomeDebug.isLogEnabled() && log && needReport) {
                        getView().showDebugInfo(checkSumVerify.toString());
                    }
                }

                // 拉取Playlist的更多内容
                if (getView().getDisplayIndex() == 0) {
                    onFetchPlaylistsContent();
                }
                // Runs outside the lock; the first page is taken from the front of pendingRows.
                loadNextPage(model, this::showLoaded, this::showFailed);
            }

            @Override
            public void onError(Throwable err) {
                err.printStackTrace();
                // Same state as showFailed: positive time, dataLoaded false, so the next
                // tryLoadPage loads again.
                lastLoadTime = System.currentTimeMillis();
                synchronized (WaterFallPresenter.this) {
                    pendingRows.clear();
                    rowsById.clear();
                    getView().setItems(new ArrayList<>());
                }
                sendToView(HomeView.class, newViewArgs().put("KEY_HOME_SUB_PAGE_DATA_FAIL", getView().getDisplayIndex()));
                getView().showMessage(ErrorMessages.messageOf(err));
                getView().showReload();
            }
        });
    }

    // 请求数据
    public void loadNextPage(
            PlayListContract model, Runnable successCallback, Runnable failCallback) {
        // 播放列表
        List<WaterFallRow> snapshotRows;
        int curWaterFallLoadedCount;
        int pageSize;
        // 当前可请求的数据
        List<WaterFallRow> requestingRows;
        synchronized (this) {
            snapshotRows = new ArrayList<>(pendingRows);
            curWaterFallLoadedCount = rows.size();
            pageSize = pageSize();
            // Counts shown pages, rounding a partial page up: 10 rows with pageSize 8 give 1 + 1 =
            // 2, 16 rows give 2, 0 rows give 0; tracking reports pageIndex + 1.
            curWaterFallLoadedCount =
                    (curWaterFallLoadedCount / pageSize)
                            + (rows.size() % pageSize > 0 ? 1 : 0);

            // At most pageSize rows are taken from the front: 11 pending with size 8 requests the
            // first 8. The subList is a view of the snapshot copy, not of pendingRows.
            if (snapshotRows.size() > pageSize) {
                requestingRows = snapshotRows.subList(0, pageSize);
            } else {
                requestingRows = snapshotRows;
            }
        }
        // 后台行id
        List<Long> rowIds = new ArrayList<>();
        List<String> rowCkSs = new ArrayList<>();
        // 按类型拆分 分为内部广告数据和后台数据
        for (WaterFallRow nextRow : requestingRows) {
            // Ad rows are not requested; they are filled from cached notices now and still move
            // into rows with this page.
            if (!(nextRow.getRow().layout == RowLayout.AD || nextRow.getRow().layout == RowLayout.AD_Big)) {
                rowIds.add(nextRow.getRow().id);
                rowCkSs.add("");
            } else {
                attachNoticeData(nextRow.getRow());
            }
        }
        // Moves each requested row, ads included, from pendingRows to rows and appends its display
        // item, keeping rows and items index-aligned.
        Callback<List<WaterFallRow>> bindSnapshotRows =
                new Callback<List<WaterFallRow>>() {
                    @Override
                    public void call(List<WaterFallRow> addingRows) {
                        synchronized (WaterFallPresenter.this) {
                            for (WaterFallRow nextRow : addingRows) {
                                if (nextRow.getRow().layout == RowLayout.Trailer
                                        || nextRow.getRow().layout == RowLayout.Kids_Trailer) {
                                    // 预加载预览
                                    ARouter.getInstance().navigation(IPlayService.class)
                                            .preloadTrailers(nextRow.getRow().items);
                                }
                                // 更新进瀑布流列表
                                pendingRows.remove(nextRow);
                                rows.add(nextRow);
                                items.add(createItem(nextRow.getRow()));
                            }
                            // 刷新页面 更新画面
                            itemsByPosition = filterAds(items, true);
                            getView().setItems(new ArrayList<>(itemsByPosition.values()));
                            // With nothing pending the view shows the end of the stream.
                            if (pendingRows.isEmpty()) {
                                // 没有缓存行 就是加载完成
                                getView().showNoMore();
                            }
                        }
                    }
                };
        final int pageIndex = curWaterFallLoadedCount;
        model.requestPlayListsContents(
                rowIds,
                rowCkSs,
                new RequestCallback<List<ContentRow>>() {
                    @Override
                    public void onSuccess(List<ContentRow> itemRows) {
                        Tracker.get(HomeTrackingEvent.class)
                                .trackPageLoad(
                                        contentTitle,
                                        contentId + "",
                                        pageIndex + 1 + "",
                                        true,
                                        null);
                        synchronized (WaterFallPresenter.this) {
                            // 将新的行新的数据 维护到对应行的 数据内
                            for (ContentRow nextRow : itemRows) {
                                WaterFallRow curRow =
                                        rowsById.get(nextRow.getId());
                                if (curRow != null) {
                                    // Returned items are appended to the row's existing ones and
                                    // paging is replaced; ids not in rowsById are ignored.
                                    curRow.getRow().getItems().addAll(nextRow.getItems());
                                    curRow.getRow().paging = nextRow.paging;
                                }
                            }
                            // 转移数据 更新展示
                            bindSnapshotRows.call(requestingRows);
                        }
                        // The outcome callback runs after the new rows are on screen, then a
                        // detail sync is queued for them.
                        successCallback.run();
                        workerHandler.sendEmptyMessage(detailSyncMessage);
                    }

                    @Override
                    public void onError(Throwable err) {
                        err.printStackTrace();
                        Tracker.get(HomeTrackingEvent.class)
                                .trackPageLoad(
                                        contentTitle,
                                        contentId + "",
                                        pageIndex + 1 + "",
                                        false,
                                        ErrorMessages.codeOf(err));
                        // Failed rows stay in pendingRows, so the next loadMore asks for the same
                        // page again.
                        failCallback.run();
                        getView().showMessage(
                                        ErrorMessages.messageOf(err));
                    }
                });
    }

    /** 底部加载完成 */
    private void onBottomLoadFinished() {
        // Called for both outcomes of loadMore, which lets the next bottom event load again.
        canFetchMore = true;
        getView().hideLoadingMore();
    }

    protected void fetchNotices(PlayListContract model, Runnable onSuccessCallback, Runnable onErrorCallback) {

        // Only one notice request runs at a time; while canLoad is false the call returns and
        // neither callback runs.
        if(!canLoad)return;
        canLoad = false;

        model.requestAds(new RequestCallback<List<AdNotice>>() {
            @Override
            public void onSuccess(List<AdNotice> adNotices) {
                synchronized (noticesById) {
                    // The whole map is replaced, so notices missing from the latest reply
                    // disappear; canLoad is restored after the callback in both paths.
                    noticesById.clear();
                    for (AdNotice notice : adNotices) {
                        noticesById.put(notice.getNotice().getNoticeId(), notice);

                    }
                }
                if(onSuccessCallback != null)onSuccessCallback.run();
                canLoad = true;
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                if(onErrorCallback != null)onErrorCallback.run();
                canLoad = true;
            }
        });
    }

    /** 将广告数据的图片或文字填入广告行的各项 */
    final void attachNoticeData(ContentRow row) {
        // Works on a copy of noticesById so the notice lock is not held while items are written. A
        // matching notice sets the item's image, or its message when the image is empty; unmatched
        // items keep their fields, and filterAds drops ad children that have neither.
        Map<Long, AdNotice> snapshot;
        synchronized (noticesById) {
            snapshot = new HashMap<>(noticesById);
        }
        for (int i = 0; i < row.items.size(); i++) {
            ContentItem item = row.items.get(i);
            AdNotice notice = snapshot.get(item.id);
            if (notice != null) {
                if (!TextUtils2.isEmpty(notice.getNotice().getImage())) {
                    item.image = notice.getNotice().getImage();
                } else {
                    item.message = notice.getNotice().getMessage();
                }
            }
        }
    }

    /**
     * 刷新OTT Block行 内容有变化时替换对应行并更新画面
     *
     * @param model
     */
    protected void refreshPlaylists(PlayListContract model) {
        // 快照
        List<WaterFallRow> snapshotRows;
        // Only block rows are requested again, one request per row; the thread waits on a latch
        // for every answer, so callers run this in the background.
        synchronized (this) {
            snapshotRows = new ArrayList<>(rows);
        }

        // 待刷新行
        HashSet<WaterFallRow> refreshRows = new HashSet<>();
        for (int i = 0, size = snapshotRows.size(); i < size; i++) {
            WaterFallRow nextRow = snapshotRows.get(i);
            if (nextRow.getRow().isBlock) {
                refreshRows.add(nextRow);
            }
        }
        // 没有需要刷新的行 直接退出
        if (refreshRows.isEmpty()) {
            return;
        }

        // 执行单个接口请求
        CountDownLatch latch = new CountDownLatch(refreshRows.size());
        List<ContentRow> refreshedRows = Collections.synchronizedList(new ArrayList<>());
        for (WaterFallRow nextRow : refreshRows) {
            model.requestPlayListContent(
                    nextRow.getRow().id,
                    new RequestCallback<ContentRow>() {
                        @Override
                        public void onSuccess(ContentRow row) {
                            // 沿用原行的布局与名称
                            row.layout = nextRow.getRow().layout;
                            row.title = nextRow.getRow().title;

                            refreshedRows.add(row);
                            // Success and failure each count down once, so await returns after the
                            // last answer.
                            latch.countDown();
                        }

                        @Override
                        public void onError(Throwable err) {
                            err.printStackTrace();
                            latch.countDown();
                        }
                    });
        }
        // 等待所有请求结束
        try {
            latch.await();
            // With every request failed there is nothing to compare; an interruption continues
            // with the rows collected so far.
            if (refreshedRows.isEmpty()) {
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 数据安全 同步后 异步转换
        synchronized (this) {
            // 第一步验证有内容发生变化
            boolean itemsChanged = false;
            for (int i = 0; i < refreshedRows.size(); i++) {
                ContentRow nextRow = refreshedRows.get(i);
                WaterFallRow oldRow = rowsById.get(nextRow.id);

                // Rows no longer in rowsById, or whose item lists are equal by Objects.equals, are
                // dropped; i-- keeps the index on the element that moved into the gap.
                if (oldRow == null || Objects.equals(oldRow.getRow().items, nextRow.items)) {
                    // 过滤掉不需要更新的
                    refreshedRows.remove(i--);
                    continue;
                }
                itemsChanged = true;
            }

            // 验证结果有修改才需要更新界面
            if (itemsChanged) {
                // 绑定新内容数据
                List<WaterFallRow> newRows = new ArrayList<>(rows);
                // Copies are edited and the fields reassigned at the end, so code holding the old
                // list or map sees it unchanged.
                List<WaterFallRow> newPendingRows = new ArrayList<>(pendingRows);
                Map<Long, WaterFallRow> newRowsById = new HashMap<>(rowsById);
                List<WaterFallPageView.WaterFallItem> newItems = new ArrayList<>(items);
                for (ContentRow nextRow : refreshedRows) {
                    WaterFallRow oldRow =
                            newRowsById.get(nextRow.id);

                    WaterFallPageView.WaterFallItem item = createItem(nextRow);
                    // 沿用旧的CheckSum
                    nextRow.setCheckSum(oldRow.getCheckSum());
                    WaterFallRow newRow = new WaterFallRow(nextRow);
                    // 接着标记是否看过
                    newRow.setExposed(oldRow.isExposed());
                    newRowsById.put(nextRow.id, newRow);
                    // 替换新数据 用旧的位置替换
                    for (int i = 0, size = newRows.size(); i < size; i++) {
                        // Rows are matched by identity, and the replacement takes the same index
                        // in rows and items.
                        if (newRows.get(i) != oldRow) {
                            continue;
                        }
                        // 更新到对应的位置
                        newRows.remove(i);
                        newRows.add(i, newRow);
                        newItems.remove(i);
                        newItems.add(i, item);
                    }
                    for (int i = 0, size = newPendingRows.size(); i < size; i++) {
                        if (newPendingRows.get(i) != oldRow) {
                            continue;
                        }
                        // 更新到对应的分段
                        newPendingRows.remove(i);
                        newPendingRows.add(i, newRow);
                    }
                }

                this.rowsById = newRowsById;
                this.rows = newRows;
                this.pendingRows = newPendingRows;
                this.items = newItems;

                // Recomputed from the new items without logging.
                itemsByPosition = filterAds(items, false);
                getView().setItems(new ArrayList<>(itemsByPosition.values()));
            }
        }
    }

    /** 拉取行详情 返回true表示没有需要拉取的行 */
    protected boolean syncRowDetails() {
        // Requests details for shown rows that are neither detailLoaded nor in loadingRows, with
        // each row's checksum in a parallel list; returns true when no row needed a request.
        List<Long> rowIds = new ArrayList<>();
        List<String> rowsCkSs = new ArrayList<>();
        List<WaterFallRow> cachedRows;
        synchronized (this) {
            cachedRows = new ArrayList<>(rows);
        }

        // 组装待请求内容参数
        LinkedHashMap<Long, WaterFallRow> requestingRows = new LinkedHashMap<>();
        for (WaterFallRow nextRow : cachedRows) {
            // 过滤已经赋值的详细数据 和正在拉取的行
            if (nextRow.isDetailLoaded() || loadingRows.contains(nextRow)) {
                continue;
            }
            rowIds.add(nextRow.getRow().getId());
            rowsCkSs.add(nextRow.getCheckSum());
            requestingRows.put(nextRow.getRow().id, nextRow);
        }
        // 全部更新完成
        if (requestingRows.isEmpty()) {
            return true;
        }
        // 标记为拉取中
        loadingRows.addAll(requestingRows.values());

        // Marked rows are skipped by later messages until this request ends.
        getApi().requestPersonalContents(rowIds, rowsCkSs, new RequestCallback<List<ContentRow>>() {
            @Override
            public void onSuccess(List<ContentRow> detailRows) {
                // removedRows starts as every reply row and drops ids this batch did not request;
                // a non-empty list means at least one row got details.
                List<ContentRow> removedRows = new ArrayList<>(detailRows);
                //数据查询结果处理
                for (ContentRow nextRow : detailRows) {
                    WaterFallRow oldRow = requestingRows.get(nextRow.id);
                    // 需要绑定，否则乱序时可能会尝试填入错误的数据
                    if (oldRow == null) {
                        // 出现该类异常 取消该数据
                        removedRows.remove(nextRow);
                        continue;
                    }
                    ContentRow curRow = oldRow.getRow();
                    for (int i = 0, size = curRow.getItems().size(); i < size; i++) {
                        ContentItem curItem = curRow.getItems().get(i);
                        // Details are copied by position: item i of the reply goes to item i of
                        // the stored row.
                        ContentItem nextItem = nextRow.items.get(i);
                        curItem.detailState = nextItem.detailState;
                        curItem.detailData = nextItem.detailData;
                    }
                    // 设置结束 为其打上Flag
                    oldRow.setDetailLoaded(true);
                }

                // 有有效结果时更新画面
                if (!removedRows.isEmpty()) {
                    synchronized (WaterFallPresenter.this) {
                        boolean updated = false;
                        // 重新创建详情
                        for (WaterFallRow oldRow : requestingRows.values()) {
                            if (!oldRow.isDetailLoaded()) {
                                // 没有详情 无需理会
                                continue;
                            }
                            // The index is looked up again under the lock because rows may have
                            // changed while the request ran; rows no longer shown are skipped.
                            int index = rows.indexOf(oldRow);
                            if (index < 0) {
                                // 从画面中移除了 无需理会
                                continue;
                            }
                            // 画面中有 直接替换
                            items.remove(index);
                            items.add(index, createItem(oldRow.getRow()));
                            updated = true;
                        }
                        if (updated) {
                            // 刷新页面 更新画面
                            itemsByPosition = filterAds(items, false);
                            getView().setItems(new ArrayList<>(itemsByPosition.values()));
                        }
                    }
                }
                // loadingRows is released on success and on error, so rows that got no details are
                // requested again by a later message.
                loadingRows.removeAll(requestingRows.values());
            }

            @Override
            public void onError(Throwable err) {
                err.printStackTrace();
                loadingRows.removeAll(requestingRows.values());
            }
        });
        return false;
    }

    protected int pageSize() {
        // Rows per page in loadNextPage; subclasses can override it.
        return 8;
    }

    /**
     * 将行数据转换为展示数据
     */
    protected WaterFallPageView.WaterFallItem createItem(ContentRow row) {
        return WaterFallItemMapper.buildPage(row);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消监听
        ARouter.getInstance().navigation(INotifyService.class).removeListener(notifyListener);
        // quitSafely ends the worker looper; delayed refreshAds retries not yet due are dropped.
        workerHandler.getLooper().quitSafely();
    }

    @Override
    protected PlayListContract createApi() {
        PlayListPresenter presenter = new PlayListPresenter();
        presenter.setParentId(contentId);
        BaseView v = getView();
        if (v instanceof HomeSubPageView
                && ((HomeSubPageView) v).getDisplayIndex() == 0) {
            // Only the page at display index 0 sets histRow on its api.
            presenter.histRow = true;
        }
        return presenter;
    }

    protected boolean isDebugLogEnabled() {
        // Together with HomeDebug.isLogEnabled() it gates the empty-checksum report in
        // loadPlaylists; subclasses can return false.
        return true;
    }

    /**
     * Returns the rows to show, mapped from their `items` index and in index order. Ad rows lose,
     * in place, every child that has neither image nor message. Ad rows left empty, and non-ad
     * rows with no children, are left out. `logFiltering` only enables the debug log.
     */
    protected LinkedHashMap<Integer, WaterFallPageView.WaterFallItem> filterAds(
            List<WaterFallPageView.WaterFallItem> items, boolean logFiltering) {
        StringBuilder advLog = null;
        if (HomeDebug.isLogEnabled() && logFiltering) {
            // 记录广告过滤过程
            advLog = new StringBuilder("出现广告过滤操作\n");
            advLog.append("瀑布流:").append(contentTitle).append(" ").append(contentId).append(
                    "\n");
            advLog.append("Notify接收到的广告:");
            synchronized (noticesById) {
                for (AdNotice nextNotice : noticesById.values()) {
                    advLog.append(nextNotice).append("\n");
                }
            }

            advLog.append("\n广告过滤过程 :\n");
        }
        // 过滤出可展示的行 key为原下标
        LinkedHashMap<Integer, WaterFallPageView.WaterFallItem> newVisibleItems =
                new LinkedHashMap<>();
        boolean needReport = false;
        // Keys are items indexes in ascending order, which createCallback turns into view
        // positions.
        for (int itemIdx = 0; itemIdx < items.size(); itemIdx++) {
            WaterFallPageView.WaterFallItem item = items.get(itemIdx);
            // 针对性处理广告
            if ((item.viewType == AdBannerRow.class)
                    || item.viewType == AdVideoRow.class) {
                if (HomeDebug.isLogEnabled() && logFiltering) {
                    advLog.append("广告:").append(item.id).append("开始过滤").append("\n");
                }
                for (int childIdx = 0; childIdx < item.items.size(); childIdx++) {
                    AdItem ad = item.items.get(childIdx);
                    // Example: an ad row with children a (image), b (neither) and c (message)
                    // keeps a and c; after b is removed at index 1, c moves to index 1 and is
                    // checked next.
                    if (ad.image == null && ad.message == null) {
                        // `childIdx--` makes up for the removal.
                        item.items.remove(childIdx--);
                        if (HomeDebug.isLogEnabled() && logFiltering) {
                            advLog.append("广告:")
                                    .append(item.id)
                                    .append("子项:")
                                    .append(ad.id)
                                    .append("无效\n");
                        }
                    } else {
                        if (HomeDebug.isLogEnabled() && logFiltering) {
                            advLog.append("广告:")
                                    .append(item.id)
                                    .append("子项:")
                                    .append(ad.id)
                                    .append("有效\n");
                        }
                    }
                }
                // 不可以展示
                if (item.items.isEmpty()) {
                    if (HomeDebug.isLogEnabled() && logFiltering) {
                        advLog.append("广告:")
                                .append(item.id)
                                .append("内部不存在有效项 被整体移除:")
                                .append("\n");
                    }
                    needReport = true;
                    continue;
                } else {
                    if (HomeDebug.isLogEnabled() && logFiltering) {
                        advLog.append("广告:")
                                .append(item.id)
                                .append("内部存在有效项 可以展示")
                                .append("\n");
                    }
                    // needReport is set for every ad row, kept or dropped, so the log shows
                    // whenever an ad row was examined.
                    needReport = true;
                }
            } else {
                // Non-ad rows are kept whole unless they have no children.
                if (item.items.isEmpty()) {
                    if (HomeDebug.isLogEnabled() && logFiltering) {
                        advLog.append("栏目:")
                                .append(item.id)
                                .append("内部不存在子项 被整体移除:")
                                .append("\n");
                    }
                    // 移除到此结束
                    continue;
                }
            }
            // 可以展示的选项
            newVisibleItems.put(itemIdx, item);
        }
        if (HomeDebug.isLogEnabled() && logFiltering && needReport) {
            getView().showDebugInfo(advLog.toString());
        }
        return newVisibleItems;
    }

    /**
     * 根据ContentItem创建AdItem
     */
    interface ItemFactory {
        AdItem createItem(ContentItem contentItem);
    }
}
