/*
 * Picks the presenter for row items through one shared selector, and every item gets the same card
 * presenter. That presenter makes a ColumnViewHolder, binds the item to it and clears the item
 * reference on unbind.
 */
package app.media.column.ui.module.list.presenter;

import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import app.home.waterfall.ui.row.item.model.AdItem;
import app.media.column.ui.module.list.holder.ColumnViewHolder;

/** The presenters of the row items: every item is shown on a card (ColumnViewHolder). */
public class Presenters extends PresenterSelector {
    private static final Presenters INSTANCE = new Presenters();
    /**
     * This presenter is created once with the singleton, so all rows share it. onBindViewHolder
     * casts every item to AdItem, so only AdItems may reach it.
     */
    private final Presenter card = new Presenter() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder(new ColumnViewHolder(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, Object item) {
            ((ColumnViewHolder) holder.view).bind((AdItem) item);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder holder) {
            ((ColumnViewHolder) holder.view).adItem = null;
        }
    };

    public static Presenters get() {
        return INSTANCE;
    }

    public Presenter presenterFor(Object item) {
        return getPresenter(item);
    }

    @Override
    public Presenter getPresenter(Object item) {
        return card;
    }
}
