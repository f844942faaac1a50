/*
 * RecyclerView adapter listing zones as ZoneSettingListItem rows, one of them marked selected. A
 * row is selected when its groupId equals selectedZoneId, or, when that id is 0, when it is the
 * default zone. The change listener is attached when a holder is created, so setListener must be
 * called before the list creates its rows. setSelectedZoneId and setZones redraw every row.
 */
package com.cydalin.ui.zone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydalin.common.log.Logs;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.ui.zone.bean.ZoneSettingListItem;

import java.util.List;

public class ZoneSettingListAdapter extends RecyclerView.Adapter {
    private Context context;
    private ZoneSettingListItem.OnZoneSelectChangedListener listener;
    /**
     * 0 means no explicit choice, which makes the default zone count as selected.
     */
    private int selectedZoneId;
    private List<DeviceGroup> zones;

    public ZoneSettingListAdapter(Context context, List<DeviceGroup> zones, int selectedZoneId) {
        this.context = context;
        this.zones = zones;
        this.selectedZoneId = selectedZoneId;
    }

    public void setSelectedZoneId(int mSelectedZoneId) {
        this.selectedZoneId = mSelectedZoneId;
        notifyDataSetChanged();
    }

    /**
     * There is a single row type, so type is not used. The listener is read at creation, so
     * holders that already exist keep the old one.
     */
    public ZoneSettingListItem createItemHolder(ViewGroup viewGroup, int type) {
        ZoneSettingListItem zoneSettingListItem = new ZoneSettingListItem(this.context, LayoutInflater.from(this.context).inflate(R.layout.zone_setting_list_item, viewGroup, false));
        zoneSettingListItem.setOnZoneSelectChangedListener(this.listener);
        return zoneSettingListItem;
    }

    public void bindItem(ZoneSettingListItem holder, int position) {
        Logs.debug("ZoneSettingListAdapter", "changeItemList:position=" + position + " mZoneList=" + this.zones);
        if (this.zones != null && !this.zones.isEmpty()) {
            DeviceGroup group = this.zones.get(position);
            if (group != null) {
                // The last argument is true only for the final row; with 4 zones that is position
                // 3.
                holder.bind(group, isSelected(group), position == getItemCount() + -1);
            }
        }
    }

    // With no explicit selection the default zone counts as selected
    private boolean isSelected(DeviceGroup item) {
        // Example: with selectedZoneId 12 only zone 12 is selected, even if another zone is the
        // default; with 0 the default zone is selected.
        if (this.selectedZoneId == item.groupId || (this.selectedZoneId == 0 && ComponentLocator.getDeviceSceneManager().isDefaultZone(item))) {
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ZoneSettingListItem) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return this.zones == null ? 0 : this.zones.size();
    }

    public void setZones(List<DeviceGroup> mZones) {
        this.zones = mZones;
        notifyDataSetChanged();
    }

    public void setListener(ZoneSettingListItem.OnZoneSelectChangedListener listener) {
        this.listener = listener;
    }
}
