/*
 * Callback HttpHelper fires when a request's resulting code is 401.
 */
package com.cydalin.core.http;

public interface UnauthorizedListener {
    void onUnauthorized();
}
