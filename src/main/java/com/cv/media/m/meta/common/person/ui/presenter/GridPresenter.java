/*
 * Draws a ListRow as a vertical layout with an optional header view above a FocusHorizonGridView
 * of fixed height. The header presenter has to be set before onCreateViewHolder runs, because a
 * holder made without one has no header, and binding then skips it. Each bind wraps the row's
 * adapter in a new ItemBridgeAdapter, and unbind sets the grid's adapter to null.
 */
package com.cv.media.m.meta.common.person.ui.presenter;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.cv.media.c.ui.view.FocusHorizonGridView;
import com.cv.media.lib.common_utils.display.DisplayUtil;

/** A titled row: the header over a horizontal grid of the row's items, which reports focus near its end. */
public class GridPresenter extends Presenter {
    private final FocusHorizonGridView.OnFocusListener focusListener;
    /**
     * This may be null. The same presenter creates the header holder in onCreateViewHolder and
     * binds it in onBindViewHolder.
     */
    private Presenter headerPresenter;

    public GridPresenter(FocusHorizonGridView.OnFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setHeaderPresenter(Presenter headerPresenter) {
        this.headerPresenter = headerPresenter;
    }

    /**
     * Keeps the header holder (null if no header presenter was set when the holder was made) and
     * the grid, so bind and unbind can reach them without looking them up.
     */
    static class RowHolder extends ViewHolder {
        final Presenter.ViewHolder header;
        final FocusHorizonGridView grid;

        RowHolder(LinearLayout view, Presenter.ViewHolder header, FocusHorizonGridView grid) {
            super(view);
            this.header = header;
            this.grid = grid;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        Presenter.ViewHolder header = headerPresenter == null ? null : headerPresenter.onCreateViewHolder(row);
        if (header != null) row.addView(header.view);
        FocusHorizonGridView grid = new FocusHorizonGridView(parent.getContext());
        grid.setHorizontalSpacing(DisplayUtil.dpToPx(parent.getContext(), 12));
        grid.setOnFocusListener(focusListener);
        // The grid fills the row's width and is 220dp tall. The 12dp spacing set above goes
        // between its items.
        row.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(parent.getContext(), 220)));
        return new RowHolder(row, header, grid);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        RowHolder holder = (RowHolder) viewHolder;
        ListRow row = (ListRow) item;
        if (holder.header != null) headerPresenter.onBindViewHolder(holder.header, row.getHeaderItem());
        // A new bridge adapter on each bind joins the row's item adapter, and the presenters it
        // carries, to the grid.
        holder.grid.setAdapter(new ItemBridgeAdapter(row.getAdapter()));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((RowHolder) viewHolder).grid.setAdapter(null);
    }
}
