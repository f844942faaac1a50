/*
 * Request body that sets a voice volume with an optional password; the reply is a plain
 * JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class SetVoiceReqPayload extends JsonPayload {
    /**
     * 门铃音量。0-100
     */
    public int voice;

    /**
     * 门锁密码，默认是空；其他操作时会生成
     */
    public String pwd;

    public SetVoiceReqPayload(int voice, String pwd) {
        this.voice = voice;
        this.pwd = pwd;
    }

    /**
     * Leaves pwd null.
     */
    public SetVoiceReqPayload(int voice) {
        this.voice = voice;
    }

    @Override
    public String toString() {
        // Prints pwd as given, so after the one-argument form with voice 50 the text reads
        // voice=50, pwd='null'.
        return "DLookSetVoiceReqPayload{" +
                "voice=" + voice +
                ", pwd='" + pwd + '\'' +
                '}';
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}
