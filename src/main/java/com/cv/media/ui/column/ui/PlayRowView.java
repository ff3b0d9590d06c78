/*
 * Shows a row's ad items in one banner play widget instead of the inherited horizontal grid.
 * Settings that arrive before the widget exists (play config, fragment pair, sound flag) are kept
 * in fields, and createPlayView applies them when the first non-empty bindItems builds the widget;
 * after that the setters forward to it directly. Grid selections and focus gains publish an index
 * into indexSubject. A 500 ms debounce then passes only the last index to the listener, and only
 * while the row still has focus.
 */
package com.cv.media.ui.column.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.media.c.ui.column.leanback.PlayRowListener;
import com.cv.media.c.ui.column.widget.KidsBannerWidget;
import com.cv.media.c.ui.column.widget.PlayWidget;
import com.cv.media.c.ui.column.widget.SimpleBannerWidget;
import com.cv.media.lib.common_utils.rx.EventPublisher;

import app.media.column.ui.module.R;
import app.media.column.ui.module.list.holder.ColumnViewHolder;
import app.home.waterfall.ui.row.item.model.AdItem;
import app.home.waterfall.ui.row.item.model.PlayItem;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayRowView extends RowView implements PlayRowContract {
    PlayRowListener listener;

    PlayWidget playView;
    Disposable disposable;
    EventPublisher<Integer> indexSubject = new EventPublisher<>();
    androidx.fragment.app.FragmentManager fragmentManager;
    Fragment fragment;
    /**
     * Null means no sound setting is waiting; a value stored here is applied when createPlayView
     * builds the widget.
     */
    Boolean pendingSoundEnabled = null;
    ViewGroup titleRoot;
    PlayConfig playConfig;
    boolean kidsMode = false;
    List listItems;
    /**
     * Set on the first non-empty bind, so the rotation task is posted once per view however often
     * items are rebound.
     */
    boolean delayStarted;

    public PlayRowView(Context context) {
        this(context, null);
    }

    /**
     * kidsMode is assigned only after the delegated constructors return, so it is read later, when
     * createPlayView picks the widget class and mask.
     */
    public PlayRowView(Context context, boolean kidsMode) {
        this(context, null);
        this.kidsMode = kidsMode;
    }

    public PlayRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super, whose initView has already found gridView, so the selection listener
        // can be installed here.
        initRx();
    }

    private void createPlayView(boolean multi) {
        // An existing widget that still has a parent is reused; a new widget is built only when
        // there is none or it was detached.
        if (playView != null && playView.getParent() != null) return;

        // Only bindItems calls this, always with true, so rows get a KidsBannerWidget that is told
        // whether kids mode is on.
        if (multi) {
            playView = new KidsBannerWidget(getContext(), kidsMode);
        } else {
            playView = new SimpleBannerWidget(getContext());
        }
        if (kidsMode) {
            playView.setVideoMaskDrawable(R.drawable.c_ui_mask_kids_banner);
        } else {
            playView.setVideoMaskDrawable(R.drawable.c_ui_mask_main_banner);
        }
        // titleRoot comes from onViewInflated, which the RowView constructor runs, so it is set
        // before any bind.
        titleRoot.addView(playView);
        if (playConfig != null) {
            playView.setPlayConfig(playConfig);
        }
        if (fragmentManager != null && fragment != null) {
            playView.attachFragment(fragmentManager, fragment);
        }
        if (pendingSoundEnabled != null) {
            playView.setSoundEnabled(pendingSoundEnabled);
        }
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        // Runs inside the RowView constructor, before this class's field initializers; titleRoot
        // has no initializer, so this assignment survives them.
        titleRoot = view.findViewById(R.id.c_ui_play_title_root);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.c_ui_column_play_view;
    }

    public Fragment getPlayFragment() {
        return playView == null ? null : playView.getPlayFragment();
    }

    @Override
    protected void onFocusChanged(boolean hasFocus) {
        // A gain republishes the widget's current index so the listener hears it after the
        // debounce, while a loss is reported at once.
        if (hasFocus) {
            if (playView != null) {
                Log.d("PlayRowView", "hasFocus : " + playView.getCurrentIndex());
                indexSubject.publish(playView.getCurrentIndex());
            }
        } else {
            if (listener != null) {
                listener.onLostFocus();
            }
        }
    }

    @Override
    public void setItems(List<? extends AdItem> val) {
        bindItems(val, false);
    }

    @Override
    public void setListener(PlayRowListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPlayConfig(PlayConfig config) {
        // Kept even when forwarded, so a widget rebuilt later by createPlayView gets the same
        // config.
        this.playConfig = config;
        if (playView != null) {
            playView.setPlayConfig(config);
        }
    }

    private void initRx() {
        // Index changes are reported to the listener only after 500 ms.
        disposable = indexSubject.asObservable()
                .debounce(500, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(index -> onIndexSelected(index));

        gridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Only item views that are ColumnViewHolder count, and only while this row holds
                // focus, so layout-driven selection changes are ignored.
                if (child.itemView instanceof ColumnViewHolder && hasFocus()) {
                    AdItem item = ((ColumnViewHolder) child.itemView).adItem;
                    if (item == null) {
                        return;
                    }
                    // The widget and its indicator update at once; only the listener call goes
                    // through the debounce.
                    setSelectedItem((PlayItem) item);
                    playView.setIndicatorSelected(position);
                    indexSubject.publish(position);
                }
            }
        });
    }

    private void onIndexSelected(Integer index) {
        if (listener != null) {
            if (hasFocus()) {
                listener.onIndexSelected(index);
            }
        }
    }

    final void setSelectedItem(PlayItem item) {
        playView.setSelectedItem(item);
    }

    @Override
    public void dispatchHolderFocus(boolean focus) {
        super.dispatchHolderFocus(focus);
        if (playView != null) {
            playView.setHolderFocus(focus);
        }
    }

    @Override
    public void setSoundEnabled(boolean opened) {
        // Forwarded when the widget exists and any pending value is cleared; otherwise stored for
        // createPlayView.
        if (playView != null) {
            playView.setSoundEnabled(opened);
            pendingSoundEnabled = null;
        } else {
            pendingSoundEnabled = Boolean.valueOf(opened);
        }
    }

    @Override
    public void attachFragment(androidx.fragment.app.FragmentManager fragmentManager, Fragment fragment) {
        // Same deferral as setSoundEnabled: the pair is held until the widget exists, then cleared
        // once it is passed on.
        if (playView != null) {
            playView.attachFragment(fragmentManager, fragment);
            this.fragmentManager = null;
            this.fragment = null;
        } else {
            this.fragmentManager = fragmentManager;
            this.fragment = fragment;
        }
    }

    @Override
    public void bindItems(List<? extends AdItem> val, boolean loop) {
        // Unlike the base class, which hides only the grid, this hides the whole row.
        if (val == null || val.size() == 0) {
            // Hides the whole row, not just the grid, until a bind with items shows it again.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The base grid stays hidden and its adapter is never filled, because this override does
        // not call super.
        gridView.setVisibility(GONE);
        createPlayView(true);
        listItems = val;
        if (!delayStarted) {
            delayStarted = true;
            // The BannerRotation task gets this view and runs 5000 ms after the first non-empty
            // bind.
            postDelayed(new BannerRotation(this), 5 * 1000);
        }
        if (playView.getItemData() == null) {
            // A fresh widget starts on the first item; the list must hold PlayItem instances for
            // this cast.
            setSelectedItem((PlayItem) val.get(0));
        }
        try {
            // After a rebind, the item at the widget's current index is reselected if it changed.
            // If the index is past the end of a shorter list, for example index 3 in a two-item
            // list, the exception skips this step and the old item stays.
            if (!playView.getItemData().equals(val.get(playView.getCurrentIndex()))) {
                setSelectedItem((PlayItem) val.get(playView.getCurrentIndex()));
            }
        } catch (Exception ex) {
        }
        // The indicator count follows the latest list size, even when the selection was kept.
        playView.setIndicatorNum(val.size());
    }
}
