/*
 * Finds the views of the import-from-net layout inside the given root once, at construction, and
 * keeps them in final fields for later use.
 */
package com.cv.media.m.netdisk.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cv.media.m.netdisk.R;
import com.cv.media.m.netdisk.view.EditTextSpc;
import com.cv.media.m.netdisk.view.HotKeyFlexLayout;

/** The views of netdisk_import_from_net (written by hand: the data-binding runtime is not served). */
public class NetImportBinding {
    public final View root;
    public final View searchHeader;
    public final EditTextSpc etSearch;
    public final View hotKeyTitle;
    public final HotKeyFlexLayout flexLayout;
    public final ViewGroup webContainer;
    public final ProgressBar progressBar;

    /**
     * A field is null when the root lacks its id, and a view of a type other than the field's type
     * throws a ClassCastException when it is assigned.
     */
    public NetImportBinding(View root) {
        this.root = root;
        searchHeader = root.findViewById(R.id.search_header);
        etSearch = root.findViewById(R.id.et_search);
        hotKeyTitle = root.findViewById(R.id.hot_key_title);
        flexLayout = root.findViewById(R.id.flexLayout);
        webContainer = root.findViewById(R.id.web_container);
        progressBar = root.findViewById(R.id.progress_bar);
    }
}
