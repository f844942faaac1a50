/*
 * Adapts a water-detector device for the device list and grid. It picks the device's icon from its
 * connection state and from the wtss field of its parsed real-time status. When wtss is 1 it turns
 * the status text view into a warning badge. Both showStatus and showGridStatus run the superclass
 * handling first and then this class's badge logic.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.sensor.bean.WaterStatusPayload;
import com.cydalin.ui.device.adapter.DeviceNameUtils;
import com.cydalin.ui.device.bean.DeviceItem;

public class WaterDetectorItem extends DeviceItem {


    public WaterDetectorItem(DeviceBase device, Context context) {
        super(device, context);
    }

    /**
     * In list view the normal icon is always returned. In grid view a disconnected device gets the
     * offline icon. Otherwise the current attribute from DeviceCenter is parsed: wtss 1 gives the
     * deviant icon, while wtss 0, any other value or a null payload gives the normal icon.
     */
    @Override
    public int getDeviceIcon(DeviceBase device, boolean isGridView) {
        if (isGridView) {
            if (DeviceNameUtils.isDisconnected(device)) {
                return R.drawable.device_icon_waterdetector_offline;
            }

            // The cast relies on transformRealTimeStatus producing a WaterStatusPayload for this
            // device type.
            WaterStatusPayload payload = (WaterStatusPayload) device.transformRealTimeStatus(DeviceCenter.getInstance().getDeviceAttribute(device.id));
            if (payload != null) {
                if (payload.wtss == 1) {
                    return R.drawable.device_icon_waterdetector_deviant;
                } else if (payload.wtss == 0) {
                    return R.drawable.device_icon_waterdetector_on;
                }
            }
        }
        return R.drawable.device_icon_waterdetector_on;
    }

    @Override
    public void showStatus(TextView textView, CategoryType deviceType, String realTimeStatus, boolean isGridItem) {
        // The superclass output is written first so that showGridStatus can override it with the
        // warning badge.
        super.showStatus(textView, deviceType, realTimeStatus, isGridItem);
        showGridStatus(textView, realTimeStatus, isGridItem);
    }

    @Override
    public void showGridStatus(TextView status, String realTimeStatus, boolean isGridItem) {
        super.showGridStatus(status, realTimeStatus, isGridItem);
        // With a null payload the view is left exactly as the superclass set it, neither shown nor
        // hidden here.
        WaterStatusPayload payload = (WaterStatusPayload) device.transformRealTimeStatus(realTimeStatus);
        if (payload != null) {
            // For wtss 1 the text view becomes visible with the alert colour, and its background
            // shape faces right in grid items and left in list items. Any other wtss hides the
            // view with GONE.
            if (payload.wtss == 1) {
                status.setVisibility(View.VISIBLE);
                status.setTextColor(ResourceUtil.getColor(R.color.tab_list_alert_text_color));
                if (isGridItem) {
                    status.setBackgroundResource(R.drawable.shape_solid_danger_right);
                } else {
                    status.setBackgroundResource(R.drawable.shape_solid_danger_left);
                }
                status.setText(ResourceUtil.getString(R.string.sensor_warning));
            } else {
                status.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }
}
