// Stand-in for the iFlytek AIUI SDK (not served by any registry). The speech cloud can't be
// reached from here: the agent accepts every message, and a request that needs the cloud (writing
// audio or text, starting to record) is answered on the main thread with the SDK's error event
// (type 2) and its "no network" code 20001.
package com.iflytek.aiui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AIUIAgent {

    static final int EVENT_ERROR = 2;
    static final int ERROR_NO_NETWORK = 20001;
    static final int CMD_WRITE = 2;
    static final int CMD_START_RECORD = 22;

    private final AIUIListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    private AIUIAgent(AIUIListener listener) {
        this.listener = listener;
    }

    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        return new AIUIAgent(listener);
    }

    public void sendMessage(AIUIMessage message) {
        if (destroyed || message == null || listener == null) {
            return;
        }
        if (message.msgType == CMD_WRITE || message.msgType == CMD_START_RECORD) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        listener.onEvent(new AIUIEvent(EVENT_ERROR, ERROR_NO_NETWORK, 0, "speech service unavailable", null));
                    }
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
