/*
 * Maps the cloud storage renewal event to an intent for the cloud storage device screen. The
 * message's device id travels under the "deviceId" extra so that screen knows which device to
 * show.
 */
package com.cydalin.ui.message.notify.action;

import android.content.Context;
import android.content.Intent;

import com.cydalin.ui.cloudstore.dev.CloudStoreDeviceActivity;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

/**
 * 云储存到期
 */
public class CloudStoreRenewAction extends GoAction {

    @Override
    public String[] getEventTypes() {
        return new String[]{"CLOUD_STORE_RENEW_FEE"};
    }

    @Override
    public Intent createIntent(Context context, GoMessage message) {
        Intent intent = new Intent(context, CloudStoreDeviceActivity.class);
        intent.putExtra("deviceId", message.deviceId);
        return intent;
    }
}
