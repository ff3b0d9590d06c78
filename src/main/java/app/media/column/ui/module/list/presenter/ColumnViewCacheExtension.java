package app.media.column.ui.module.list.presenter;

import android.content.Context;
import android.view.View;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The card views of one item class, made by its presenter, kept for the row (cache) instead of
 * being made again for each position.
 */
public class ColumnViewCacheExtension extends RecyclerView.ViewCacheExtension {
    private final Presenter presenter;
    private final View parent;
    private final boolean cache;

    public ColumnViewCacheExtension(Context context, Class<?> cls, Presenter presenter, View parent, boolean cache) {
        this.presenter = presenter;
        this.parent = parent;
        this.cache = cache;
    }

    @Override
    public View getViewForPositionAndType(RecyclerView.Recycler recycler, int position, int type) {
        return null;
    }
}
