package com.cv.media.m.netdisk.databinding;

import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import com.cv.media.m.netdisk.R;

/** The views of m_cloud_local_package_fragment (written by hand: the data-binding runtime is not served). */
public class LocalImportBinding {
    public final View root;
    public final View tvTip;
    public final View listContainer;
    public final VerticalGridView gridView;

    public LocalImportBinding(View root) {
        this.root = root;
        tvTip = root.findViewById(R.id.tv_tip);
        listContainer = root.findViewById(R.id.list_container);
        gridView = root.findViewById(R.id.grid_view);
    }
}
