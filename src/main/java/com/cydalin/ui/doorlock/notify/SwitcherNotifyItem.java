/*
 * Puts an LED light into the quick-control notification and toggles its power on tap. refresh
 * reads the real-time status, writes the name and chooses an icon from the product id and the
 * on/off status. performAction checks the device, its remote connection and a fresh status before
 * toggling, and shows a toast when it stops early. The item is not persistent.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.led.LedLightDevice;
import com.cydalin.spotmau.dev.led.payload.LedLightStatusPayload;

public class SwitcherNotifyItem extends NotifyItem {
    private LedLightDevice switcher;
    private LedLightStatusPayload status;

    public SwitcherNotifyItem(Context context, QuickNotificationManager.NotifyItemView callback, RemoteViews remoteViews,
                              DeviceBase device) {
        super(context, callback, remoteViews);
        // The cast means a device that is not a LedLightDevice throws ClassCastException; refresh
        // then draws the item at once.
        switcher = (LedLightDevice) device;
        refresh();
    }

    @Override
    public void performAction() {
        if (switcher == null) {
            Toast.makeText(context, R.string.global_invalid_device, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!switcher.isRemoteConnected()) {
            Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reads the current status at tap time, not the one cached by refresh.
        status = (LedLightStatusPayload) switcher.transformRealTimeStatus(switcher.getRealTimeStatus());
        if (status == null) {
            Toast.makeText(context, R.string.home_dev_no_status, Toast.LENGTH_SHORT).show();
            return;
        }

        toggle(status);
    }

    private void toggle(LedLightStatusPayload status) {
        // The loading toast appears before the command is sent, and a second toast later reports
        // the result.
        Toast.makeText(context, R.string.home_dev_switcher_open_loading, Toast.LENGTH_SHORT).show();
        // Only status 1 counts as on; any other value leads to powerOn.
        boolean open = status.status == 1;
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object o) {
                handleResult(code, (Boolean) o);
            }

            // Success depends only on code 200; the Boolean is not consulted.
            public void handleResult(int code, Boolean isSucc) {
                if (code == 200) {
                    Toast.makeText(context, R.string.home_dev_action_suc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.home_dev_action_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (!open) {
            switcher.powerOn(callback);
        } else {
            switcher.powerOff(callback);
        }
    }

    public void refresh() {
        status = (LedLightStatusPayload) switcher.transformRealTimeStatus(switcher.getRealTimeStatus());
        remoteViews.setTextViewText(itemView.textId, switcher.name);
        remoteViews.setImageViewResource(itemView.iconId, getIconId(status));
    }

    private int getIconId(LedLightStatusPayload status) {
        LedIcon icon = LedIcon.getDeviceIcon(switcher.productId);
        int iconId;
        // A missing status is treated as off.
        boolean isOff = !(status != null && status.status == 1);
        // Disconnection is checked first, so an offline light shows oflineId whatever its last
        // status was.
        if (switcher.isRemoteDisconnected()) {
            iconId = icon.oflineId;
        } else if (isOff) {
            iconId = icon.normalId;
        } else {
            iconId = icon.openId;
        }

        return iconId;
    }


    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Icon sets keyed by productId, passed in the order off, on, offline; LedRope and LedRope2
     * share the same drawables.
     */
    enum LedIcon {
        LedLight(2800, R.drawable.widget_icon_colorlight_off, R.drawable.widget_icon_colorlight_on, R.drawable.widget_icon_colorlight_offline),
        LedWhite(2801, R.drawable.widget_icon_sunlight_off, R.drawable.widget_icon_sunlight_on, R.drawable.widget_icon_sunlight_offline),
        LedRope(2802, R.drawable.widget_icon_colorrope_off, R.drawable.widget_icon_colorrope_on, R.drawable.widget_icon_colorrope_offline),
        LedRope2(2803, R.drawable.widget_icon_colorrope_off, R.drawable.widget_icon_colorrope_on, R.drawable.widget_icon_colorrope_offline);

        public final int productId;
        public final int normalId;
        public final int openId;
        public final int oflineId;

        LedIcon(int productId, int off, int on, int offline) {
            this.productId = productId;
            this.normalId = off;
            this.oflineId = offline;
            this.openId = on;
        }

        /**
         * Returns the first entry whose productId matches, so 2802 gives LedRope; an unlisted id
         * falls back to LedLight.
         */
        public static LedIcon getDeviceIcon(int productId) {
            LedIcon[] categories = LedIcon.values();
            for (LedIcon category : categories) {
                if (category.productId == productId)
                    return category;
            }

            return LedLight;
        }
    }
}
