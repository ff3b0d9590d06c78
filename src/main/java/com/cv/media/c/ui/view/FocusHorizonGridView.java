package com.cv.media.c.ui.view;

import android.content.Context;
import android.view.View;

import androidx.leanback.widget.HorizontalGridView;

/** A row grid that tells its listener when focus comes near its end, so more items can be loaded. */
public class FocusHorizonGridView extends HorizontalGridView {
    /** Focus this close to the last item asks for more. */
    static final int AHEAD = 3;
    private OnFocusListener onFocusListener;
    private boolean loadMoreEnable = true;

    public interface OnFocusListener {
        void onGridFocused(FocusHorizonGridView gridView);
    }

    public FocusHorizonGridView(Context context) {
        super(context);
    }

    public void setOnFocusListener(OnFocusListener listener) {
        this.onFocusListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (loadMoreEnable && onFocusListener != null && getAdapter() != null
                && getChildAdapterPosition(child) >= getAdapter().getItemCount() - AHEAD) {
            onFocusListener.onGridFocused(this);
        }
    }
}
