// Stand-in for the old Weibo share API (com.sina.weibo.sdk 4.x: WbSdk, WbShareHandler; the served
// Weibo SDK no longer has them): the members WeiboShareHandler calls. No Weibo app or service
// stands behind it; shares are logged and dropped.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean isInstalled() {
        return authInfo != null;
    }
}
