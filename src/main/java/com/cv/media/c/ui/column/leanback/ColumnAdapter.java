package com.cv.media.c.ui.column.leanback;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;

/** The adapter of a column of items: the rows adapter's items, each click handed to the listener. */
public class ColumnAdapter extends ItemBridgeAdapter {
    private ItemClickListener itemClickListener;

    public void setRowsAdapter(ObjectAdapter adapter) {
        setAdapter(adapter);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onBind(final ViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(holder.getViewHolder(), holder.getItem(), holder.getBindingAdapterPosition());
            }
        });
    }
}
