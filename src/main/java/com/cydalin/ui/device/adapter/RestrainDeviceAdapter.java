/*
 * Lists devices in a RecyclerView, showing each device's icon, name and firmware version. The
 * constructor pairs each version record with the device DeviceCenter holds under its id and keeps
 * only records whose device is known. Binding reads from that filtered list by position.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.upgrade.bean.DevVersionItem;
import com.cydalin.ui.device.view.DeviceIconView;

import java.util.ArrayList;
import java.util.List;

public class RestrainDeviceAdapter extends RecyclerView.Adapter {
    private List<UpgradeItem> items;
    private Context context;

    public RestrainDeviceAdapter(Context context, List<DevVersionItem> devices) {
        this.context = context;
        loadDevices(devices);
    }

    /**
     * Rebuilds items from scratch. A null input gives an empty list, and a record whose device id
     * DeviceCenter cannot resolve is skipped, so there can be fewer rows than input records.
     */
    private void loadDevices(List<DevVersionItem> devices){
        items = new ArrayList<UpgradeItem>();
        if(devices != null){
            for (DevVersionItem info : devices) {
                UpgradeItem item = new UpgradeItem();
                item.upgradeInfo = info;
                item.device = DeviceCenter.getInstance().getDevice(info.deviceId);
                if(item.device != null) {
                    items.add(item);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row type, so viewType is ignored and every holder is a
        // RestrainViewHolder; this is what makes the cast in onBindViewHolder hold.
        return createRestrainViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RestrainViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public RestrainViewHolder createRestrainViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.adapter_dev_restrain_item, parent, false);
        RestrainViewHolder holder = new RestrainViewHolder(convertView);
        return holder;
    }

    public void bindItem(final RestrainViewHolder holder, int position) {
        final UpgradeItem item = items.get(position);
        holder.deviceIcon.setIconByDevice(item.device);
        holder.nameView.setText(item.device.name);
        // Adds a leading V only when the version is non-empty and lacks one. So 1.2.3 shows as
        // V1.2.3, V1.2 stays as is, and an empty or null version is shown unchanged.
        if(!TextUtils.isEmpty(item.upgradeInfo.version) && !item.upgradeInfo.version.startsWith("V")) {
            holder.versionView.setText("V"+item.upgradeInfo.version);
        } else {
            holder.versionView.setText(item.upgradeInfo.version);
        }
    }


    public static class RestrainViewHolder extends RecyclerView.ViewHolder {
        DeviceIconView deviceIcon;
        TextView nameView;
        TextView versionView;
        public RestrainViewHolder(View view) {
            super(view);
            deviceIcon = (DeviceIconView) view.findViewById(R.id.device_icon);
            nameView = (TextView) view.findViewById(R.id.tv_dev_name);
            versionView = (TextView) view.findViewById(R.id.tv_firm_version);
        }
    }

    /**
     * Pairs one version record with its resolved device. The device is never null for items in the
     * list.
     */
    public class UpgradeItem {
        DevVersionItem upgradeInfo;
        DeviceBase device;
    }
}
