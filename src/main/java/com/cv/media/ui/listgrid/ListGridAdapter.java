package com.cv.media.ui.listgrid;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.media.lib.common_utils.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter a RightVerticalGridView takes. Each bound child holds its adapter position under
 * POSITION_TAG, and every batch of cells is reported to the data callback the grid sets.
 */
public abstract class ListGridAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** The tag key RightVerticalGridView reads a child's adapter position under. */
    public static final int POSITION_TAG = 570425344;

    protected final List<T> cells = new ArrayList<>();
    private Callback<Object> dataCallback;

    public void setDataCallback(Callback<Object> dataCallback) {
        this.dataCallback = dataCallback;
    }

    /** Replaces the cells (refresh) or appends them. */
    public void setCells(List<T> batch, boolean refresh) {
        if (refresh) {
            cells.clear();
            cells.addAll(batch);
            notifyDataSetChanged();
        } else {
            cells.addAll(batch);
            notifyItemRangeInserted(cells.size() - batch.size(), batch.size());
        }
        if (dataCallback != null) {
            dataCallback.call(batch);
        }
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.itemView.setTag(POSITION_TAG, position);
        onBindCell(holder, cells.get(position));
    }

    protected abstract void onBindCell(VH holder, T cell);
}
