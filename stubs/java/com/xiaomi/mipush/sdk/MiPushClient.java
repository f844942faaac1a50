// Stand-in for com.xiaomi.mipush.sdk.MiPushClient (Xiaomi MiPush, not served by a registry): the member ui.message.push.PushBrandManager
// calls. There is no Xiaomi push service here, so registering reaches nothing and no token comes back.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
