/*
 * Decides which drawable a curtain tile shows and what status label it prints. The icon path and
 * the label path each parse a status string with the device's transformRealTimeStatus into a
 * CurtainStatusPayload and read close_per, where 100 minus close_per is the open share shown to
 * the user. A shared boundary check applies only to rolling dual-motor curtains, and where it
 * holds it turns off the open icon and blanks the label. The nested enum picks the drawables by
 * curtain type.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;
import com.cydalin.ui.device.adapter.DeviceNameUtils;
import com.cydalin.ui.device.bean.DeviceItem;

public class CurtainDeviceItem extends DeviceItem {

    public CurtainDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean interact) {
        // The cast assumes the item wraps a Curtain; the factory builds this item for the Curtain
        // category.
        return resolveIcon((Curtain) device, DeviceNameUtils.isDisconnected(device), interact);
    }

    /**
     * A non-interactive tile gets the plain icon whatever its connection state. Otherwise offline
     * wins over open, and the open icon is chosen only when isOpening reports an open or partly
     * open curtain.
     */
    public int resolveIcon(Curtain curtain, boolean isOffline, boolean interact) {
        DeviceIcon deivceIcon = DeviceIcon.getDeviceIcon(curtain.getCurtainType());
        if (!interact)
            return deivceIcon.normalId;
        return isOffline ? deivceIcon.oflineId : (isOpening() ? deivceIcon.openId : deivceIcon.normalId);
    }

    /**
     * Reads the item's inherited status string. An empty string, a null payload or a boundary
     * state gives false. Example: close_per 30 gives 100 - 30 = 70 > 0, so true; close_per 100
     * gives 0, so false.
     */
    private boolean isOpening() {
        if (!TextUtils.isEmpty(status)) {
            CurtainStatusPayload statusPayload = (CurtainStatusPayload) device.transformRealTimeStatus(status);
            if (statusPayload != null) {
                if (isAtBoundary(statusPayload))
                    return false;
                if (100 - statusPayload.close_per > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps each curtain type to three drawables. The constructor takes normal, open, offline in
     * that order, while the fields are declared normal, offline, open, so new entries must follow
     * the constructor order.
     */
    public enum DeviceIcon {
        LeftOpen(Curtain.CurtainType.LeftOpen, R.drawable.device_icon_curtain_off, R.drawable.device_icon_curtain_rightoff, R.drawable.device_icon_curtain_offline),//左开
        RightOpen(Curtain.CurtainType.RightOpen, R.drawable.device_icon_curtain_off, R.drawable.device_icon_curtain_leftoff, R.drawable.device_icon_curtain_offline),//右开
        UpDownOpen(Curtain.CurtainType.UpDownOpen, R.drawable.device_icon_curtainup_off, R.drawable.device_icon_curtainup_on, R.drawable.device_icon_curtainup_offline),//上-下-幕布
        LROpen(Curtain.CurtainType.LROpen, R.drawable.device_icon_curtain_off, R.drawable.device_icon_curtain_on, R.drawable.device_icon_curtain_offline),;//左-右-幕布

        final public int normalId, oflineId, openId;
        public final Curtain.CurtainType type;

        DeviceIcon(Curtain.CurtainType type, int normalId, int openId, int offlineId) {
            this.type = type;
            this.normalId = normalId;
            this.oflineId = offlineId;
            this.openId = openId;
        }

        /**
         * Scans all four entries in turn; a type with no entry, null included, falls back to
         * LROpen.
         */
        public static DeviceIcon getDeviceIcon(Curtain.CurtainType type) {
            for (DeviceIcon itemIcon : DeviceIcon.values()) {
                if (itemIcon.type == type)
                    return itemIcon;
            }
            return LROpen;
        }
    }

    @Override
    public void showStatus(TextView statusView, CategoryType categoryType, String status, boolean isLeft) {
        // Runs the base rendering first, so the curtain grid logic below has the last word on the
        // shared view.
        super.showStatus(statusView, categoryType, status, isLeft);
        showGridStatus(statusView, status, isLeft);
    }

    @Override
    public void showGridStatus(TextView statusView, String status, boolean isLeft) {
        // With an empty status, nothing happens after the base call and the view stays as the base
        // left it; a status that parses to null hides the view.
        super.showGridStatus(statusView, status, isLeft);
        if (!TextUtils.isEmpty(status)) {
            CurtainStatusPayload statusPayload = (CurtainStatusPayload) device.transformRealTimeStatus(status);
            if (statusPayload != null) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setTextColor(ResourceUtil.getColor(R.color.tab_list_alert_text_color));
                if (isLeft) {
                    statusView.setBackgroundResource(R.drawable.shape_solid_status_normal_right);
                } else {
                    statusView.setBackgroundResource(R.drawable.shape_solid_status_normal_left);
                }

                // The checks run in order. A boundary state keeps the view visible but empty, with
                // a transparent background. close_per 0 shows the open text, and 100 hides the
                // label. Any other value prints the open share, so close_per 40 shows 60%.
                if (isAtBoundary(statusPayload)) {
                    statusView.setText("");
                    statusView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
                } else if (statusPayload.close_per == 0) {
                    statusView.setText(ResourceUtil.getString(R.string.home_dev_curtain_open));
                } else if (100 == statusPayload.close_per) {
                    statusView.setVisibility(View.GONE);
                } else {
                    statusView.setText((100 - statusPayload.close_per) + "%");
                }
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies only to a dual-motor curtain that rolls (rollCurtain). A zero close or open
     * boundary, or close_per of -255, then counts as a boundary state, which blanks the label and
     * suppresses the open icon.
     */
    private boolean isAtBoundary(CurtainStatusPayload statusPayload) {
        return device != null && statusPayload != null && ((Curtain) device).rollCurtain &&((Curtain) device).isDualMotor() && (statusPayload.close_boundary == 0
                || statusPayload.open_boundary == 0
                || statusPayload.close_per == -255);
    }
}
