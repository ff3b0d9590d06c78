/*
 * Wraps an ObjectAdapter for leanback's ItemBridgeAdapter and installs one AdapterListener in the
 * constructor, so every bound view gets click, long-click and focus handlers. The handlers read
 * the listener fields when the event fires, so listeners set after binding still take effect,
 * while keepViews, set by ColumnHelper.configure, is read only at bind time.
 */
package com.cv.media.c.ui.column.leanback;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import com.cv.media.lib.common_utils.callback.Callback;

/**
 * The adapter of a row's cards: leanback's bridge from the items to their presenters, with the
 * item click, the long click (the item's index) and the attach/focus events of the item views.
 */
public class ColumnAdapter extends ItemBridgeAdapter {
    private ObjectAdapter items;
    private ItemClickListener itemClickListener;
    private ViewHolderEvents events;
    public Callback longClickCallback;
    boolean keepViews;

    public ColumnAdapter(ObjectAdapter items) {
        this();
        // Chains to the no-argument constructor first, so the AdapterListener exists before the
        // items are attached.
        setRowsAdapter(items);
    }

    public ColumnAdapter() {
        setAdapterListener(new AdapterListener() {
            @Override
            public void onBind(ViewHolder holder) {
                holder.setIsRecyclable(!keepViews);
                holder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        // The position is read at click time; a holder whose item was removed
                        // reports -1 (RecyclerView.NO_POSITION).
                        itemClickListener.onItemClicked(holder.getViewHolder(), holder.getItem(), holder.getAdapterPosition());
                    }
                });
                holder.itemView.setOnLongClickListener(v -> {
                    // Returning false leaves the long press unconsumed, so the view's default
                    // handling runs.
                    if (longClickCallback == null) return false;
                    longClickCallback.call(holder.getAdapterPosition());
                    return true;
                });
                holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (events != null) events.onViewFocusChanged(holder, hasFocus);
                });
            }

            @Override
            public void onAttachedToWindow(ViewHolder holder) {
                if (events != null) events.onViewAttached(holder);
            }

            @Override
            public void onDetachedFromWindow(ViewHolder holder) {
                if (events != null) events.onViewDetached(holder);
            }
        });
    }

    public void setRowsAdapter(ObjectAdapter adapter) {
        items = adapter;
        setAdapter(adapter);
    }

    /**
     * Needs items set first through setRowsAdapter or the one-argument constructor; before that,
     * items is null.
     */
    public void setPresenters(PresenterSelector presenters) {
        items.setPresenterSelector(presenters);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setViewHolderEvents(ViewHolderEvents events) {
        this.events = events;
    }
}
