// Stand-in for com.coloros.mcssdk.PushManager (OPPO push (ColorOS mcssdk), not served by a registry): the members ui.message.push.PushBrandManagerOppo
// calls. There is no OPPO push service here, so asking for the registration again reaches nothing.
package com.coloros.mcssdk;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void getRegister() {
    }
}
