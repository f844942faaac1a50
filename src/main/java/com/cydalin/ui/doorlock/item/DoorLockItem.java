/*
 * Represents a door lock in the device overview lists, supplying its icon and status badges from
 * its real-time status. The icon depends first on whether the lock is connected over BLE or
 * remotely, or is asleep, and then on its always-open and lock states. The list and grid badges
 * decode the extended status string into a LockStatusResPayload and choose text, color and a left
 * or right background from it. Tapping the entry opens the device detail page.
 */
package com.cydalin.ui.doorlock.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.bean.DeviceItem;

/**
 * DoorLockItem 门锁总览条目
 */
public class DoorLockItem extends DeviceItem {

    public DoorLockItem(DeviceBase device, Context context) {
        super(device, context);
    }

    /**
     * Casts without a check, so this item must wrap only DoorLock devices.
     */
    @Override
    public int getDeviceIcon(DeviceBase bean, boolean needSelectedStatus) {
        return getLockIcon((DoorLock) bean, needSelectedStatus);
    }

    /**
     * With isModel false, the closed icon is returned. Otherwise a lock that is neither
     * BLE-connected, remote-connected nor asleep gets the offline icon. A reachable lock is
     * decoded from its stored device attribute: always_open == 1 comes first unless
     * isModel2005Or2006, then lock_state 1 gives the on icon, and any other state, or no status,
     * gives the off icon.
     */
    public int getLockIcon(DoorLock doorLock, boolean isModel) {
        if (isModel) {
            if (doorLock.isBLEConnected() || doorLock.isRemoteConnected()
                    || doorLock.isSleep()) {
                LockStatusResPayload mLockState = (LockStatusResPayload) doorLock.transformRealTimeStatus(DeviceCenter.getInstance().getDeviceAttribute(doorLock.id));
                if (mLockState != null) {
                    if (!doorLock.isModel2005Or2006() && mLockState.always_open == 1) {
                        return R.drawable.device_icon_locker_deviant;
                    }else if (mLockState.lock_state == 1){
                        return R.drawable.device_icon_locker_on;
                    }else if (mLockState.lock_state == 0){
                        return R.drawable.device_icon_locker_off;
                    }else {
                        return R.drawable.device_icon_locker_off;
                    }
                } else {
                    return R.drawable.device_icon_locker_off;
                }
            }else {
                return R.drawable.device_icon_locker_offline;
            }
        }else {
            return R.drawable.device_icon_locker_off;
        }
    }

    @Override
    public void showStatus(TextView statusView, CategoryType categoryType, String extStatus, boolean isRest) {
        super.showStatus(statusView, categoryType, extStatus, isRest);
        // Only a non-empty extended status is decoded. The badge changes only when lock_state is
        // 1; otherwise whatever the base class set stays.
        if (!TextUtils.isEmpty(extStatus)) {
            LockStatusResPayload lockStatus = (LockStatusResPayload) device.transformRealTimeStatus(extStatus);
            if (lockStatus != null) {
                if(lockStatus.lock_state == 1) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setTextColor(ResourceUtil.getColor(R.color.tab_list_alert_text_color));
                    // isRest picks the _right or _left background shape.
                    if (isRest) {
                        statusView.setBackgroundResource(R.drawable.shape_solid_status_normal_right);
                    } else {
                        statusView.setBackgroundResource(R.drawable.shape_solid_status_normal_left);
                    }
                    statusView.setText(ResourceUtil.getString(R.string.doorlock_open_hint));
                }
            }
        }
    }


    @Override
    public void showGridStatus(TextView statusView, String extStatus, boolean isRest) {
        super.showGridStatus(statusView, extStatus, isRest);
        final LockStatusResPayload lockStatus = (LockStatusResPayload) device.transformRealTimeStatus(extStatus);
        if (lockStatus != null) {
            Logs.debug("FamilyDevicesHelper", lockStatus.toString());
            statusView.setVisibility(View.VISIBLE);
            // Badge order is always-open first (skipped when isModel2005Or2006), then freeze == 1,
            // then mode 0, then mode 2, and any other mode hides the badge. Example: freeze 1 with
            // mode 2 shows the freeze text.
            if (!((DoorLock) this.device).isModel2005Or2006() && lockStatus.always_open == 1) {
                statusView.setTextColor(ResourceUtil.getColor(R.color.tab_list_alert_text_color));
                statusView.setText(ResourceUtil.getString(R.string.doorlock_alwayopen_hint));
                if (isRest) {
                    statusView.setBackgroundResource(R.drawable.shape_solid_danger_right);
                } else {
                    statusView.setBackgroundResource(R.drawable.shape_solid_danger_left);
                }
            } else if (lockStatus.freeze == 1) {
                statusView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_offline));
                statusView.setText(ResourceUtil.getString(R.string.doorlock_mode_freeze));
                if (isRest) {
                    statusView.setBackgroundResource(R.drawable.shape_solid_offline_right);
                } else {
                    statusView.setBackgroundResource(R.drawable.shape_solid_offline_left);
                }
            } else if (lockStatus.mode == 0) {
                statusView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_offline));
                statusView.setText(ResourceUtil.getString(R.string.doorlock_mode_switching));
                if (isRest) {
                    statusView.setBackgroundResource(R.drawable.shape_solid_offline_right);
                } else {
                    statusView.setBackgroundResource(R.drawable.shape_solid_offline_left);
                }
            } else if (lockStatus.mode == 2) {
                statusView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_power_saving));
                statusView.setText(ResourceUtil.getString(R.string.doorlock_conversation));
                if (isRest) {
                    statusView.setBackgroundResource(R.drawable.shape_solid_power_save_right);
                } else {
                    statusView.setBackgroundResource(R.drawable.shape_solid_power_save_left);
                }
            } else {
                statusView.setVisibility(View.GONE);
            }
        } else {
            Logs.debug("FamilyDevicesHelper", "doorStatus == null, dev == "
                    + this.device.getDeviceConnectState(AdapterType.Remote));
        }
    }

    /**
     * Opens the detail page for this device id with -1 as the last argument, and returns true to
     * mark the tap as handled.
     */
    @Override
    public boolean onShowControlPage(Context activity) {
        ActivityLauncher.openDeviceDetail(activity, device.id, -1);
        return true;
    }

    /**
     * Door locks always show battery status.
     */
    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }

}
