/*
 * Shows resolution strings as a single-choice list in a RecyclerView, with selectedIndex marking
 * the chosen row. onBindViewHolder picks one of four backgrounds from the row's selected and
 * focused state. A click moves selectedIndex, rebinds every row and reports the string to the
 * listener. A focus change swaps the background using the selected flag set at bind time. setItems
 * replaces the list and resets the choice to the first row.
 */
package com.cv.media.player.play.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cv.media.m.player.PlayerDrawables;
import com.cv.media.m.player.PlayerIds;
import com.cv.media.m.player.PlayerLayouts;

import java.util.ArrayList;
import java.util.List;

import common.text.TextFormatter;

public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ResolutionViewHolder> {
    private Context context;
    private ItemClickListener listener;
    private List<String> items;
    private LayoutInflater inflater;
    private boolean autoSelect = false;
    private int selectedIndex = 0;

    public ResolutionAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public String getSelectedItem() {
        // selectedIndex is 0 after setItems, so an empty list gives 0 > -1 and returns null
        // instead of throwing.
        if (items == null || selectedIndex > items.size() - 1) return null;
        return items.get(selectedIndex);
    }

    @Override
    public void onBindViewHolder(ResolutionViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (selectedIndex == position) {
            holder.label.setBackgroundResource(
                    holder.label.hasFocus() ? PlayerDrawables.m_player_bg_vod_dialog_item_selected_focus :
                            PlayerDrawables.m_player_bg_vod_dialog_item_selected);
            holder.label.setSelected(true);
        } else {
            holder.label.setBackgroundResource(
                    holder.label.hasFocus() ? PlayerDrawables.m_player_bg_vod_dialog_item_unselected_focus :
                            PlayerDrawables.m_player_bg_vod_dialog_item_unselected);
            holder.label.setSelected(false);
        }

        String item = items.get(position);
        item = TextFormatter.format(item);
        // When the formatted text is empty, setText is skipped, so a recycled label keeps the text
        // it had before.
        if (!TextUtils.isEmpty(item)) {
            holder.label.setText(item);
        }

        // The click listener is attached only when a listener is already set at bind time. Rows
        // bound before setItemClickListener get one on their next bind.
        if (this.listener != null) {
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    // Rebinding every row is what clears the selected background from the row
                    // chosen before.
                    notifyItemRangeChanged(0, getItemCount());
                    ResolutionAdapter.this.listener.onItemClick(holder.itemView, items.get(position));
                }
            });
        }

        // isSelected reflects the setSelected call made in this bind, so focus and selection map
        // onto the same four drawables used above.
        holder.label.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                holder.label.setBackgroundResource(holder.label.isSelected() ?
                        PlayerDrawables.m_player_bg_vod_dialog_item_selected_focus :
                        PlayerDrawables.m_player_bg_vod_dialog_item_unselected_focus);
            } else {
                holder.label.setBackgroundResource(holder.label.isSelected() ?
                        PlayerDrawables.m_player_bg_vod_dialog_item_selected :
                        PlayerDrawables.m_player_bg_vod_dialog_item_unselected);
            }
        });
    }

    @Override
    public ResolutionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(PlayerLayouts.m_player_layout_vod_dialog_resolution_item, parent, false);
        ResolutionViewHolder holder = new ResolutionViewHolder(view);
        holder.label = view.findViewById(PlayerIds.btn_text);

        return holder;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * data must not be null, since addAll is called on it.
     */
    public void setItems(List<String> data) {
        items.clear();
        items.addAll(data);
        selectedIndex = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View view, String resolution);
    }

    public static class ResolutionViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public ResolutionViewHolder(View itemView) {
            super(itemView);
        }
    }
}
