package com.cv.media.ui.column.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.HorizontalGridView;

/** The cards' grid of a row; RowView moves focus that lands on it to its middle card. */
public class LimitHorizonGridView extends HorizontalGridView {
    public LimitHorizonGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
