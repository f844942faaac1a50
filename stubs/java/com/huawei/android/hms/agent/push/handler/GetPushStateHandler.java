// Stand-in for com.huawei.android.hms.agent.push.handler.GetPushStateHandler (Huawei HMS Agent, not served by a registry).
package com.huawei.android.hms.agent.push.handler;

public interface GetPushStateHandler {
    void onResult(int rtnCode);
}
