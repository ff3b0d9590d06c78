package com.cv.media.ui.listgrid;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cv.media.c.server.model.ServerFilterItem;
import com.cv.media.c.ui.R;
import com.cv.media.c.ui.button.UIButton;
import com.cv.media.lib.common_utils.display.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Categories on the left; on the right a bar (all / connected scope, filter button and the chosen
 * conditions) over a RightVerticalGridBox of cards, a tip over the grid and the filter panel. The
 * grid's reports reach the listener only while the widget is active.
 */
public class ListGrid extends LinearLayout {
    private final List<ListGridCell> cells = new ArrayList<>();
    private final VerticalGridView left;
    private final RightVerticalGridBox box;
    private final TextView tip;
    private final TextView conditions;
    private final UIButton filterBtn;
    private final LinearLayout filterPanel;
    private final List<LinearLayout> groupRows = new ArrayList<>();
    private final List<Integer> picked = new ArrayList<>();
    private List<Integer> confirmed = new ArrayList<>();
    private ListGridListener listener;
    private ListGridOrientation orientation = ListGridOrientation.PORTRAIT;
    private int selectedCategory = -1;
    private boolean active;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> leftAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView v = text(parent.getContext(), "");
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(v) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(cells.get(position).title);
            holder.itemView.setActivated(position == selectedCategory);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onClickCategory(holder.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }
    };

    private final ListGridAdapter<ListGridItem, RecyclerView.ViewHolder> rightAdapter = new ListGridAdapter<ListGridItem, RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            boolean portrait = viewType == ListGridOrientation.PORTRAIT.ordinal();
            FrameLayout card = new FrameLayout(parent.getContext());
            card.setFocusable(true);
            card.setLayoutParams(new ViewGroup.LayoutParams(dp(portrait ? 150 : 240), dp(portrait ? 225 : 135)));
            card.addView(new ImageView(parent.getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            card.addView(text(parent.getContext(), ""), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return new RecyclerView.ViewHolder(card) { };
        }

        @Override
        public int getItemViewType(int position) {
            return orientation.ordinal();
        }

        @Override
        protected void onBindCell(RecyclerView.ViewHolder holder, ListGridItem cell) {
            ViewGroup card = (ViewGroup) holder.itemView;
            ((TextView) card.getChildAt(1)).setText(cell.title);
            if (cell.image != null) Glide.with(card).load(cell.image).into((ImageView) card.getChildAt(0));
            card.setOnClickListener(v -> {
                if (listener != null) listener.onClickItem(holder.getAdapterPosition());
            });
        }
    };

    public ListGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        left = new VerticalGridView(context);
        left.setAdapter(leftAdapter);
        addView(left, new LayoutParams(dp(240), ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout right = new FrameLayout(context);
        addView(right, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        right.addView(column);
        LinearLayout bar = new LinearLayout(context);
        column.addView(bar);
        bar.addView(button(context, R.string.c_ui_show_all, v -> {
            if (listener != null) listener.onClickShowAll();
        }));
        bar.addView(button(context, R.string.c_ui_show_connected, v -> {
            if (listener != null) listener.onClickShowConnect();
        }));
        filterBtn = button(context, R.string.c_ui_filter, v -> {
            if (listener == null) return;
            listener.onClickFilter();
            listener.onClickFilterBtn();
        });
        bar.addView(filterBtn);
        conditions = text(context, "");
        bar.addView(conditions);

        box = new RightVerticalGridBox(context, null);
        box.getRv().setAdapter(rightAdapter);
        box.getRv().addListener(new RightVerticalGridView.Listener() {
            @Override
            public void onNearEnd() {
                if (active && listener != null) listener.onCloseToItemBottom();
            }

            @Override
            public void onKeyBatch() {
                if (active && listener != null) listener.onUserQuickToBrowseUp();
            }

            @Override
            public boolean onLongKey(int keyCode, long pressDuration) {
                // Holding up goes back to the first row at once.
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP || !active || listener == null) return false;
                listener.onUserQuickToBrowseUp();
                box.getRv().setSelectedPosition(0);
                return true;
            }

            @Override
            public void onBottomReached() {
                if (active && listener != null) listener.onToItemBottom();
            }
        });
        column.addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        tip = text(context, "");
        tip.setVisibility(GONE);
        right.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        filterPanel = new LinearLayout(context);
        filterPanel.setOrientation(VERTICAL);
        filterPanel.setVisibility(GONE);
        right.addView(filterPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setFilterUIVisible(false);
    }

    private int dp(int dp) {
        return DisplayUtil.dpToPx(getContext(), dp);
    }

    private static TextView text(Context context, String text) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setFocusable(true);
        v.setPadding(16, 8, 16, 8);
        return v;
    }

    private static UIButton button(Context context, int text, OnClickListener click) {
        UIButton b = new UIButton(context);
        b.setTextWithIcons(context.getString(text), null, null, null);
        b.setOnClickListener(click);
        return b;
    }

    public void setListener(ListGridListener listener) {
        this.listener = listener;
    }

    /** While inactive (the page is stopped) the grid's reports are dropped. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public RightVerticalGridView getRightView() {
        return box.getRv();
    }

    public TextView getRightTip() {
        return tip;
    }

    /** Replaces (refresh) or extends the categories. */
    public void setCells(List<ListGridCell> batch, boolean refresh) {
        if (refresh) cells.clear();
        cells.addAll(batch);
        leftAdapter.notifyDataSetChanged();
    }

    /** The category whose items the grid shows. */
    public void setSelectedCategory(int selectedCategory) {
        this.selectedCategory = selectedCategory;
        leftAdapter.notifyDataSetChanged();
    }

    public void setLeftSelected(int position) {
        left.setSelectedPosition(position);
    }

    /**
     * The chosen category's items so far: a longer list in the same orientation adds its new
     * items below the shown ones, anything else replaces them. hasMore shows the bottom progress.
     */
    public void setItems(List<ListGridItem> items, ListGridOrientation orientation, boolean hasMore) {
        int shown = rightAdapter.getItemCount();
        if (orientation == this.orientation && shown > 0 && items.size() > shown) {
            rightAdapter.setCells(new ArrayList<>(items.subList(shown, items.size())), false);
        } else {
            this.orientation = orientation;
            box.getRv().setNumColumns(orientation == ListGridOrientation.PORTRAIT ? 6 : 4);
            rightAdapter.setCells(items, true);
        }
        box.setAllowShowBackToTopUI(!hasMore);
        box.setProgressVisible(hasMore);
    }

    /** Empties the grid. */
    public void clearList() {
        rightAdapter.setCells(new ArrayList<>(), true);
        box.setProgressVisible(false);
        box.setBackToTopVisible(false);
    }

    /** Empties the grid for another category: back at the top, no filter picked. */
    public void reset() {
        clearList();
        box.getRv().setSelectedPosition(0);
        for (int i = 0; i < picked.size(); i++) pick(i, 0);
        confirmed = new ArrayList<>(picked);
        conditions.setText("");
    }

    public void setTip(String text) {
        tip.setText(text);
        tip.setVisibility(VISIBLE);
    }

    public void clearTip() {
        tip.setVisibility(GONE);
    }

    /** The filter button and the conditions line. */
    public void setFilterUIVisible(boolean visible) {
        filterBtn.setVisibility(visible ? VISIBLE : GONE);
        conditions.setVisibility(visible ? VISIBLE : GONE);
        if (!visible) filterPanel.setVisibility(GONE);
    }

    public void setFilterEnable(boolean enable) {
        filterBtn.setEnabled(enable);
        filterBtn.setFocusable(enable);
    }

    public void setFilterCondition(List<String> filterConditions) {
        conditions.setText(TextUtils.join(" · ", filterConditions));
    }

    /**
     * One row per group, its values after its name; the first value of each group is picked. The
     * panel is the same for films and series (isTvShow).
     */
    public void setFilterGroups(List<String> groups, HashMap<String, List<ServerFilterItem>> values, boolean isTvShow) {
        filterPanel.removeAllViews();
        groupRows.clear();
        picked.clear();
        for (String group : groups) {
            LinearLayout row = new LinearLayout(getContext());
            row.addView(text(getContext(), group));
            int groupIndex = groupRows.size();
            List<ServerFilterItem> items = values.get(group);
            for (int i = 0; i < items.size(); i++) {
                TextView value = text(getContext(), items.get(i).getName());
                int index = i;
                value.setOnClickListener(v -> pick(groupIndex, index));
                row.addView(value);
            }
            groupRows.add(row);
            picked.add(0);
            filterPanel.addView(row);
            pick(groupIndex, 0);
        }
        confirmed = new ArrayList<>(picked);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(button(getContext(), R.string.c_ui_confirm, v -> {
            confirmed = new ArrayList<>(picked);
            filterPanel.setVisibility(GONE);
            if (listener != null) listener.onConfirmFilter(new ArrayList<>(picked));
        }));
        buttons.addView(button(getContext(), R.string.c_ui_cancel, v -> cancelFilter()));
        filterPanel.addView(buttons);
    }

    private void pick(int group, int index) {
        picked.set(group, index);
        LinearLayout row = groupRows.get(group);
        for (int i = 1; i < row.getChildCount(); i++) row.getChildAt(i).setActivated(i - 1 == index);
    }

    private void cancelFilter() {
        for (int i = 0; i < confirmed.size(); i++) pick(i, confirmed.get(i));
        filterPanel.setVisibility(GONE);
        if (listener != null) listener.onCancelFilter();
    }

    public void showFilterPanel() {
        filterPanel.setVisibility(VISIBLE);
        if (!groupRows.isEmpty()) groupRows.get(0).getChildAt(1 + picked.get(0)).requestFocus();
    }

    /** Back closes the filter panel (as cancel), else brings a scrolled grid back to its top. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        RightVerticalGridView grid = box.getRv();
        boolean handles = filterPanel.getVisibility() == VISIBLE || grid.getSelectedPosition() > 0;
        if (handles && event.getAction() == KeyEvent.ACTION_UP) {
            if (filterPanel.getVisibility() == VISIBLE) {
                cancelFilter();
            } else {
                grid.setSelectedPosition(0);
                box.setBackToTopVisible(false);
            }
        }
        return handles;
    }
}
