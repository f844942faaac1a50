// Stand-in for com.huawei.android.hms.agent.common.handler.ConnectHandler (Huawei HMS Agent, not served by a registry).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
