/*
 * Builds and fills the title cards of a leanback row. onCreateViewHolder makes a vertical card
 * with a poster image over a one-line title. onBindViewHolder finds those two views by position,
 * loads the poster with Glide, sets the title and points the card's click at the listener with the
 * bound item.
 */
package com.cv.media.m.meta.common.item.presenter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.cv.media.c.server.model.Meta;
import com.cv.media.c.ui.column.leanback.ColumnItemListener;
import com.cv.media.lib.common_utils.display.DisplayUtil;

/** A title's card in a row: poster and title; a click goes to the listener. */
public class ColumnPresenter extends Presenter {
    private final ColumnItemListener listener;

    public ColumnPresenter(ColumnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setFocusable(true);
        int width = DisplayUtil.dpToPx(parent.getContext(), 120);
        ImageView poster = new ImageView(parent.getContext());
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The poster is 120dp wide and half as tall again, so a width of 240px gives 240 * 3 / 2 =
        // 360px of height.
        card.addView(poster, new LinearLayout.LayoutParams(width, width * 3 / 2));
        TextView title = new TextView(parent.getContext());
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        card.addView(title, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final Object item) {
        Meta meta = (Meta) item;
        LinearLayout card = (LinearLayout) viewHolder.view;
        // The views are read by index: the poster at 0 and the title at 1, the order in which
        // onCreateViewHolder adds them. Changing that order breaks these casts.
        ImageView poster = (ImageView) card.getChildAt(0);
        // A missing or empty poster clears the image, so a reused card does not keep the picture
        // of the title it showed before.
        if (TextUtils.isEmpty(meta.getPoster())) {
            poster.setImageDrawable(null);
        } else {
            Glide.with(card.getContext()).load(meta.getPoster()).into(poster);
        }
        ((TextView) card.getChildAt(1)).setText(meta.getTitle());
        // The listener is set again on each bind, so a reused card reports the item it now shows.
        card.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
