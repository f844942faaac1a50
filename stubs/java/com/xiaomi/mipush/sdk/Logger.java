// Stand-in for com.xiaomi.mipush.sdk.Logger (Xiaomi MiPush, not served by a registry): keeps the logger ui.message.push.PushBrandManager sets.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }
}
