/*
 * Renders a LED light tile; the nested enum picks its drawables by the device's product id. The
 * icon is the normal one when the tile is not interactive and the offline one when the device
 * reports remote disconnection. It is the open one when the real-time status parses to status 1. A
 * tap opens the LED light screen.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.led.LedLightDevice;
import com.cydalin.spotmau.dev.led.payload.LedLightStatusPayload;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.bean.DeviceItem;

public class LedLightDeviceItem extends DeviceItem {

    public LedLightDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public boolean onShowControlPage(Context context) {
        ActivityLauncher.openLedLight(context, device.id);
        return true;
    }

    @Override
    public boolean checkDeviceClick(Context context) {
        return true;
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean interact) {
        // The cast assumes a LedLightDevice. The status comes from the device's own
        // getRealTimeStatus, not from DeviceCenter. Example: a connected device with product id
        // 2801 and status 1 gets LedWhite's open drawable.
        DeviceIcon deivceIcon = DeviceIcon.getDeviceIcon(((LedLightDevice) device).productId);
        if (!interact) {
            return deivceIcon.normalId;
        }
        boolean disconnected = device.isRemoteDisconnected();
        LedLightStatusPayload statusPayload = (LedLightStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
        // A null payload counts as off.
        boolean openLed = statusPayload != null && statusPayload.status == 1;
        return disconnected ? deivceIcon.oflineId : (openLed ? deivceIcon.openId : deivceIcon.normalId);
    }

    public enum DeviceIcon {
        LedLight(2800, R.drawable.d_ic_colorlight_n, R.drawable.d_ic_colorlight_p, R.drawable.d_ic_colorlight_g),//普通彩灯
        LedWhite(2801, R.drawable.d_ic_sunlight_n, R.drawable.d_ic_sunlight_p, R.drawable.d_ic_sunlight_g),//白色灯
        LedRope(2802, R.drawable.d_ic_colorrope_n, R.drawable.d_ic_colorrope_p, R.drawable.d_ic_colorrope_g),//彩灯灯带
        LedRope2(2803, R.drawable.d_ic_colorrope_n, R.drawable.d_ic_colorrope_p, R.drawable.d_ic_colorrope_g),//彩灯灯带
        ;

        final public int normalId, oflineId, openId;
        public final int productId;

        DeviceIcon(int productId, int normalId, int openId, int offlineId) {
            this.productId = productId;
            this.normalId = normalId;
            this.oflineId = offlineId;
            this.openId = openId;
        }

        /**
         * Unknown product ids fall back to the LedLight entry; LedRope and LedRope2 share their
         * drawables.
         */
        public static DeviceIcon getDeviceIcon(int productId) {
            for (DeviceIcon itemIcon : DeviceIcon.values()) {
                if (itemIcon.productId == productId) {
                    return itemIcon;
                }
            }
            return LedLight;
        }
    }
}
