/*
 * Builds the banner in code as a FrameLayout of four layers added in drawing order: the cropped
 * image, the stretched mask above it, the text at bottom start and the indicator at bottom end.
 * setSelectedItem fills the text and art, setIndicatorNum and setIndicatorSelected keep the
 * position/count label current, and setHolderFocus shows or hides that label. The fields are
 * package-private, so KidsBannerWidget and SimpleBannerWidget can restyle the text and indicator.
 */
package com.cv.media.c.ui.column.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.cv.media.ui.column.ui.PlayConfig;

import app.home.waterfall.ui.row.item.model.PlayItem;

/**
 * The trailer banner: the selected item's wide image under a mask, its title and summary, and
 * the position among the row's items. The trailer itself plays in the attached fragment.
 */
public class PlayWidget extends FrameLayout {
    final ImageView image;
    final ImageView mask;
    final TextView text;
    final TextView indicator;
    PlayItem item;
    int index;
    int count;
    boolean soundEnabled;
    PlayConfig config;
    Fragment playFragment;

    public PlayWidget(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mask = new ImageView(context);
        mask.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        text = new TextView(context);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        indicator = new TextView(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setVideoMaskDrawable(int res) {
        mask.setImageResource(res);
    }

    public void setPlayConfig(PlayConfig config) {
        this.config = config;
    }

    public void attachFragment(FragmentManager manager, Fragment fragment) {
        playFragment = fragment;
    }

    public Fragment getPlayFragment() {
        return playFragment;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setSelectedItem(PlayItem item) {
        this.item = item;
        // The summary goes on a second line only when present; for example, title Up with summary
        // A trip shows Up, a line break, then A trip.
        text.setText(item.summary == null ? item.title : item.title + "\n" + item.summary);
        String art = item.wideImage != null ? item.wideImage : item.image;
        // Prefers wideImage and falls back to image; when both are null, no load starts and the
        // previous art stays.
        if (art != null) Glide.with(this).load(art).into(image);
    }

    public PlayItem getItemData() {
        return item;
    }

    public int getCurrentIndex() {
        return index;
    }

    public void setIndicatorSelected(int index) {
        this.index = index;
        // Shows a 1-based position, for example index 2 with count 5 gives "3/5"; before
        // setIndicatorNum runs, count is 0, giving "3/0".
        indicator.setText((index + 1) + "/" + count);
    }

    public void setIndicatorNum(int count) {
        this.count = count;
        // Redraws the label with the new count and the current index.
        setIndicatorSelected(index);
    }

    /** The banner has focus: it shows its position. */
    public void setHolderFocus(boolean focus) {
        indicator.setVisibility(focus ? VISIBLE : INVISIBLE);
    }
}
