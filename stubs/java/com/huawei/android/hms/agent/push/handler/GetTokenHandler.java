// Stand-in for com.huawei.android.hms.agent.push.handler.GetTokenHandler (Huawei HMS Agent, not served by a registry).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
