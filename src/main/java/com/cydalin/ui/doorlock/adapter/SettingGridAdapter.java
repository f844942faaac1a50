/*
 * Binds the settings grid: each cell shows an item's title with its code as the icon drawable, and
 * a click opens the screen chosen by the cell's position. The lock is looked up once from
 * DeviceCenter by deviceId, and clicks that need it do nothing when it is missing. The firmware
 * cell, found by its title, also shows an upgrade mark from the cached upgrade info of
 * DevUpgradeManager.
 */
package com.cydalin.ui.doorlock.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.upgrade.bean.DevUpgradeData;
import com.cydalin.spotmau.upgrade.updater.DevUpgradeManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseDeviceSettingActivity;
import com.cydalin.ui.doorlock.activity.DoorlockSettingGridActivity;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;

import java.util.List;

public class SettingGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private LayoutInflater inflater;

	private Activity activity;
	private String deviceId;
	private List<BaseDeviceSettingActivity.SettingItem> items;
	private DoorLock doorLock;

    String sourceTag="fsl";
	public SettingGridAdapter(Activity activity, List<BaseDeviceSettingActivity.SettingItem> items, String deviceId) {
		inflater = LayoutInflater.from(activity);
		this.items = items;
		this.activity = activity;
		this.deviceId = deviceId;
		// A device of another type throws ClassCastException here; a missing one leaves doorLock
		// null, which the click cases for positions 3, 5 and 6 check.
		doorLock = (DoorLock) DeviceCenter.getInstance().getDevice(deviceId);
	}


	public GridViewHolder inflateItem(ViewGroup parent, int type) {
		return new GridViewHolder(inflater.inflate(R.layout.view_setting_item_grid, parent, false));
	}

	public void bindItem(final GridViewHolder holder, int position) {

		holder.title.setText(items.get(position).getTitle());
		int Code = items.get(position).getCode();
		holder.icon.setImageResource(Code);

		// The firmware cell is recognised by comparing its title with the localized string, not by
		// position, so the menu array title must match it exactly.
		if( ResourceUtil.getString(R.string.firmware_restrain_title).equals(items.get(position).getTitle())){
			DevUpgradeManager.getInstance().getCachedUpgradeInfo(deviceId,new ResultCallback(){

				@Override
				public void onResultCallback(int statusCode, Object result) {
					onUpgradeData(statusCode,(DevUpgradeData)result);
				}

				public void onUpgradeData(int status, DevUpgradeData info) {
					// A null result, or one without isShouldUpgrade, hides the mark.
					boolean visible = info != null && info.isShouldUpgrade();
					holder.upgradeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});

		}else{
			// Holders are reused, so a mark shown for the firmware cell must be cleared when the
			// holder binds any other item.
			holder.upgradeIcon.setVisibility(View.GONE);
		}


		holder.unreadBadge.setVisibility(View.GONE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, so it reflects the current layout rather
				// than the one at bind.
				int position = holder.getLayoutPosition();
				handleItemClick(position, holder);
			}
		});

	}

	private void handleItemClick(int position, GridViewHolder holder) {
		String name = items.get(position).getTitle();
		Logs.debug("name-->",name+" , position : "+position);
		// Positions map to screens in the order the activity builds the list: 0 users, 1 config, 2
		// alarm, 3 history, 4 info; 5 and 6 depend on the lock, and higher positions do nothing.
		// The title is passed on as the next screen's name.
		switch (position) {
			case 0:
				ActivityLauncher.openDoorlockInfo(activity, deviceId, DoorlockSettingType.from_user.ordinal(), name);
				break;
			case 1:
				ActivityLauncher.openDoorlockInfo(activity, deviceId, DoorlockSettingType.from_config.ordinal(), name);
				break;
			case 2:
				ActivityLauncher.openDoorlockInfo(activity, deviceId, DoorlockSettingType.from_alarm.ordinal(), name);
				break;
			case 3:
				if (doorLock != null) {
					ActivityLauncher.openDoorlockHistory(activity, doorLock.id);
				}
				break;
			case 4:
				ActivityLauncher.openDoorlockInfo(activity, deviceId, DoorlockSettingType.from_info.ordinal(), name);
				break;
			case 5:
				if (doorLock == null) {
					break;
				}
				// Bluetooth locks open the upgrade screen here; others open wifi settings when
				// they support offline unlock, else mode settings.
				if (doorLock.isBluetoothLock()) {
					ActivityLauncher.openUpgradeInfo(activity, deviceId);
				} else {
					if (doorLock.supportsOfflineUnlock()) {
						ActivityLauncher.openDoorlockInfo(activity, deviceId, DoorlockSettingType.from_wifi.ordinal(), name);
					} else {
						ActivityLauncher.openDoorlockInfo(activity, deviceId, DoorlockSettingType.from_mode.ordinal(), name);
					}
				}
				break;
			case 6:
				if ((doorLock != null) && doorLock.isTempPassword()) {
					// The cast requires the host to be DoorlockSettingGridActivity; when
					// checkOperatePermission is false nothing opens.
					if (((DoorlockSettingGridActivity)activity).checkOperatePermission()) {
						ActivityLauncher.openDoorlockInfo(activity, deviceId, DoorlockSettingType.from_pwd.ordinal(), name);
					}
				} else {
					// Without temporary passwords, position 6 is the upgrade entry.
					ActivityLauncher.openUpgradeInfo(activity, deviceId);
				}
				break;
			default:
				break;
		}
	}






	@Override
	public int getItemCount() {
		return items.size();
	}


	class GridViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		ImageView icon;
		TextView unreadBadge;
		ImageView upgradeIcon;
		public GridViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.tv_item);
			unreadBadge = (TextView) view.findViewById(R.id.tv_msg_unread);
			icon = (ImageView) view.findViewById(R.id.image_icon);
			upgradeIcon = (ImageView) view.findViewById(R.id.image_upgrade);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder comes from inflateItem, so the cast holds.
		bindItem((GridViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateItem(parent, viewType);
	}

}
