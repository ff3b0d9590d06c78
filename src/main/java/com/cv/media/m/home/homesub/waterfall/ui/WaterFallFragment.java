/*
 * Shows the waterfall rows in a vertical grid through an inline adapter, one vertical box per row,
 * plus a loading footer while more is fetched. Binding a row wires its clicks, long presses and
 * trailer focus to the presenter as named events, and also reports the row as seen and, near the
 * end, that the bottom is close. setItems, showNoMore and showMessage reach the view through ui();
 * showLoadingMore and hideLoadingMore touch the adapter directly.
 */
package com.cv.media.m.home.homesub.waterfall.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.media.c.ui.column.leanback.PlayRowListener;
import com.cv.media.lib.mvx.mvp.MVPBasePresenter;
import com.cv.media.m.home.HomeLayoutRes;
import com.cv.media.m.home.HomeStrings;
import com.cv.media.m.home.homesub.BaseHomeSubPageFragment;
import com.cv.media.m.home.homesub.contract.WaterFallContract;
import com.cv.media.m.home.homesub.favorites.FavoritesPresenter;
import com.cv.media.m.home.homesub.waterfall.WaterFallPageView;
import com.cv.media.m.home.homesub.waterfall.presenter.WaterFallPresenter;
import com.cv.media.ui.column.ui.PlayRowView;
import com.cv.media.ui.column.ui.RowView;
import com.valor.mfc.droid.tvapp.generic.listas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The waterfall page: one RowView per row (PlayRowView for trailer rows) under its title (with a
 * list row's icon, its hint below), which
 * opens the row's "more" when it has more. Card clicks, a long press (then a click within 1.5 s
 * removes), the trailer settled on, rows seen and the bottom coming near go to the presenter.
 */
public class WaterFallFragment extends BaseHomeSubPageFragment implements WaterFallPageView {
    /**
     * One main-thread handler for all instances, used to defer presenter calls and to move view
     * updates off worker threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The view's own copy of the rows; the adapter reads only this list.
     */
    final List<WaterFallItem> rows = new ArrayList<>();
    boolean loadingMore;
    final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            // Type 2 is the footer at position rows.size(), which exists only while loadingMore;
            // type 1 is a trailer row, 0 any other row.
            return position == rows.size() ? 2 : rows.get(position) instanceof TrailerItem ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            TextView title = new TextView(parent.getContext());
            if (type == 2) {
                title.setText(HomeStrings.home_loading);
                return new RecyclerView.ViewHolder(title) { };
            }
            // The child order is fixed, title 0, row view 1, hint 2, and onBindViewHolder reads
            // the children by these indexes.
            LinearLayout box = new LinearLayout(parent.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            box.addView(title);
            box.addView(type == 1 ? new PlayRowView(parent.getContext()) : new RowView(parent.getContext(), null, 0));
            box.addView(new TextView(parent.getContext()));
            return new RecyclerView.ViewHolder(box) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == rows.size()) return;
            WaterFallItem item = rows.get(position);
            ViewGroup box = (ViewGroup) holder.itemView;
            TextView title = (TextView) box.getChildAt(0);
            title.setText(item.title);
            // List rows (my list) carry an icon and, when empty, a hint.
            title.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            TextView hint = (TextView) box.getChildAt(2);
            hint.setText(item.hint);
            // A null hint takes the line out of the layout rather than leaving blank space.
            hint.setVisibility(item.hint == null ? View.GONE : View.VISIBLE);
            // Only rows with more get a focusable, clickable title; otherwise the listener is
            // cleared, since holders are reused.
            title.setFocusable(item.hasMore);
            title.setOnClickListener(item.hasMore ? v -> callPresenter("notifyClickMore", holder.getAdapterPosition()) : null);
            RowView row = (RowView) box.getChildAt(1);
            // The position is read at click time, not bind time, so it stays correct after rows
            // shift.
            row.setOnClickCallback(col -> callPresenter("notifyClickItem", holder.getAdapterPosition(), col));
            row.setOnLongClickCallback(col -> {
                // Records the press time and flag in FavoritesPresenter's static fields, which
                // every page shares.
                FavoritesPresenter.longPressTime = SystemClock.elapsedRealtime();
                FavoritesPresenter.longPressed = true;
            });
            if (row instanceof PlayRowView) {
                ((PlayRowView) row).setListener(new PlayRowListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        // Posted, so the presenter hears of the trailer index after the row's own
                        // selection handling returns.
                        MAIN.post(() -> callPresenter("notifyClickPlayTrailer", holder.getAdapterPosition(), index));
                    }

                    @Override
                    public void onLostFocus() {
                        // -1 tells the presenter that no trailer in this row is focused.
                        callPresenter("notifyClickPlayTrailer", holder.getAdapterPosition(), -1);
                    }
                });
            }
            row.setItems(item.items);
            // Sent on every bind, so a row scrolled back into view reports again.
            callPresenter("notifyUserSawColumnEntirely", position);
            // The last three rows ask for more: with 10 rows, positions 7 to 9 post the event, and
            // posting keeps the presenter's adapter changes out of the bind pass.
            if (position >= rows.size() - 3) MAIN.post(() -> callPresenter("notifyCloseToItemBottom"));
        }

        @Override
        public int getItemCount() {
            // One extra position for the footer while more is loading.
            return rows.size() + (loadingMore ? 1 : 0);
        }
    };

    @Override
    public int getLayoutRes() {
        return HomeLayoutRes.home_v_home_sub_waterfall;
    }

    @Override
    protected MVPBasePresenter createPresenter() {
        // A subclass that implements WaterFallContract gets the favorites presenter; the plain
        // page gets WaterFallPresenter.
        return this instanceof WaterFallContract ? new FavoritesPresenter((WaterFallContract) this) : new WaterFallPresenter(this);
    }

    @Override
    public void configUI(View view) {
        VerticalGridView list = view.findViewById(R.id.home_waterfall_rows);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // Each time scrolling stops, the presenter hears of one more browse.
                if (state == RecyclerView.SCROLL_STATE_IDLE) callPresenter("notifyUserBrowseContentsOneTime", 0);
            }
        });
        super.configUI(view);
    }

    @Override
    protected boolean isContentExist() {
        return !rows.isEmpty();
    }

    /** The presenter's workers call the view too: everything shown runs on the main thread. */
    private static void ui(Runnable r) {
        // Runs inline on the main thread, keeping order with the caller; from any other thread it
        // is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else MAIN.post(r);
    }

    @Override
    public void setItems(List<WaterFallItem> items) {
        ui(() -> {
            rows.clear();
            rows.addAll(items);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void showHasMore() {
        // More rows come when the bottom is near (notifyCloseToItemBottom).
    }

    @Override
    public void showNoMore() {
        ui(this::hideLoadingMore);
    }

    @Override
    public void showLoadingMore() {
        // Does not switch threads as setItems does, so callers must be on the main thread.
        loadingMore = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoadingMore() {
        loadingMore = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String message) {
        ui(() -> {
            // The context is gone once the fragment is detached, and the message is then dropped.
            if (getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void showDebugInfo(String info) {
        Log.d("HomeDebug", info);
    }

    @Override
    public void openBlock(Bundle bundle) {
        openVodRoot(bundle);
    }
}
