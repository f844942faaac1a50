/*
 * Sends HTTP log lines to Logs. log uses the fixed tag HttpLogger, while logWithTag passes the
 * caller's tag through at debug level.
 */
package com.cydalin.core.http.logger;

import com.cydalin.common.log.Logs;

/**
 * http日志打印实现
 */

public class HttpLogger implements HttpLogListener {

    @Override
    public void log(String message) {
        Logs.debug("HttpLogger", message);
    }

    @Override
    public void logDebug(String tag, String message) {
        Logs.error("HttpLogger",message);
    }

    @Override
    public void logWithTag(String tag, String message) {
        Logs.debug(tag, message);
    }
}
