/*
 * Binds each Meta item into a left-menu row of a RecyclerView, styled one of two ways. If the item
 * has a non-empty logo2, the row shows that image as a static bitmap and swaps in an animated GIF
 * that plays once while focused. Otherwise it shows text only, with a focus background and a
 * normal background. onCreateItem builds an ItemHolder, which registers its title in the shared
 * textViews list. onBindItem then restyles the holder and replaces its focus listener, so a
 * recycled view takes on only the latest item's style and behaviour.
 */
package com.cv.media.m.meta.list.menu.left.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cv.media.c.server.model.Meta;
import com.cv.media.lib.common_utils.provider.AppContext;
import com.cv.media.m.meta.R;
import com.cv.media.m.meta.vod.recycle.BaseRecycleAdapter;
import com.cv.media.m.meta.vod.recycle.Navigator;

import ui.common.app.assets.fonts.Typefaces;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuAdapter extends BaseRecycleAdapter<Meta, Meta,
        LeftMenuAdapter.ItemHolder> {

    private LayoutInflater inflater;
    /**
     * Holds every title created by an ItemHolder. When an icon row gains focus, all of them are
     * painted white before the focused title is painted black.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Set from the constructor's cast. Passing an Activity that is not a FragmentActivity throws
     * ClassCastException there.
     */
    private FragmentActivity activity;

    /**
     * navigator is the field inherited from BaseRecycleAdapter. The inflater is taken here once
     * and reused for every row.
     */
    public LeftMenuAdapter(Activity activity, Navigator navigator) {
        inflater = activity.getLayoutInflater();
        this.navigator = navigator;
        this.activity = (FragmentActivity) activity;
    }

    @Override
    protected boolean shouldDisplay(Meta item, List<Meta> list, int position) {
        // No filtering: every item in the list gets a row.
        return true;
    }

    @SuppressLint("ResourceType")
    private ColorStateList loadColorStateList(int id) {
        try {
            XmlResourceParser parser = this.activity.getResources().getXml(id);
            return ColorStateList.createFromXml(this.activity.getResources(), parser);
        } catch (Exception e) {
            return null;
        }
    }

    private Drawable loadDrawable(int id) {
        // Uses the activity's resources. The null check gives null rather than an exception if no
        // activity is set.
        if (this.activity != null) {
            return this.activity.getResources().getDrawable(id);
        }
        return null;
    }

    @Override
    protected void onBindItem(Meta item, ItemHolder holder, int position, List<Object> payloads) {
        // The base binding runs first, so the styling below overrides anything it sets on the same
        // views.
        super.onBindItem(item, holder, position, payloads);
        holder.title.setText(item.getTitle());
        if (!TextUtils.isEmpty(item.getLogo2())) {
            holder.icon.setVisibility(View.VISIBLE);
            // When the row is already focused, the static bitmap is not loaded, because it would
            // replace the GIF started by the focus listener.
            if (!holder.root.isFocused()) {
                Glide.with(this.activity).asBitmap().load(item.getLogo2()).into(holder.icon);
            }
            holder.title.setTypeface(Typefaces.menu.get());
            holder.title.setTextColor(loadColorStateList(R.color.m_meta_text_color_left_menu_item_icon));
            holder.title.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.c_ui_sm_48), 0, 0, 0);
            holder.root.setBackground(loadDrawable(R.drawable.m_meta_kids_bg_list_menu));
            // A new listener is set on every bind, capturing this item and holder. A recycled view
            // therefore loses the listener of its previous item.
            holder.root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus whitens all registered titles and then darkens only this one.
                    // This keeps the focused row's title distinct even if another row never got
                    // its blur callback.
                    if (hasFocus) {
                        for (TextView textView : textViews) {
                            textView.setTextColor(holder.title.getResources().getColor(R.color.white));
                        }
                        holder.title.setTextColor(holder.title.getResources().getColor(R.color.black));
                        holder.title.setSelected(true);
                        // Ícone animado (GIF) ao focar: toca uma vez a partir do primeiro quadro.
                        Glide.with(AppContext.getContext()).asGif().load("https://media.example/api/resize/v1?imagePath=" + item.getLogo()).
                                listener(new RequestListener<GifDrawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                        // Returning false lets Glide handle the failure as usual.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                        try {
                                            // Stops any running playback, limits it to one loop
                                            // and restarts from frame zero, so each focus plays
                                            // the animation exactly once. Returning false lets
                                            // Glide still place the GIF into the icon.
                                            if (resource.isRunning()) {
                                                resource.stop();
                                            }
                                            resource.setLoopCount(1);
                                            resource.startFromFirstFrame();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }

                                })
                                .into(holder.icon);
                    } else {
                        holder.title.setTextColor(holder.title.getResources().getColor(R.color.white));
                        holder.title.setSelected(false);
                        // Avoids starting a Glide request against an activity that is being torn
                        // down. Otherwise the blur would put the static bitmap back.
                        if (!activity.isFinishing()) {
                            Glide.with(activity).asBitmap().load(item.getLogo2()).into(holder.icon);
                        }
                    }
                }
            });
        } else {
            holder.icon.setVisibility(View.GONE);
            // Recycled holders may have shown an icon row, so the text style, padding and background
            // are reset here.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // The text colour comes from a selector resource. Its appearance follows the selected
            // state toggled in the listener below.
            holder.title.setTextColor(loadColorStateList(R.color.m_meta_left_menu_text_color_selector));
            holder.title.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.c_ui_sm_10), 0, 0, 0);
            // The background is chosen from the current focus, because the listener set next only
            // fires on later focus changes.
            holder.root.setBackground(loadDrawable(holder.root.isFocused() ? R.drawable.m_meta_normal_bg_list_menu_focus
                    : R.drawable.m_meta_normal_bg_list_menu_normal));
            holder.root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.root.setBackground(loadDrawable(R.drawable.m_meta_normal_bg_list_menu_focus));
                        holder.title.setSelected(true);
                    } else {
                        holder.root.setBackground(loadDrawable(R.drawable.m_meta_normal_bg_list_menu_normal));
                        holder.title.setSelected(false);
                    }
                }
            });
        }
    }

    @Override
    protected ItemHolder onCreateItem(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.m_meta_vod_list_left_menu_item, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Non-static inner class so the constructor can append to the adapter's textViews list.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        ViewGroup root;

        public ItemHolder(View view) {
            super(view);
            icon = itemView.findViewById(R.id.ivItem);
            title = itemView.findViewById(R.id.tvItem);
            root = itemView.findViewById(R.id.rootItem);
            textViews.add(title);
        }
    }
}
