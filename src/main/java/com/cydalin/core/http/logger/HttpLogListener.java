/*
 * Adds two tag-taking log calls to OkHttp's logging-interceptor logger.
 */
package com.cydalin.core.http.logger;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 自定义log输出，替换okhttp3的log
 */

public interface HttpLogListener extends HttpLoggingInterceptor.Logger {
    void logDebug(String tag, String message);
    void logWithTag(String tag, String message);
}
