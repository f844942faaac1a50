// Stand-in for the old Weibo share API (com.sina.weibo.sdk 4.x, see WbSdk): sends a share to the
// Weibo app. Without the Weibo SDK nothing is sent; the message is only logged.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.isInstalled();
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        String text = message != null && message.textObject != null ? message.textObject.text : null;
        Log.w("WbShareHandler", "Weibo share is not available (registered=" + registered + "): " + text);
    }
}
