// Stand-in for com.huawei.android.hms.agent.HMSAgent (Huawei HMS Agent, not served by a registry): the members ui.message.push.PushBrandManager
// calls. There is no HMS core here: nothing connects and no token or push state is ever reported.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    private HMSAgent() {
    }

    public static boolean init(Application app) {
        return false;
    }

    public static void connect(Activity activity, ConnectHandler callback) {
    }

    public static void destroy() {
    }

    public static final class Push {
        private Push() {
        }

        public static void enableReceiveNormalMsg(boolean enable, EnableReceiveNormalMsgHandler handler) {
        }

        public static void enableReceiveNotifyMsg(boolean enable, EnableReceiveNotifyMsgHandler handler) {
        }

        public static void getToken(GetTokenHandler handler) {
        }

        public static void getPushState(GetPushStateHandler handler) {
        }
    }
}
