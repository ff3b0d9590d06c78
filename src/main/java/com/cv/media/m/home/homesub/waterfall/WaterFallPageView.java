package com.cv.media.m.home.homesub.waterfall;

import android.os.Bundle;

import com.cv.media.c.server.model.TrailerInfo;
import com.cv.media.m.home.homesub.HomeSubPageView;

import java.util.ArrayList;
import java.util.List;

import app.home.waterfall.ui.row.item.model.AdItem;

/** The waterfall page: rows of cards, more rows loaded near the bottom. */
public interface WaterFallPageView extends HomeSubPageView {
    void setItems(List<WaterFallItem> items);

    void showHasMore();

    void showNoMore();

    void showLoadingMore();

    void hideLoadingMore();

    void showMessage(String message);

    void showDebugInfo(String info);

    /** Opens a block row's own page (by its id). */
    void openBlock(Bundle bundle);

    /** One row as shown: its cards (viewType is their class), title, "more" and, for list rows, icon and hint. */
    class WaterFallItem {
        public final Class<?> viewType;
        public long id;
        public String title;
        public boolean hasMore;
        public final List<AdItem> items = new ArrayList<>();
        public int iconRes;
        public String hint;
        public boolean hasContent;

        public WaterFallItem(Class<?> viewType) {
            this.viewType = viewType;
        }
    }

    /** A trailer banner row and the trailer it previews. */
    class TrailerItem extends WaterFallItem {
        public String trailerCover;
        public String trailerUrl;
        public TrailerInfo trailerInfo;
        public int trailerIndex;

        public TrailerItem(Class<?> viewType) {
            super(viewType);
        }

        /** A new row object with the same content, so the list sees a changed row. */
        public static TrailerItem copyOf(TrailerItem old) {
            TrailerItem copy = new TrailerItem(old.viewType);
            copy.id = old.id;
            copy.title = old.title;
            copy.hasMore = old.hasMore;
            copy.items.addAll(old.items);
            copy.trailerCover = old.trailerCover;
            copy.trailerUrl = old.trailerUrl;
            copy.trailerInfo = old.trailerInfo;
            copy.trailerIndex = old.trailerIndex;
            return copy;
        }
    }
}
