// Stand-in for com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler (Huawei HMS Agent, not served by a registry).
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNormalMsgHandler {
    void onResult(int rtnCode);
}
