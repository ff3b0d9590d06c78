package com.cv.media.c.ui.column.leanback;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;

/** The adapter of a column of items: leanback's bridge from the items to their presenters, with the item click. */
public class ColumnAdapter extends ItemBridgeAdapter {
    private ItemClickListener itemClickListener;
    boolean keepViews;

    public ColumnAdapter() {
        setAdapterListener(new AdapterListener() {
            @Override
            public void onBind(ViewHolder holder) {
                holder.setIsRecyclable(!keepViews);
                holder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(holder.getViewHolder(), holder.getItem(), holder.getAdapterPosition());
                    }
                });
            }
        });
    }

    public void setRowsAdapter(ObjectAdapter adapter) {
        setAdapter(adapter);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
