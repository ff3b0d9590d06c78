/*
 * Runs the list grid page. The first time the page is shown, it loads the tab's playlists, shows
 * them as categories and fetches the chosen one's first items by batch request, then the filter
 * groups. A later change of category, scope or filters takes a new generation and reloads the
 * first page, and nearing the bottom appends the next page while one is left. Each answer checks
 * the generation it was asked under, so only the latest choice reaches the view.
 */
package com.cv.media.m.home.homesub.list.presenter;

import android.text.TextUtils;
import android.util.Pair;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.ContentScope;
import com.cv.media.c.interfaces.service.vod.FilterGroup;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.c.server.model.ContentKind;
import com.cv.media.c.server.model.ServerFilterItem;
import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.mvx.mvp.RequestCallback;
import com.cv.media.m.home.homesub.BaseHomeSubPresenter;
import com.cv.media.m.home.homesub.list.ListGridView;
import com.cv.media.m.home.homesub.list.source.PlaylistRepository;
import com.cv.media.m.home.homesub.list.source.PlaylistSource;
import com.cv.media.ui.listgrid.ListGridCell;
import com.cv.media.ui.listgrid.ListGridItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the list grid page: the tab's playlists become the left categories, the chosen
 * one's items fill the grid 15 at a time in the current scope (all or connected) with the filters
 * confirmed for it. Answers that belong to an earlier choice (generation) are dropped.
 */
public class ListGridPresenter extends BaseHomeSubPresenter<ListGridView, PlaylistSource> {
    /**
     * The tab's categories in left-column order; replaced whole on each playlist load, and
     * selected indexes into it.
     */
    private List<ContentRow> playlists = new ArrayList<>();
    /**
     * Every item shown for the current category so far, the first page plus appended pages; item
     * clicks index into it by grid position.
     */
    private final List<ContentItem> items = new ArrayList<>();
    /**
     * Groups from the last filter load, in the order sent to the view, so a pick at index i
     * belongs to groups.get(i).
     */
    private List<FilterGroup> groups = new ArrayList<>();
    /**
     * Null until filters are confirmed, and again after a category change; passed as is to
     * first-page requests.
     */
    private Map<FilterGroup, ServerFilterItem> filters;
    private ContentScope scope = ContentScope.All;
    private int selected;
    /**
     * Raised for each new first-page request; a callback whose captured value differs belongs to
     * an older choice and is ignored.
     */
    private int generation;
    /**
     * loading: the playlist request is out; loaded: it succeeded once; fetching: a page request of
     * the current generation is out.
     */
    private boolean loading, loaded, fetching;

    public ListGridPresenter(ListGridView view) {
        super(view);
    }

    @Override
    protected PlaylistSource createApi() {
        return new PlaylistRepository();
    }

    @Override
    protected void onShown() {
        // Loads only the first time, or after a failed load; a page already loaded or loading is
        // left alone.
        if (!loaded && !loading) loadPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getView().isVisibleToUser()) onShown();
    }

    @Override
    protected void reload() {
        // Retries even after an earlier success, but never starts a second playlist request while
        // one is out.
        if (!loading) loadPage();
    }

    @Override
    protected void onUpdateTimeCome() {
        refreshContent();
    }

    @Override
    protected void onAttractByContent() {
        // The page has no trailer to start.
    }

    /** The chosen category's first page again, keeping scope and filters. */
    @Override
    protected void refreshContent() {
        // Nothing to refresh before categories exist; current() would fail on an empty list.
        if (!loaded || playlists.isEmpty()) return;
        getView().clearList();
        loadFirstPage();
    }

    private ContentRow current() {
        return playlists.get(selected);
    }

    private void loadPage() {
        loading = true;
        getView().showLoading();
        getApi().loadPlaylistById(contentId, false, new RequestCallback<VodItemList>() {
            @Override
            public void onSuccess(VodItemList result) {
                loading = false;
                loaded = true;
                playlists = new ArrayList<>(result.getRows());
                getView().showContent();
                List<ListGridCell> cells = new ArrayList<>();
                for (ContentRow row : playlists) cells.add(new ListGridCell(row.title));
                // Titles go to the view even for an empty tab; with no categories the method stops
                // right after, with no selection or grid load.
                getView().updateItems(cells, true);
                if (playlists.isEmpty()) return;
                // Keeps the earlier choice across reloads when it still exists, else takes the
                // last: selected 5 with 3 playlists becomes 2.
                selected = Math.min(selected, playlists.size() - 1);
                getView().selectLeftCategory(selected);
                updateFilterState();
                // Only this first load uses the batch request, which also chains the filter load.
                loadFirstPages();
            }

            @Override
            public void onError(Throwable err) {
                loading = false;
                getView().showReload();
            }
        });
    }

    /** The first page of the chosen category through the batch request of its scope. */
    private void loadFirstPages() {
        // A new generation here turns any older first-page or next-page answer stale.
        int asked = ++generation;
        fetching = true;
        RequestCallback<List<ContentRow>> callback = new RequestCallback<List<ContentRow>>() {
            @Override
            public void onSuccess(List<ContentRow> rows) {
                if (asked != generation) return;
                fetching = false;
                // A single id is asked, so the first returned row is this category's; no rows
                // means an empty grid.
                showItems(rows.isEmpty() ? Collections.emptyList() : rows.get(0).items, true);
                loadFilters();
            }

            @Override
            public void onError(Throwable err) {
                failed(asked);
            }
        };
        List<Long> ids = Collections.singletonList(current().id);
        if (scope == ContentScope.All) getApi().loadAllPlaylists(ids, callback);
        else getApi().loadConnectedPlaylists(ids, callback);
    }

    private void loadFirstPage() {
        int asked = ++generation;
        fetching = true;
        RequestCallback<ContentRow> callback = new RequestCallback<ContentRow>() {
            @Override
            public void onSuccess(ContentRow row) {
                if (asked != generation) return;
                fetching = false;
                showItems(row.items, true);
            }

            @Override
            public void onError(Throwable err) {
                failed(asked);
            }
        };
        // Scope and the confirmed filters both shape the request; filters may be null.
        if (scope == ContentScope.All) getApi().loadAllContent(current().id, filters, callback);
        else getApi().loadConnectedContent(current().id, filters, callback);
    }

    private void loadNextPage() {
        // A page() of -1 means no further page; fetching stops a second request while one is out,
        // as when two bottom events arrive close together.
        if (!loaded || fetching || playlists.isEmpty() || page() == -1) return;
        // Reuses the current generation, so a category, scope or filter change made meanwhile
        // drops this page.
        int asked = generation;
        fetching = true;
        RequestCallback<List<ContentItem>> callback = new RequestCallback<List<ContentItem>>() {
            @Override
            public void onSuccess(List<ContentItem> page) {
                if (asked != generation) return;
                fetching = false;
                showItems(page, false);
            }

            @Override
            public void onError(Throwable err) {
                failed(asked);
            }
        };
        if (scope == ContentScope.All) getApi().loadAllItems(current().id, callback);
        else getApi().loadConnectedItems(current().id, callback);
    }

    private void failed(int asked) {
        // A stale failure must not clear fetching, which now belongs to the newer request still
        // out.
        if (asked == generation) fetching = false;
    }

    private int page() {
        return scope == ContentScope.All ? getApi().getAllPage(current().id) : getApi().getConnectedPage(current().id);
    }

    /** Shows the items so far (first: a new first page); an empty connected list gets its own tip. */
    private void showItems(List<ContentItem> page, boolean first) {
        // A first page replaces the items; a later page is appended, and a null page adds nothing
        // but still redraws.
        if (first) items.clear();
        if (page != null) items.addAll(page);
        List<ListGridItem> cards = new ArrayList<>();
        for (ContentItem item : items) cards.add(new ListGridItem(item.name, item.poster));
        boolean hasMore = page() != -1;
        // Landscape_VideoSet categories use landscape cards; every other layout uses portrait.
        if (current().layout == RowLayout.Landscape_VideoSet) getView().showLandscapeItems(cards, selected, hasMore);
        else getView().showPortraitItems(cards, selected, hasMore);
        // Only the connected scope adds the no-connect tip to an empty grid.
        if (items.isEmpty() && scope == ContentScope.Connected) getView().showNoConnectTip();
    }

    private void loadFilters() {
        getApi().loadFilters(new RequestCallback<List<FilterGroup>>() {
            @Override
            public void onSuccess(List<FilterGroup> result) {
                groups = result == null ? new ArrayList<>() : result;
                if (groups.isEmpty()) {
                    getView().hideFilterUI();
                    return;
                }
                List<Pair<String, List<String>>> named = new ArrayList<>();
                for (FilterGroup group : groups) {
                    List<String> values = new ArrayList<>();
                    for (ServerFilterItem value : group.getFilterDatas()) values.add(value.getName());
                    named.add(new Pair<>(group.getFilterTypeName(), values));
                }
                // The TV show flag comes from the first loaded item's kind, so it is false when
                // the grid is empty.
                getView().setFilterGroups(named, !items.isEmpty() && items.get(0).getKind() == ContentKind.SERIES);
                getView().showFilterUI();
                updateFilterState();
            }

            @Override
            public void onError(Throwable err) {
                getView().hideFilterUI();
            }
        });
    }

    /** The filter button works for a category that can be filtered. */
    private void updateFilterState() {
        if (current().canFilter) getView().enableFilter();
        else getView().disableFilter();
    }

    private void selectCategory(int position) {
        // Clicking the chosen category again, or a position outside the list, does nothing.
        if (position == selected || position < 0 || position >= playlists.size()) return;
        selected = position;
        // Filters belong to one category: the new one starts unfiltered with its conditions
        // cleared below, while the scope stays.
        filters = null;
        getView().resetList();
        getView().clearTip();
        getView().selectLeftCategory(position);
        getView().setFilterConditions(new ArrayList<>());
        updateFilterState();
        loadFirstPage();
    }

    private void selectScope(ContentScope next) {
        // Before the first load there is no category to reload, so the scope is not changed at
        // all.
        if (next == scope || !loaded || playlists.isEmpty()) return;
        scope = next;
        getView().clearList();
        getView().clearTip();
        loadFirstPage();
    }

    /** picks: the picked value's index in each group; a value without search value adds no condition. */
    private void confirmFilter(List<Integer> picks) {
        Map<FilterGroup, ServerFilterItem> chosen = new HashMap<>();
        List<String> conditions = new ArrayList<>();
        // Bounded by both lists: picks [2, 0] against three groups sets only the first two groups.
        for (int i = 0; i < picks.size() && i < groups.size(); i++) {
            ServerFilterItem value = groups.get(i).getFilterDatas().get(picks.get(i));
            chosen.put(groups.get(i), value);
            // A value with an empty search value is still put in the map but adds no condition
            // text.
            if (!TextUtils.isEmpty(value.getValue())) conditions.add(value.getName());
        }
        filters = chosen;
        getView().onFilterHidden();
        getView().setFilterConditions(conditions);
        // The filters are kept even when no category is loaded yet; only the grid reload is
        // skipped.
        if (!loaded || playlists.isEmpty()) return;
        getView().clearList();
        getView().clearTip();
        loadFirstPage();
    }

    @Override
    protected Callback createCallback(String method) {
        // The payload o depends on the event: an Integer grid or category position, the picked
        // indexes for a confirm, unused otherwise.
        switch (method) {
            case "notifyCloseToItemBottom":
            case "notifyToItemBottom":
                return o -> loadNextPage();
            case "notifyConfirmFilter":
                return o -> confirmFilter((List<Integer>) o);
            case "notifyCancelFilter":
                return o -> getView().onFilterHidden();
            case "notifyClickFilterBtn":
                return o -> getView().onFilterShown();
            case "notifyClickItem":
                return o -> openContent(current(), items.get((Integer) o));
            case "notifyClickShowAll":
                return o -> selectScope(ContentScope.All);
            case "notifyClickShowConnect":
                return o -> selectScope(ContentScope.Connected);
            case "notifyClickCategory":
                return o -> selectCategory((Integer) o);
            default:
                return super.createCallback(method);
        }
    }
}
