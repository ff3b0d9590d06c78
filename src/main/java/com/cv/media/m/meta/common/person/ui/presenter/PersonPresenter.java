/*
 * Fills a person card inflated from m_meta_person_item: the photo through Glide, the name, one
 * joined line of details and the biography. The "read more" and awards views are shown only when
 * there is a biography or there are awards. Clicks on those two views pass the person's biography
 * or award set to the Listener. The presenter keeps no other state.
 */
package com.cv.media.m.meta.common.person.ui.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.cv.media.c.server.model.Award;
import com.cv.media.m.meta.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import media.core.lib.app.data.model.PersonItem;

/** The person card: photo, name, what they are known for and their birth, the biography with "read more", and awards. */
public class PersonPresenter extends Presenter {
    private final Listener listener;

    /**
     * Receives the two requests for more detail. The caller decides how to show the biography or
     * the awards.
     */
    public interface Listener {
        void onAwardsClick(Set<Award> awards);

        void onBiographyClick(String biography);
    }

    public PersonPresenter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.m_meta_person_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        final PersonItem person = (PersonItem) item;
        View v = viewHolder.view;
        ImageView photo = v.findViewById(R.id.iv_person_photo);
        // When there is no photo, the image view is left as it is.
        if (!TextUtils.isEmpty(person.photo)) Glide.with(v.getContext()).load(person.photo).into(photo);
        ((TextView) v.findViewById(R.id.tv_person_name)).setText(person.name);
        List<String> info = new ArrayList<>();
        // Department, birthday and place of birth are joined in that order. Null, empty and the
        // literal text "null" are dropped, so a department "Acting", birthday "null" and place
        // "Rome" give "Acting  ·  Rome".
        for (String part : new String[]{person.department, person.birthday, person.placeOfBirth}) {
            if (!TextUtils.isEmpty(part) && !"null".equals(part)) info.add(part);
        }
        ((TextView) v.findViewById(R.id.tv_person_info)).setText(TextUtils.join("  ·  ", info));
        ((TextView) v.findViewById(R.id.tv_person_biography)).setText(person.biography);
        View readMore = v.findViewById(R.id.tv_person_readMore);
        // A null or empty biography hides "read more". The click listener below is set either way.
        readMore.setVisibility(TextUtils.isEmpty(person.biography) ? View.GONE : View.VISIBLE);
        readMore.setOnClickListener(x -> listener.onBiographyClick(person.biography));
        View awards = v.findViewById(R.id.tv_person_awards);
        // A null or empty award set hides the awards view, so its click cannot be reached.
        awards.setVisibility(person.awards == null || person.awards.isEmpty() ? View.GONE : View.VISIBLE);
        awards.setOnClickListener(x -> listener.onAwardsClick(person.awards));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
