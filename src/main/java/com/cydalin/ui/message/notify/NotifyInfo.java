package com.cydalin.ui.message.notify;

import android.app.PendingIntent;

/**
 * Plain holder passed to postNotification. The id defaults to 0x111, the shared id for merged
 * message notifications.
 */
public class NotifyInfo {
    // 是否取消前面的通知
    boolean cancelPrevious;
    // 通知标题
    String title;
    // 通知内容
    String text;
    // 通知ID
    int id = 0x111;
    // 是否静默
    boolean silent;
    // 内容跳转
    PendingIntent contentIntent;

}
