/*
 * Lays out a horizontal row with a title container and a single-row HorizontalGridView, and gives
 * subclasses two hooks into construction: getLayoutId and onViewInflated. The first non-empty
 * bindItems builds an ArrayObjectAdapter and ColumnAdapter and wires clicks through
 * attachPresenter; later binds diff new lists into the same adapter. Attached item views are
 * tracked in viewHolders, so dispatchHolderFocus can resume or pause each one. While the row is
 * attached to a window, a global focus listener turns each focus change into at most one
 * onFocusChanged call per gain or loss.
 */
package com.cv.media.ui.column.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.media.c.ui.column.leanback.ColumnAdapter;
import com.cv.media.c.ui.column.leanback.ColumnHelper;
import com.cv.media.c.ui.column.leanback.ItemClickListener;
import com.cv.media.c.ui.column.leanback.ViewHolderEvents;
import com.cv.media.ui.listgrid.ViewHolderRef;
import com.cv.media.lib.common_utils.callback.Callback;

import app.media.column.ui.module.R;
import app.media.column.ui.module.list.holder.ColumnViewHolder;
import app.home.waterfall.ui.row.item.model.AdItem;
import app.media.column.ui.module.list.model.ItemData;
import app.media.column.ui.module.list.model.Title;
import app.media.column.ui.module.list.presenter.ColumnViewCacheExtension;
import app.media.column.ui.module.list.presenter.Presenters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class RowView extends LinearLayout implements RowContract {

    private ViewGroup titleContainer;
    private View menuSpace;
    public HorizontalGridView gridView;
    ColumnAdapter presenter;
    ArrayObjectAdapter adapter;
    ItemClickListener itemClickListener;
    Callback<Object> moreCallback;
    Callback<Integer> clickCallback;
    Callback longClickCallback;
    /**
     * Filled by onViewAttached and emptied by onViewDetached. Removal builds a new ViewHolderRef,
     * so it finds the stored entry only if ViewHolderRef compares by the wrapped holder.
     */
    private HashSet<ViewHolderRef<ColumnViewHolder>> viewHolders = new HashSet<>();
    List<AdItem> items = new ArrayList<>();

    /**
     * Both checks use equals, so an item that changed in any way counts as a removal plus an
     * insertion, not an in-place change.
     */
    private final DiffCallback<AdItem> diffCallback = new DiffCallback<AdItem>() {
        @Override
        public boolean areItemsTheSame(AdItem oldItem, AdItem newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(AdItem oldItem, AdItem newItem) {
            return Objects.equals(oldItem, newItem);
        }
    };

    /**
     * initView runs here, before subclass field initializers. Subclass overrides of getLayoutId
     * and onViewInflated therefore run first, and fields they assign must not have initializers.
     */
    public RowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void attachPresenter(ColumnAdapter presenter) {
        if (presenter == null) {
            return;
        }

        // The item click listener is always told first. An ItemData entry then goes to
        // moreCallback with null; any other item goes to clickCallback with its index narrowed to
        // int.
        presenter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder holder, Object item, long index) {

                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(holder, item, index);
                }

                if (item instanceof ItemData) {
                    if (moreCallback != null) {
                        moreCallback.call(null);
                    }
                } else if (clickCallback != null) {
                    clickCallback.call((int) index);
                }
            }
        });
        this.presenter = presenter;
        // The long-click callback is copied only here; setOnLongClickCallback keeps the presenter
        // in step afterwards.
        this.presenter.longClickCallback = longClickCallback;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.c_ui_row_view, this);
        setOrientation(LinearLayout.HORIZONTAL);
        setClipChildren(false);
        setClipToPadding(false);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleContainer = findViewById(R.id.c_ui_row_title_field);
        menuSpace = findViewById(R.id.c_ui_space_menu);
        gridView = findViewById(R.id.c_ui_row_horizon_content);
        gridView.setHasFixedSize(false);
        gridView.setAnimateChildLayout(true);
        gridView.setItemSpacing(getResources().getDimensionPixelOffset(R.dimen.c_ui_sm_6));
        gridView.setNumRows(1);
        gridView.setGravity(Gravity.CENTER_VERTICAL);

        // The base class returns 0, so a plain RowView adds nothing to the title container;
        // subclasses return a layout, which is inflated without attaching and then added by hand
        // before the hook runs.
        if (getLayoutId() > 0) {
            View layout = LayoutInflater.from(getContext()).inflate(getLayoutId(), titleContainer, false);
            if (layout != null) {
                titleContainer.addView(layout);
                onViewInflated(layout);
            }
        }
    }

    @Override
    public void setTitle(Title title) {

    }

    @Override
    public void dispatchHolderFocus(boolean focus) {
        // Entries whose holder reference has been cleared are skipped, and only views attached at
        // call time are resumed or paused.
        for (ViewHolderRef<ColumnViewHolder> holderRef : viewHolders) {
            ColumnViewHolder holder = holderRef.get();
            if (holder != null) {
                if (focus) {
                    holder.resume();
                } else {
                    holder.pause();
                }
            }
        }
    }

    @Override
    public void bindItems(List<? extends AdItem> val, boolean loop) {
        // Only the grid is hidden, and the adapter keeps its old items until a later non-empty
        // bind replaces them.
        if (val == null || val.size() == 0) {
            gridView.setVisibility(GONE);
            return;
        }

        gridView.setVisibility(VISIBLE);
        // Appending the trailing "more" item is switched off.
        boolean needLoop = false;
        // items keeps a copy of the last non-empty list, separate from the adapter contents.
        items.clear();
        items.addAll(val);
        if (needLoop) {
            try {
                List newItems = new ArrayList();
                ItemData item = new ItemData();
                item.itemClass = val.get(0).getClass();
                newItems.add(item);
                val.addAll(newItems);
            } catch (Exception e) {
                Log.e("orlan", "add more fail：" + e);
            }
        }


        boolean viewCach = false;
        try {
            // The cache mode comes from the first item's class; if the lookup throws, it stays
            // false. It matters only on the first bind, because it is used only when the adapter
            // is created.
            viewCach = RowCacheHelper.isCacheable(val.get(0).getClass());
        } catch (Exception e) {
        }

        if (adapter == null) {
            adapter = new ArrayObjectAdapter();
            adapter.addAll(0, val);
            presenter = new ColumnAdapter(adapter);
            // With PREVENT, RecyclerView does not restore saved scroll state into this adapter.
            presenter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
            presenter.setPresenters(Presenters.get());
            ColumnHelper.configure(presenter, viewCach);

            attachPresenter(presenter);
            gridView.setAdapter(presenter);
            // Every item view is cast to ColumnViewHolder, so presenters must produce views of
            // that type. A detached view is paused and dropped from tracking; an attached view is
            // tracked but not resumed until the next dispatchHolderFocus(true).
            presenter.setViewHolderEvents(new ViewHolderEvents() {
                @Override
                public void onViewDetached(RecyclerView.ViewHolder holder) {
                    viewHolders.remove(new ViewHolderRef<>(((ColumnViewHolder) holder.itemView)));
                    ((ColumnViewHolder) holder.itemView).pause();
                }

                @Override
                public void onViewAttached(RecyclerView.ViewHolder holder) {
                    viewHolders.add(new ViewHolderRef<>(((ColumnViewHolder) holder.itemView)));
                }

                @Override
                public void onViewFocusChanged(RecyclerView.ViewHolder holder, boolean hasFocus) {
                }
            });
        } else {
            // Later binds keep the same adapter, presenter and click wiring, and diffCallback
            // decides which rows are replaced.
            adapter.setItems(val, diffCallback);
        }
    }

    public void setViewCache(Class<? extends AdItem> cls, boolean viewCach) {
        Presenter presenter = null;
        try {
            // The presenter is looked up from a new instance of cls, which needs a public
            // no-argument constructor; if that fails, a null presenter is passed to the cache
            // extension.
            presenter = Presenters.get().presenterFor(cls.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        gridView.setViewCacheExtension(new ColumnViewCacheExtension(getContext(), cls, presenter, this, viewCach));
        // Allows up to 8 recycled views of view type 0 in the grid's pool.
        gridView.getRecycledViewPool().setMaxRecycledViews(0, 8);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal in onDetachedFromWindow, so a detached row stops
        // getting global focus events.
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
    }

    // Moves focus to the middle child of a focused LimitHorizonGridView and reports
    // when this row gains or loses focus.
    ViewTreeObserver.OnGlobalFocusChangeListener focusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        // Separate for each row; it records whether the last event found focus inside this row.
        boolean hadFocus = false;

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            try {
                if (newFocus instanceof LimitHorizonGridView) {
                    if (((LimitHorizonGridView) newFocus).getChildCount() > 0) {
                        ((LimitHorizonGridView) newFocus).getChildAt(((LimitHorizonGridView) newFocus).getChildCount() / 2).requestFocus();
                    }
                }
            } catch (Exception e) {
            }
            // Moving focus between two items inside the row fires the listener again but leaves
            // hadFocus true, so onFocusChanged(true) is called only on entry and
            // onFocusChanged(false) only on exit.
            if (hasFocus()) {
                if (!hadFocus) {
                    hadFocus = true;
                    onFocusChanged(true);
                }
            } else {
                if (hadFocus) {
                    hadFocus = false;
                    onFocusChanged(false);
                }
            }
        }
    };

    protected void onViewInflated(View view) {

    }

    protected int getLayoutId() {
        return 0;
    }

    protected void onFocusChanged(boolean hasFocus) {

    }

    public void setItems(List<? extends AdItem> val) {
        // The loop flag passed here is false; the base bindItems does not read it.
        bindItems(val, false);
    }

    @Override
    public void setOnClickCallback(Callback<Integer> onClickCallback) {
        this.clickCallback = onClickCallback;
    }

    @Override
    public void setOnClickMoreCallback(Callback<Object> onClickMoreCallback) {
        this.moreCallback = onClickMoreCallback;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnLongClickCallback(Callback longClickCallback) {
        this.longClickCallback = longClickCallback;
        // Also updates a presenter that already exists, because attachPresenter copied the
        // previous value only once.
        if (presenter != null) {
            presenter.longClickCallback = longClickCallback;
        }
    }
}
