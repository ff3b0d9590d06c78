package com.cv.media.ui.column.ui;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.RequestBuilder;

/** An image whose picture comes from a Glide request. */
public class ColumnSpecificImageView extends AppCompatImageView {
    public ColumnSpecificImageView(Context context) {
        super(context);
    }

    public void setGlideRequest(RequestBuilder<?> request) {
        request.into(this);
    }
}
