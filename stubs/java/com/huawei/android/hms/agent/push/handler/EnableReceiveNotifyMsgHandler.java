// Stand-in for com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler (Huawei HMS Agent, not served by a registry).
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNotifyMsgHandler {
    void onResult(int rtnCode);
}
