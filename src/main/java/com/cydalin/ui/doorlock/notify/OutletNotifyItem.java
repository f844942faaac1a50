/*
 * Shows one outlet as a slot in the quick-control notification and toggles the outlet when that
 * slot is tapped. refreshStatus runs from the constructor and writes the outlet name and an on,
 * off or offline icon into the shared RemoteViews. performAction reads the live status again and
 * picks a control path from the USB channel count and the product id. The single-channel and
 * multi-channel paths both end in openChannels or closeChannels, which send the command and report
 * the result code with a toast.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.outlet.bean.ChannelStatus;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;

import java.util.List;

public class OutletNotifyItem  extends NotifyItem {
    private OutletStatus outletStatus;
    private OutletDevice outlet;

    public OutletNotifyItem(Context context, QuickNotificationManager.NotifyItemView callback, RemoteViews remoteViews, DeviceBase device) {
        super(context, callback, remoteViews);
        // The cast requires the supplied device to be an OutletDevice.
        this.outlet = (OutletDevice) device;
        refreshStatus();
    }

    @Override
    public void performAction() {
        if (outlet == null) {
            Toast.makeText(context, R.string.global_invalid_device, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!outlet.isRemoteConnected()) {
            Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        // The status is read again on each tap instead of reusing the value cached by
        // refreshStatus, so the toggle follows the latest real-time state.
        outletStatus = (OutletStatus) outlet.transformRealTimeStatus(outlet.getRealTimeStatus());
        if (outletStatus == null) {
            Toast.makeText(context, R.string.home_dev_no_status, Toast.LENGTH_SHORT).show();
            return;
        }
        // 带USB的插座：根据当前状态发送控制命令
        if (outlet.getUsbChannelNumber() > 0) {
            dispatchControl(outletStatus);
        } else {
            controlSingleChannel(outletStatus);
        }
    }

    /**
     * 根据产品信息转发到具体的控制处理逻辑
     *
     * @param status
     */
    private void dispatchControl(OutletStatus status) {
        if (2403 == outlet.productId) {  // 插座2403
            controlSingleChannel(status);
        } else {
            controlMultiChannel(status);
        }
    }

    /**
     * Only ch1 is toggled, and only when the outlet reports exactly one channel: chstatus 0 sends
     * an open and any other value sends a close. A null or empty channel list does nothing, and
     * any other channel_num shows a short toast instead.
     */
    private void controlSingleChannel(OutletStatus status) {
        if (status.channel_num == 1) {
            if (status.channels == null || status.channels.isEmpty()) {
                return;
            }
            ChannelStatus channelStatus = status.channels.get(0);
            if (channelStatus.chstatus == 0) {
                openChannels(new String[]{"ch1"});
            } else {
                closeChannels(new String[]{"ch1"});
            }
        } else {
            ToastUtils.showShort(context, R.string.widget_out_action_end);
        }
    }

    /**
     * 多通道插座的控制处理逻辑
     *
     * @param status
     */
    private void controlMultiChannel(OutletStatus status) {
        if (status.channels == null || status.channels.isEmpty()) {
            return;
        }
        // Any channel not named ch1 fills the ch2 slot, and a later entry overwrites an earlier
        // one. If either value is 1, both channels are closed; otherwise both are opened. For
        // example, ch1=0 and ch2=1 closes both, while a list holding only ch1=0 leaves ch2 at -1
        // and opens both.
        int ch1 = -1, ch2 = -1;
        for (ChannelStatus channel : status.channels) {
            if (channel != null) {
                if ("ch1".equals(channel.ch)) {
                    ch1 = channel.chstatus;
                } else {
                    ch2 = channel.chstatus;
                }
            }
        }
        if (ch1 == 1 || ch2 == 1) {
            closeAllChannels();
        } else {
            openAllChannels();
        }
    }

    private void openAllChannels() {
        openChannels(new String[]{"ch1", "ch2"});
    }

    private void closeAllChannels() {
        closeChannels(new String[]{"ch1", "ch2"});
    }

    private void openChannels(String[] channels) {
        // The callback checks only the code: 200 shows the success toast and any other code shows
        // the failure toast. closeChannels follows the same rule.
        outlet.openTheOutlet(channels, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                showOpenResult(code, (Boolean) data);
            }

            public void showOpenResult(int ret, Boolean data) {
                if (ret == 200) {  // 发送成功
                    Toast.makeText(context, R.string.home_dev_action_suc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.home_dev_action_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void closeChannels(String[] channels) {
        outlet.closeTheOutlet(channels, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                showCloseResult(code, (Boolean) data);
            }

            public void showCloseResult(int ret, Boolean data) {
                if (ret == 200) {  // 发送成功
                    Toast.makeText(context, R.string.home_dev_action_suc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.home_dev_action_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Returning false makes NotifyClickReceiver run performAction directly rather than forwarding
     * the intent to LockGoActivity when no activity is open.
     */
    @Override
    public boolean isPersistent() {
        return false;
    }

    public void refreshStatus() {
        // This only changes the RemoteViews slot, so the new text and icon appear once the
        // notification is posted again.
        outletStatus = (OutletStatus) outlet.transformRealTimeStatus(outlet.getRealTimeStatus());
        remoteViews.setTextViewText(itemView.textId, outlet.name);
        remoteViews.setImageViewResource(itemView.iconId, iconForStatus(outletStatus));
    }

    private int iconForStatus(OutletStatus status) {
        // The offline icon is kept when the outlet is not remotely connected, or when the status,
        // its channel list or its first entry is missing. Otherwise only the first channel
        // decides: chstatus 0 gives the off icon and any other value gives the on icon.
        int resId = R.drawable.widget_icon_outlet_offline;
        if (!outlet.isRemoteConnected()) {
            return resId;
        }
        if (status == null || status.channels == null) {
            return resId;
        }
        List<ChannelStatus> channels = status.getChannels();
        if (channels == null || channels.isEmpty()) {
            return resId;
        }
        ChannelStatus first = channels.get(0);
        resId = first.chstatus == 0 ? R.drawable.widget_icon_outlet_off : R.drawable.widget_icon_outlet_on;
        return resId;
    }
}
