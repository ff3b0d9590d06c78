/*
 * Builds one focusable card view in code and fills it from an AdItem. bind keeps the item and
 * loads its poster through Glide. resume and pause start and stop the title's marquee by toggling
 * the text view's selected state, because a single-line marquee only scrolls while the view is
 * selected.
 */
package app.media.column.ui.module.list.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.home.waterfall.ui.row.item.model.AdItem;

/** A card: the poster (through Glide) and the title, which scrolls while its row has focus. */
public class ColumnViewHolder extends FrameLayout {
    public AdItem adItem;
    final ImageView poster;
    final TextView title;

    public ColumnViewHolder(Context context) {
        super(context);
        setFocusable(true);
        // Sizes are given in dp and converted here; at density 2.0 the 120 × 180 dp poster becomes
        // 240 × 360 px.
        float dp = getResources().getDisplayMetrics().density;
        poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(poster, new LayoutParams((int) (120 * dp), (int) (180 * dp)));
        title = new TextView(context);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        addView(title, new LayoutParams((int) (120 * dp), LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void bind(AdItem item) {
        adItem = item;
        // The text falls back from title to name to message, so a text ad that has only a message
        // still shows it.
        title.setText(item.title != null ? item.title : item.name != null ? item.name : item.message);
        if (item.image != null) Glide.with(this).load(item.image).into(poster);
    }

    public void resume() {
        title.setSelected(true);
    }

    public void pause() {
        title.setSelected(false);
    }
}
