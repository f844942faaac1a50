/*
 * Builds the mixed zone detail list from ZoneDetailItem entries, each of which carries its own
 * view type. onCreateViewHolder maps that type to a layout and holder class. onBindViewHolder then
 * dispatches on the holder class and passes along the item's data, enabled flag, selected flag and
 * click listener. The member row casts the context to Activity, so the adapter needs an Activity
 * context whenever type 1 items are present.
 */
package com.cydalin.ui.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.business.home.model.ContactInfo;
import com.cydalin.spotmau.R;
import com.cydalin.ui.group.item.AddHintViewHolder;
import com.cydalin.ui.group.item.DeviceSceneViewHolder;
import com.cydalin.ui.group.item.ZoneMemberHolder;
import com.cydalin.ui.group.item.ZoneTitleHolder;

import java.util.List;

public class ZoneDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ZoneDetailItem> items;
    private int zoneId;
    public Context context;

    public ZoneDetailAdapter(Context context, int zoneId) {
        this.context = context;
        this.zoneId = zoneId;
    }

    public void setItems(List<ZoneDetailItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a member row, 2 and 3 both build the device/scene row, 4 is the add button,
        // and any other value falls through to a title row.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zone_detail_member, parent, false);
            // Throws ClassCastException if the context given to the constructor is not an
            // Activity.
            return new ZoneMemberHolder(view, (Activity) context, zoneId);

        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zone_devscene_detail, parent, false);
            return new DeviceSceneViewHolder(context, view, zoneId);

        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zone_devscene_detail, parent, false);
            return new DeviceSceneViewHolder(context, view, zoneId);

        } else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zone_btn, parent, false);
            return new AddHintViewHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_zone_title, parent, false);
        return new ZoneTitleHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ZoneDetailItem item = items.get(position);
        // Dispatch is by holder class, not view type, so types 2 and 3 are bound identically.
        if (holder instanceof ZoneMemberHolder) {
            ((ZoneMemberHolder) holder).bind((ContactInfo) item.getData(), item.isEnabled());

        } else if (holder instanceof DeviceSceneViewHolder) {
            ((DeviceSceneViewHolder) holder).bind(item.getData(), item.enabled);

        } else if (holder instanceof ZoneTitleHolder) {
            ((ZoneTitleHolder) holder).bind(item.getData().toString(), item.selected, item.clickListener);

        } else if (holder instanceof AddHintViewHolder) {
            ((AddHintViewHolder) holder).bind(item.getData().toString(), item.clickListener, item.enabled);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for positions below getItemCount, which is 0 while items is null, so items
        // is set here.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * One list entry. clickListener and selected keep their defaults (null and false) unless set,
     * and only title and add rows read them.
     */
    public static class ZoneDetailItem {
        private int type;
        private boolean enabled;
        private Object data;
        private View.OnClickListener clickListener;
        private boolean selected;

        public ZoneDetailItem(int type, boolean enabled, Object data) {
            this.type = type;
            this.enabled = enabled;
            this.data = data;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
