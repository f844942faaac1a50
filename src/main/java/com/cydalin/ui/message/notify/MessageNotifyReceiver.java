/*
 * Receives the notification broadcasts built by its two factory methods, which share one action
 * and differ only in a boolean extra, and hands them to the MessageNotifier instance.
 */
package com.cydalin.ui.message.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageNotifyReceiver extends BroadcastReceiver {

    /**
     * 通知事件
     */
    public static String ACTION = "com.cydalin.message.notify";

    /**
     * on receive
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // CONTENT is tested first, so an intent carrying both flags is handled as a click.
        if (intent.getBooleanExtra("CONTENT", false)) {
            MessageNotifier.getInstance().onNotifyClick(intent);
        } else if (intent.getBooleanExtra("DELETE", false)) {
            MessageNotifier.getInstance().onNotifyRemove(intent);
        }
    }

    /**
     * create content intent
     *
     * @return 返回Intent
     */
    public static Intent createContentIntent() {
        Intent intent = new Intent(ACTION);
        intent.putExtra("CONTENT", true);
        return intent;
    }

    /**
     * create delete intent
     *
     * @return 返回Intent
     */
    public static Intent createDeleteIntent() {
        Intent intent = new Intent(ACTION);
        intent.putExtra("DELETE", true);
        return intent;
    }

}
