/*
 * Puts a curtain into the quick-control notification and moves it on tap. refresh reads the
 * real-time status, writes the name and picks an icon from the curtain type and close_per.
 * performAction checks the device, its remote connection and its status before choosing a
 * direction, and shows a toast whenever it stops early or a result arrives. The item is not
 * persistent.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;

public class CurtainNotifyItem extends NotifyItem {

    /**
     * Cast from the device passed to the constructor, so a device that is not a Curtain makes the
     * constructor throw ClassCastException.
     */
    Curtain curtain;
    /**
     * Holds the last status read; each refresh and each performAction overwrites it.
     */
    private CurtainStatusPayload status;

    public CurtainNotifyItem(Context context, QuickNotificationManager.NotifyItemView callback, RemoteViews remoteViews, DeviceBase device) {
        super(context, callback, remoteViews);
        curtain = (Curtain) device;
        refresh();
    }

    @Override
    public void performAction() {
        if (curtain == null) {
            Toast.makeText(context, R.string.global_invalid_device, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!curtain.isRemoteConnected()) {
            Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        // The status is read fresh at tap time rather than taken from the last refresh.
        status = (CurtainStatusPayload) curtain.transformRealTimeStatus(curtain.getRealTimeStatus());
        if (status == null) {
            Toast.makeText(context, R.string.home_dev_no_status, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a close_per of exactly 100 opens; any other value, such as 40, closes.
        if (status.close_per == 100)
            open();
        else
            close();
    }

    private void open() {
        moveTo(100);
    }

    private void close() {
        moveTo(0);
    }

    /**
     * Sends the complement of stepValue: open calls moveTo(100), which sends 0, and close calls
     * moveTo(0), which sends 100.
     */
    private void moveTo(int stepValue) {
        curtain.moveCurtain(100 - stepValue, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object o) {
                handleResult(code, (Boolean) o);
            }

            // Only code 200 counts as success; the Boolean payload is not consulted.
            public void handleResult(int code, Boolean isSucc) {
                Logs.debug("CurtainNotifyItem", "close:status=" + code);
                if (code == 200)
                    Toast.makeText(context, R.string.curtain_progress_succeed, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, R.string.curtain_progress_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rewrites the text and icon in the shared RemoteViews and does not itself post the
     * notification.
     */
    public void refresh() {
        status = (CurtainStatusPayload) curtain.transformRealTimeStatus(curtain.getRealTimeStatus());
        remoteViews.setTextViewText(itemView.textId, curtain.name);
        remoteViews.setImageViewResource(itemView.iconId, getIconId(status));
    }

    private int getIconId(CurtainStatusPayload status) {
        CurtainIcon icon = CurtainIcon.getDeviceIcon(curtain.getCurtainType());
        // An offline device or a missing status takes precedence over position; after that,
        // close_per 100 picks normalId and any other value picks openId.
        if (!curtain.isRemoteConnected() || status == null)
            return icon.oflineId;
        return status.close_per == 100 ? icon.normalId : icon.openId;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Drawables for each curtain type, passed to the constructor in the order off, on, offline.
     */
    enum CurtainIcon {
        LeftOpen(Curtain.CurtainType.LeftOpen, R.drawable.widget_icon_curtainleft_offline, R.drawable.widget_icon_curtainleft_on, R.drawable.widget_icon_curtainleft_offline),
        RightOpen(Curtain.CurtainType.RightOpen, R.drawable.widget_icon_curtainright_offline, R.drawable.widget_icon_curtainright_on, R.drawable.widget_icon_curtainright_offline),
        UpDownOpen(Curtain.CurtainType.UpDownOpen, R.drawable.widget_icon_curtainup_off, R.drawable.widget_icon_curtainup_on, R.drawable.widget_icon_curtainup_offline),
        LROpen(Curtain.CurtainType.LROpen, R.drawable.widget_icon_curtain_off, R.drawable.widget_icon_curtaindouble_on, R.drawable.widget_icon_curtaindouble_offline);

        public final Curtain.CurtainType type;
        public final int normalId;
        public final int openId;
        public final int oflineId;

        CurtainIcon(Curtain.CurtainType flag, int off, int on, int offline) {
            this.type = flag;
            this.normalId = off;
            this.oflineId = offline;
            this.openId = on;
        }

        /**
         * Linear search by type; a type with no entry, including null, falls back to LROpen.
         */
        public static CurtainIcon getDeviceIcon(Curtain.CurtainType type) {
            CurtainIcon[] categories = CurtainIcon.values();
            for (CurtainIcon category : categories) {
                if (category.type == type)
                    return category;
            }

            return LROpen;
        }
    }
}
