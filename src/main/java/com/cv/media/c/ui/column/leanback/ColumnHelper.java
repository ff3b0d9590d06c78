package com.cv.media.c.ui.column.leanback;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;

/** Sets up a column's focus highlight: the focused item grows, and the others dim when asked. */
public final class ColumnHelper {
    private ColumnHelper() {
    }

    public static void setup(ColumnAdapter adapter, boolean useDimmer) {
        FocusHighlightHelper.setupBrowseItemFocusHighlight(adapter, FocusHighlight.ZOOM_FACTOR_SMALL, useDimmer);
    }
}
