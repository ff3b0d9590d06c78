/*
 * Keeps the entries of a source list that the subclass's shouldDisplay accepts and shows them as
 * rows built by onCreateItem. setData refills that list and redraws every row. Both
 * onBindViewHolder forms route to onBindItem, whose base version sets a click that hands the
 * entry, cast to D, and its current position to navigator.
 */
package com.cv.media.m.meta.vod.recycle;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T (the entries shouldDisplay accepts); choosing an entry hands it to the navigator as
 * its target D.
 */
public abstract class BaseRecycleAdapter<T, D, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Navigator<D> navigator;
    private final List<T> items = new ArrayList<>();

    public void setData(List<T> list) {
        items.clear();
        for (int i = 0; i < list.size(); i++) {
            // shouldDisplay gets the index in the source list, not in the kept list, so the two
            // positions can differ once entries are dropped.
            if (shouldDisplay(list.get(i), list, i)) items.add(list.get(i));
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    protected abstract boolean shouldDisplay(T item, List<T> list, int position);

    protected abstract VH onCreateItem(ViewGroup parent);

    /** A click on the row hands the entry to the navigator. */
    @SuppressWarnings("unchecked")
    protected void onBindItem(final T item, final VH holder, int position, List<Object> payloads) {
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, since rows can move after binding; with
            // no navigator set the click does nothing.
            if (navigator != null) navigator.navigate((D) item, holder.getBindingAdapterPosition());
        });
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItem(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        onBindItem(items.get(position), holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindItem(items.get(position), holder, position, new ArrayList<>());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
