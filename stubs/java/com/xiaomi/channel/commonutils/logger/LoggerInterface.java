// Stand-in for com.xiaomi.channel.commonutils.logger.LoggerInterface (Xiaomi MiPush, not served by a registry): the two log methods that
// ui.message.push.PushBrandManager's logger implements.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content, Throwable t);

    void log(String content);
}
