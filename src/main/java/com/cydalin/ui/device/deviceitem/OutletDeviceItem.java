/*
 * Renders a socket tile whose icon reflects only the first channel of the outlet's parsed
 * OutletStatus. It reads that status from the DeviceCenter attribute for the device id. A tap
 * opens the generic device detail screen.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;
import android.text.TextUtils;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.outlet.bean.ChannelStatus;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.adapter.DeviceNameUtils;
import com.cydalin.ui.device.bean.DeviceItem;

import java.util.List;

public class OutletDeviceItem extends DeviceItem {

    public OutletDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    public boolean onShowControlPage(Context context) {
        ActivityLauncher.openDeviceDetail(context, device.id, -1);
        return true;
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean interact) {
        return resolveIcon((OutletDevice) device, interact);
    }

    /**
     * An interactive tile checks the connection first and gets the offline icon when disconnected.
     * An empty attribute, a null payload, or a null or empty channel list all give the off icon,
     * as does a non-interactive tile.
     */
    private int resolveIcon(OutletDevice device, boolean interact) {

        if (interact) {
            if (DeviceNameUtils.isDisconnected(device)) {
                return R.drawable.device_icon_socket_offline;
            }
            String status = DeviceCenter.getInstance().getDeviceAttribute(device.id);
            OutletStatus outletStatus = null;
            if (!TextUtils.isEmpty(status)) {
                outletStatus = (OutletStatus) device.transformRealTimeStatus(status);
            }

            if (outletStatus != null && outletStatus.channels != null) {
                // The channels field and getChannels are checked separately; a null from
                // getChannels is shown as off.
                List<ChannelStatus> list = outletStatus.getChannels();
                if (list == null) {
                    return R.drawable.device_icon_socket_off;
                }
                if (list.isEmpty()) {
                    return R.drawable.device_icon_socket_off;
                }
                //插座默认只显示当前第一路路的状态
                ChannelStatus channelStatus = list.get(0);
                // Any chstatus other than 0 counts as on, so a value of 2 shows the on icon.
                if(channelStatus.chstatus== 0){
                    return R.drawable.device_icon_socket_off;
                }else{
                    return R.drawable.device_icon_socket_on;
                }
            }
        }
        return R.drawable.device_icon_socket_off;
    }
}
