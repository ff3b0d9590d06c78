package com.cv.media.m.home.databinding;

import android.view.View;

import com.cv.media.ui.listgrid.ListGrid;
import com.valor.mfc.droid.tvapp.generic.listas.R;

/** The views of the list grid page's layout (home_v_home_sub_listgrid), written by hand. */
public class ListGridBinding {
    public final ListGrid listGrid;

    private ListGridBinding(ListGrid listGrid) {
        this.listGrid = listGrid;
    }

    public static ListGridBinding bind(View root) {
        return new ListGridBinding(root.findViewById(R.id.list_grid));
    }
}
