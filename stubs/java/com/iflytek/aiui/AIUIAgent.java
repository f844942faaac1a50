// Stand-in for the iFlytek AIUI SDK (not served by any registry). The speech cloud can't be
// reached from here, so the agent answers on the main thread in the SDK's own events: a written
// text request (write, data_type=text) is heard as that text (a result of sub "iat") and answered
// by a custom result (sub "tpp") with status 200 and the request's text as the answer; a voice
// request (start recording) hears nothing on this host and ends in a VAD event of "no speech
// before the timeout". Other messages are taken without an answer.
package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AIUIAgent {

    static final int EVENT_RESULT = 1;
    static final int EVENT_VAD = 6;
    static final int VAD_BOS_TIMEOUT = 3;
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
        if (message.msgType == CMD_WRITE && message.params != null && message.params.contains("data_type=text")) {
            String text = new String(message.data, StandardCharsets.UTF_8);
            String sentence = "{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(text) + "}]}],\"ls\":true,\"pgs\":\"apd\"}";
            answer(result("iat", "{\"text\":" + JSONObject.quote(sentence) + "}"));
            answer(result("tpp", "{\"status\":200,\"result\":{\"type\":\"text\",\"text\":" + JSONObject.quote(text) + "}}"));
        } else if (message.msgType == CMD_START_RECORD) {
            answer(new AIUIEvent(EVENT_VAD, VAD_BOS_TIMEOUT, 0, "", null));
        }
    }

    /** A result event: its content, under the id the info names, in the data bundle. */
    private static AIUIEvent result(String sub, String content) {
        Bundle data = new Bundle();
        data.putByteArray("1", content.getBytes(StandardCharsets.UTF_8));
        String info = "{\"data\":[{\"params\":{\"sub\":\"" + sub + "\"},\"content\":[{\"cnt_id\":\"1\",\"dte\":\"utf8\",\"dtf\":\"json\"}]}]}";
        return new AIUIEvent(EVENT_RESULT, 0, 0, info, data);
    }

    private void answer(final AIUIEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onEvent(event);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
