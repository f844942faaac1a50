/*
 * Renders a camera tile. A tap opens the single-camera screen only for devices that IpcManager
 * classes as remote; for any other device it shows a short toast and refuses the tap. The list and
 * grid status methods apply the same rule: a BaseIPC that reports playback support gets the
 * power-saving label and colours, and any other device has the label hidden.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.bean.DeviceItem;

public class IpcDeviceItem extends DeviceItem {

    public IpcDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    /**
     * Returning false tells the caller the page was not opened; the toast is the only feedback.
     */
    public boolean onShowControlPage(Context context) {
        if (!IpcManager.isRemoteDevice(device)) {
            Toast.makeText(context, R.string.ipc_error_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        ActivityLauncher.openIpcSingle(context, device);
        return true;
    }

    @Override
    public void showStatus(TextView statusView, CategoryType categoryType, String status, boolean isLeft) {
        super.showStatus(statusView, categoryType, status, isLeft);
        // The instanceof check guards the cast, so a device that is not a BaseIPC just hides the
        // label.
        if (device instanceof BaseIPC && ((BaseIPC) device).isPlaybackSupported()) {
            statusView.setText(ResourceUtil.getString(R.string.dev_status_power_saving));
            statusView.setVisibility(View.VISIBLE);
            if (isLeft) {
                statusView.setBackgroundResource(R.drawable.shape_solid_power_save_right);
            } else {
                statusView.setBackgroundResource(R.drawable.shape_solid_power_save_left);
            }
            statusView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_power_saving));
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showGridStatus(TextView statusView, String status, boolean isLeft) {
        super.showGridStatus(statusView, status, isLeft);
        // Same branch as in showStatus; the two must change together for list and grid labels to
        // stay alike.
        if (device instanceof BaseIPC && ((BaseIPC) device).isPlaybackSupported()) {
            statusView.setText(ResourceUtil.getString(R.string.dev_status_power_saving));
            statusView.setVisibility(View.VISIBLE);
            if (isLeft) {
                statusView.setBackgroundResource(R.drawable.shape_solid_power_save_right);
            } else {
                statusView.setBackgroundResource(R.drawable.shape_solid_power_save_left);
            }
            statusView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_power_saving));
        } else {
            statusView.setVisibility(View.GONE);
        }
    }
}
