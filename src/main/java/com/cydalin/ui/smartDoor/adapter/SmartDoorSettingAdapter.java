package com.cydalin.ui.smartDoor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseDeviceSettingActivity;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.smartDoor.bean.SmDoorSettingType;

import java.util.List;

/**
 * Grid of smart door settings. Clicks are dispatched by position, in the order of
 * sm_door_setting_list_item_menu: users, device info, album, records, network, firmware.
 */
public class SmartDoorSettingAdapter extends RecyclerView.Adapter<SmartDoorSettingAdapter.GridViewHolder> {
    private final LayoutInflater inflater;
    private final Activity activity;
    private final List<BaseDeviceSettingActivity.SettingItem> items;
    private final String deviceId;

    public SmartDoorSettingAdapter(Activity activity, List<BaseDeviceSettingActivity.SettingItem> items, String deviceId) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = items;
        this.deviceId = deviceId;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(inflater.inflate(R.layout.view_setting_item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        // The code is the drawable id of the item's icon.
        holder.title.setText(items.get(position).getTitle());
        holder.icon.setImageResource(items.get(position).getCode());
        holder.unreadBadge.setVisibility(View.GONE);
        holder.upgradeIcon.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(holder.getLayoutPosition());
            }
        });
    }

    private void handleItemClick(int position) {
        String name = items.get(position).getTitle();
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        switch (position) {
            case 0:
                ActivityLauncher.openSmartDoorInfo(activity, deviceId, SmDoorSettingType.from_user.ordinal(), name);
                break;
            case 1:
                ActivityLauncher.openSmartDoorInfo(activity, deviceId, SmDoorSettingType.from_config.ordinal(), name);
                break;
            case 2:
                ActivityLauncher.openVisitorCloudForDevice(activity, device);
                break;
            case 3:
                // The door's records are its device messages, as on the smart door detail page.
                Intent i = new Intent(activity, MessageDetailActivity.class);
                i.putExtra("TYPE", Type.DEVICE.key);
                i.putExtra("DEVICE", deviceId);
                i.putExtra("USER", 0);
                i.putExtra("TITLE", device == null ? name : device.name);
                activity.startActivity(i);
                break;
            case 4:
                ActivityLauncher.openDlockWifiSetting(activity, deviceId);
                break;
            case 5:
                ActivityLauncher.openUpgradeInfo(activity, deviceId);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        TextView unreadBadge;
        ImageView upgradeIcon;

        GridViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_item);
            unreadBadge = (TextView) view.findViewById(R.id.tv_msg_unread);
            icon = (ImageView) view.findViewById(R.id.image_icon);
            upgradeIcon = (ImageView) view.findViewById(R.id.image_upgrade);
        }
    }
}
