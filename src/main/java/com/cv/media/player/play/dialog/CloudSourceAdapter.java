/*
 * Backs a list of cloud sources. setSources copies the given CloudDo list into the adapter's own
 * list and refreshes the view. getView fills each row with the source site's icon, the account
 * alias followed by a colon, and the resource name. Rows are recycled through a holder stored as
 * the view's tag, so the findViewById calls run only when a row is first inflated.
 */
package com.cv.media.player.play.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.c.interfaces.service.netdisk.INetDiskService;
import com.cv.media.c.server.model.CloudDo;
import com.cv.media.m.player.PlayerIds;
import com.cv.media.m.player.PlayerLayouts;

import java.util.ArrayList;
import java.util.List;

public class CloudSourceAdapter extends BaseAdapter {
    private Context context;
    private List<CloudDo> items;
    /**
     * Holds the holder of the row bound most recently; each getView call reassigns it, and the
     * holder for each row lives in that row's tag.
     */
    private SourceViewHolder holder;
    private boolean showIcons;

    public CloudSourceAdapter(Context context) {
        this.items = new ArrayList<>();
        this.showIcons = true;

        this.context = context;
    }

    @Override
    public CloudDo getItem(int position) {
        if (this.items == null) return null;
        return this.items.get(position);
    }

    /**
     * Copies sources instead of keeping the caller's list, so later changes to that list do not
     * show here. Null or empty input just empties the adapter, and both cases end with
     * notifyDataSetChanged.
     */
    public void setSources(List<CloudDo> sources) {
        if (sources != null && sources.size() > 0) {
            this.items.clear();
            this.items.addAll(sources);
        } else {
            this.items.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new SourceViewHolder();
            convertView = View.inflate(context, PlayerLayouts.m_player_layout_play_source_list_items, null);
            holder.icon = convertView.findViewById(PlayerIds.ImageManager);
            holder.cloudName = convertView.findViewById(PlayerIds.ItemCloud);
            holder.fileName = convertView.findViewById(PlayerIds.ItemFile);
            convertView.setTag(holder);
        } else {
            holder = (SourceViewHolder) convertView.getTag();
        }

        if (this.items != null) {
            CloudDo cd = this.items.get(position);
            if (showIcons) {
                try {
                    // The net-disk service is looked up through ARouter on every bind. Any
                    // exception is printed, and the row still gets its texts below.
                    INetDiskService netDisk = ARouter.getInstance().navigation(INetDiskService.class);
                    holder.icon.setImageDrawable(netDisk.getSiteIcon(cd.getSite()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // For example, an alias of Home gives the label Home:.
            holder.cloudName.setText(cd.getAcctAlias() + ":");
            holder.fileName.setText(cd.getResName());
        }

        return convertView;
    }

    private class SourceViewHolder {
        public ImageView icon;
        public TextView cloudName;
        public TextView fileName;
    }

}
