package com.cv.media.profile.data;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cv.media.c.interfaces.service.profile.IProfileService;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.c.server.model.ContentKind;
import com.cv.media.core.dao.entity.FavoriteItem;
import com.cv.media.core.dao.entity.HistoryItem;
import com.cv.media.core.dao.entity.WatchlistItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

/**
 * The profile's lists over the profile store: favourites (LocalFavorites), continue watching and
 * watch again (LocalPlayback), the watchlist from its cache. The offline list needs the vendor's
 * profile server. The home page's profile row is the continue-watching list.
 */
@Route(path = "/profile/service")
public class ProfileService implements IProfileService {
    static final long FAVORITES = 9999991L, HISTORY = 9999990L, WATCHLIST = 9999992L, OFFLINE = 9999993L, WATCHED = 9999994L;

    @Override
    public long getCurrentProfileId() {
        return HISTORY;
    }

    @Override
    public Observable<ContentRow> getProfileList(long listId, boolean connected) {
        ProfileRepository repo = ProfileRepository.getInstance();
        Observable<? extends List<?>> items;
        if (listId == FAVORITES) items = repo.loadFavorites(false);
        else if (listId == HISTORY || listId == WATCHED) items = repo.listLocalPlayback(listId == HISTORY, listId == HISTORY ? 0 : 1);
        else if (listId == WATCHLIST) items = repo.loadWatchlist(true);
        else return Observable.error(new IllegalStateException("the offline list needs the vendor profile server, which is not available"));
        return items.map(list -> {
            ContentRow row = row(listId, list);
            // The store holds the whole list: an empty one is really empty (a refresh clears the row).
            row.itemsState.itemsEmptyIsReal = true;
            return row;
        });
    }

    @Override
    public Observable<VodItemList> loadHistory() {
        return getProfileList(HISTORY, true).map(row -> {
            // As the catalogue's rows come (fetchPlaylistItems): without items, which the contents load brings once.
            row.setItems(new ArrayList<>());
            return new VodItemList(HISTORY, new ArrayList<>(Arrays.asList(row)));
        });
    }

    @Override
    public Observable<VodItemList> getProfileLists() {
        List<ContentRow> rows = new ArrayList<>();
        for (long id : new long[]{FAVORITES, HISTORY, WATCHED, WATCHLIST, OFFLINE}) rows.add(row(id, new ArrayList<>()));
        return Observable.just(new VodItemList(0, rows));
    }

    static ContentRow row(long id, List<?> records) {
        List<ContentItem> items = new ArrayList<>();
        for (Object r : records) {
            ContentItem item = new ContentItem();
            if (r instanceof HistoryItem) {
                HistoryItem h = (HistoryItem) r;
                item(item, h.getMetaId(), h.getTitle(), h.getPoster(), h.getVideoType());
                item.progress = h.getDuration() > 0 ? h.getCollectionTime() * 100 / h.getDuration() : 0;
            } else if (r instanceof FavoriteItem) {
                FavoriteItem f = (FavoriteItem) r;
                item(item, f.getMetaId(), f.getTitle(), f.getPoster(), f.getVideoType());
            } else {
                WatchlistItem w = (WatchlistItem) r;
                item(item, w.getMetaId(), w.getTitle(), w.getPoster(), w.getVideoType());
            }
            items.add(item);
        }
        ContentRow row = new ContentRow(id, id == HISTORY ? RowLayout.Progress : RowLayout.Vertical_Video, title(id));
        row.setItems(items);
        row.total = items.size();
        // The store changes while other screens are open: the pages refresh such rows when they come back.
        row.isBlock = true;
        return row;
    }

    /** The list's name, as the rows' removal messages name them. */
    static String title(long id) {
        return id == FAVORITES ? "Favoritos" : id == HISTORY ? "Continuar Assistindo" : id == WATCHED ? "Ver novamente"
                : id == WATCHLIST ? "Assistir mais tarde" : "Assistir offline";
    }

    static void item(ContentItem item, long id, String title, String poster, String type) {
        item.setId(id);
        item.setName(title);
        item.setPoster(poster);
        item.setImage(poster);
        item.setType("SERIES".equalsIgnoreCase(type) ? ContentKind.SERIES : ContentKind.MOVIE);
    }

    @Override public long getFavoritesListId() { return FAVORITES; }
    @Override public long getHistoryListId() { return HISTORY; }
    @Override public long getWatchlistId() { return WATCHLIST; }
    @Override public long getOfflineListId() { return OFFLINE; }
    @Override public long getWatchedListId() { return WATCHED; }

    @Override
    public void init(Context context) {
    }
}
