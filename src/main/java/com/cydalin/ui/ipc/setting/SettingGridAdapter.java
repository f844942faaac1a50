/*
 * Shows settings entries as grid cells, each built from a SettingItem's title and icon, and routes
 * taps to the screen for that entry. The entry whose title equals the firmware string also gets a
 * badge, which is toggled from cached upgrade info for deviceId. On a tap, the title is matched
 * against the ipc_setting_list_item_menu string array. The sixth entry opens the upgrade info
 * page. Every other title starts MIPCSettingActivity with the device id and a type number.
 */
package com.cydalin.ui.ipc.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.upgrade.bean.DevUpgradeData;
import com.cydalin.spotmau.upgrade.updater.DevUpgradeManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseDeviceSettingActivity;

import java.util.List;

public class SettingGridAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<BaseDeviceSettingActivity.SettingItem> items;
    private Context context;
    private String deviceId;

    public SettingGridAdapter(Context context, List<BaseDeviceSettingActivity.SettingItem> items, String deviceId) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.deviceId = deviceId;
    }

    public GridViewHolder inflateItem(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.view_setting_item_grid, parent, false);
        return new GridViewHolder(item);
    }

    public void bindItem(final GridViewHolder holder, int position) {
        holder.title.setText(this.items.get(position).getTitle());
        // getCode() is passed straight to setImageResource, so each item's code must be a valid
        // drawable resource id.
        final int iconRes = this.items.get(position).getCode();
        holder.icon.setImageResource(iconRes);
        // Items are recognised by their displayed title text, so titles must come from the same
        // localised string resources.
        if (ResourceUtil.getString(R.string.firmware_restrain_title).equals(this.items.get(position).getTitle())) {
            DevUpgradeManager.getInstance().getCachedUpgradeInfo(deviceId, new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object o) {
                    onUpgradeInfo(code, (DevUpgradeData) o);
                }

                public void onUpgradeInfo(int code, DevUpgradeData result) {
                    // The badge shows only for a non-null result with isShouldUpgrade true; a null
                    // result hides it.
                    holder.upgradeBadge.setVisibility(result != null && result.isShouldUpgrade() ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Holders are reused, so this explicit hide stops a cell recycled from the firmware
            // entry from keeping its badge.
            holder.upgradeBadge.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time instead of capturing the bound position, so the
                // tap maps to the item the holder shows now.
                int position = holder.getLayoutPosition();
                onItemClick(position);
            }
        });
    }

    private void onItemClick(int position) {
        // The array needs at least six entries, because index 5 is read whenever no earlier entry
        // matches.
        String[] sMenuItemArray = context.getResources().getStringArray(R.array.ipc_setting_list_item_menu);
        String title = this.items.get(position).getTitle();
        // Defaults to 1, so a title matching none of the six entries opens like the first entry.
        // Example: a title equal to array index 2 gives type 3.
        int type = 1;
        if (sMenuItemArray[0].equals(title)) {
            type = 1;
        } else if (sMenuItemArray[1].equals(title)) {
            type = 2;
        } else if (sMenuItemArray[2].equals(title)) {
            type = 3;
        } else if (sMenuItemArray[3].equals(title)) {
            type = 4;
        } else if (sMenuItemArray[4].equals(title)) {
            type = 5;
        } else if (sMenuItemArray[5].equals(title)) {
            // Returns before the Intent is built, so the firmware entry never reaches
            // MIPCSettingActivity.
            ActivityLauncher.openUpgradeInfo(context, deviceId);
            return;
        }
        Intent intent = new Intent(context, MIPCSettingActivity.class);
        // MIPCSettingActivity reads these two extra keys, so the names must stay in step with it.
        intent.putExtra("device_id", deviceId);
        intent.putExtra("mdb_setting_item_type", type);
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((GridViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // viewType is ignored; every cell uses the same grid layout.
        return inflateItem(viewGroup, i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the title, icon and badge views of one cell so that binding does not look them up
     * again.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        ImageView upgradeBadge;

        public GridViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_item);
            icon = (ImageView) itemView.findViewById(R.id.image_icon);
            this.upgradeBadge = (ImageView) itemView.findViewById(R.id.image_upgrade);
        }
    }
}
