/*
 * Adapts a smart door lock to the shared device list item, choosing its icon and status label from
 * the lock's real-time status. Each of these parses an attribute string with the device's
 * transformRealTimeStatus into a LockStatusInfo and branches on its fields. Both status methods
 * let the parent render first, then override the label only in the cases they handle; otherwise
 * the parent's result stays.
 */
package com.cydalin.ui.smartDoor.device;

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
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.bean.DeviceItem;

public class DoorDeviceItem extends DeviceItem {

    public DoorDeviceItem(DeviceBase data, Context context) {
        super(data, context);
    }

    /**
     * The cast requires each device given here to be a SmartDoorDevice; any other type throws
     * ClassCastException.
     */
    @Override
    public int getDeviceIcon(DeviceBase dev, boolean hasImage) {
        return getDoorIcon((SmartDoorDevice) dev, hasImage);
    }

    /**
     * Without hasImage the closed icon is returned outright. With it, a lock that is neither
     * remotely connected nor asleep is shown offline, while a sleeping lock still has its status
     * read, so it can show open or closed.
     */
    public int getDoorIcon(SmartDoorDevice dev, boolean hasImage) {
        int icon;

        if (hasImage) {
            if (!dev.isRemoteConnected() && !dev.isSleep()) {
                icon = R.drawable.device_icon_door_offline;
            } else {
                // The attribute comes from DeviceCenter by the device id rather than from the
                // caller. A status that does not parse falls back to the closed icon, as does any
                // ls other than 1.
                LockStatusInfo doorStatus = (LockStatusInfo) dev.transformRealTimeStatus(DeviceCenter.getInstance().getDeviceAttribute(dev.id));
                if (doorStatus != null) {
                    if (doorStatus.ls == 1) {
                        icon = R.drawable.device_icon_door_on;
                    } else {
                        icon = R.drawable.device_icon_door_off;
                    }
                } else {
                    icon = R.drawable.device_icon_door_off;
                }
            }
        } else {
            icon = R.drawable.device_icon_door_off;
        }

        return icon;
    }

    @Override
    public void showStatus(TextView statusText, CategoryType categoryType, String attr, boolean evenNumber) {
        super.showStatus(statusText, categoryType, attr, evenNumber);

        // Empty attr is skipped, and only ls equal to 1 changes the label; every other case keeps
        // what the parent set.
        if(!TextUtils.isEmpty(attr)){
            LockStatusInfo doorStatus = (LockStatusInfo) device.transformRealTimeStatus(attr);
            if(doorStatus != null){
                if(doorStatus.ls==1){
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setTextColor(ResourceUtil.getColor(R.color.tab_list_alert_text_color));
                    if (evenNumber) {
                        statusText.setBackgroundResource(R.drawable.shape_solid_status_normal_right);
                    }else{
                        statusText.setBackgroundResource(R.drawable.shape_solid_status_normal_left);
                    }
                    // Lock is open: show the open-door hint
                    statusText.setText(ResourceUtil.getString(R.string.doorlock_open_hint));
                }
            }
        }
    }

    @Override
    public void showGridStatus(TextView statusText, String attr, boolean evenNumber) {
        super.showGridStatus(statusText, attr, evenNumber);

        // Unlike showStatus, attr is not checked for emptiness before it is parsed.
        LockStatusInfo doorStatus = (LockStatusInfo) device.transformRealTimeStatus(attr);
        if (doorStatus != null) {
            Logs.debug("FamilyDevicesHelper", doorStatus.toString());
            statusText.setVisibility(View.VISIBLE);
            // fs equal to 1 shows the freeze-mode text in the offline color; any other value hides
            // the label entirely.
            if (doorStatus.fs==1) {
                statusText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_offline));
                statusText.setText(ResourceUtil.getString(R.string.doorlock_mode_freeze));
                if (evenNumber) {
                    statusText.setBackgroundResource(R.drawable.shape_solid_offline_right);
                }else{
                    statusText.setBackgroundResource(R.drawable.shape_solid_offline_left);
                }
            }else{
                statusText.setVisibility(View.GONE);
            }
        }else{
            Logs.debug("FamilyDevicesHelper", "doorStatus == null, dev == " + device.getDeviceConnectState(AdapterType.Remote));
        }
    }

    /**
     * Always returns true after starting the device detail screen for this device's id.
     */
    @Override
    public boolean onShowControlPage(Context context) {
        ActivityLauncher.openDeviceDetail(context, device.id,-1);

        return true;
    }

    @Override
    public boolean needShowBatteryStatus() {
        return false;
    }
}
