/*
 * Fills the device settings grid. Each SettingItem shows its title and an icon taken from its
 * code, plus a badge chosen by the rules below. A tap is routed by matching the item's title
 * against the setting_list_item_menu string array. Most titles open MdbCommentSelectActivity with
 * an item type; the face, voice and upgrade titles open their own screens. The face item casts the
 * context to MdbSettingGridActivity, so that title needs that activity as context.
 */
package com.cydalin.ui.mdb.adapter;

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
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.mdb.activity.MdbSettingGridActivity;
import com.cydalin.ui.BaseDeviceSettingActivity.SettingItem;

import java.util.List;

public class SettingGridAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private List<SettingItem> items;

    private Context context;

    private String deviceId;

    public SettingGridAdapter(Context context, List<SettingItem> items, String deviceId) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.deviceId = deviceId;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(inflater.inflate(R.layout.view_setting_item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final GridViewHolder gridViewHolder = (GridViewHolder) holder;
        final String title = items.get(position).getTitle();
      gridViewHolder.titleView.setText(title);
        // getCode is used directly as a drawable resource id.
        final int iconRes = items.get(position).getCode();
      gridViewHolder.iconView.setImageResource(iconRes);
        if (ResourceUtil.getString(R.string.firmware_restrain_title).equals(title)) {//需要专门处理固件更新新版本提示
            // The firmware badge depends on cached upgrade info delivered through a callback; it
            // shows only when that data is non-null and says an upgrade is due.
            DevUpgradeManager.getInstance().getCachedUpgradeInfo(deviceId, new ResultCallback() {
                @Override
                public void onResultCallback(int result, Object resultData) {
                    applyUpgradeInfo(result, (DevUpgradeData) resultData);
                }

                private void applyUpgradeInfo(int result, DevUpgradeData devUpgradeData) {
                  gridViewHolder.upgradeView.setVisibility(devUpgradeData != null && devUpgradeData.isShouldUpgrade() ? View.VISIBLE : View.GONE);
                }
            });
        } else if ( ResourceUtil.getString(R.string.mdb_confi_manager).equals(title) && !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_TALK )) {
          gridViewHolder.upgradeView.setVisibility(View.VISIBLE);
        }else {
          // Holders are recycled, so every other title must hide the badge explicitly.
          gridViewHolder.upgradeView.setVisibility(View.GONE);
        }
      gridViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's current position at tap time, not the position it was bound
                // with.
                int position = gridViewHolder.getLayoutPosition();
                onItemClick(position);
            }
        });
    }

    private void onItemClick(final int position) {
        //处理点击事件
        String[] texts = context.getResources().getStringArray(R.array.setting_list_item_menu);
        String clickText = items.get(position).getTitle();

        // Index 3 is the face item: when loadDeviceFromIntent succeeds face recognition opens,
        // otherwise the activity adds its footer buttons.
        if (texts[3].equals(clickText)) {
            if(((MdbSettingGridActivity)context).loadDeviceFromIntent()){
                ActivityLauncher.openMdbFaceRecog(context, deviceId);
            }else{
                ((MdbSettingGridActivity)context).addFooterButtons();
            }

            return;
        }
        if (texts[4].equals(clickText)) {
            ActivityLauncher.openMdbVoiceManager(context,deviceId);
            return;
        }

        // Starts at 1, so a title that matches none of the checks below opens the ring call page.
        int selectConstant = 1;

        if (texts[0].equals(clickText)) {
            selectConstant = 1;
        } else if (texts[1].equals(clickText)) {
            selectConstant = 2;
        } else if (texts[2].equals(clickText)) {
            selectConstant = 3;
        } else if (texts[5].equals(clickText)) {
            selectConstant = 5;
        } else if (texts[6].equals(clickText)) {
            // Example: a tap on the title at index 6 sends type 7, which MdbCommentSelectActivity
            // shows as the config manager page.
            selectConstant = 7;
        } else if (texts[7].equals(clickText)) {
            selectConstant = 8;
        } else if (texts[8].equals(clickText)) {

            // Index 8 opens the upgrade screen instead of a settings page.
            ActivityLauncher.openUpgradeInfo(context, deviceId);
            return;

        }

        // These extra keys are the ones MdbCommentSelectActivity.parseIntent reads.
        Intent intent = new Intent(context, MdbCommentSelectActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("mdb_setting_item_type", selectConstant);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the title, icon and badge views of one grid cell.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView, upgradeView;

        public GridViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_item);
            iconView = (ImageView) itemView.findViewById(R.id.image_icon);
            upgradeView = (ImageView) itemView.findViewById(R.id.image_upgrade);
        }
    }

}
