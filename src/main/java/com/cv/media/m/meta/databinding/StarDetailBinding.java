package com.cv.media.m.meta.databinding;

import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import com.cv.media.m.meta.R;

/** The views of activity_star_detail (written by hand: the data-binding runtime is not served). */
public class StarDetailBinding {
    public final View root;
    public final VerticalGridView rowsGrid;

    public StarDetailBinding(View root) {
        this.root = root;
        rowsGrid = root.findViewById(R.id.rows_grid);
    }
}
