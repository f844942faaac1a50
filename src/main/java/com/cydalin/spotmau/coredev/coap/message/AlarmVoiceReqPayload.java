/*
 * Request body that picks an alarm voice by voice_type; the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class AlarmVoiceReqPayload extends JsonPayload {
    /**
     * 门铃类型：
     * 1-4：通用门铃。
     * 5-8：音乐门铃
     */
    public int voice_type;

    public AlarmVoiceReqPayload( int voice_type) {
        this.voice_type = voice_type;
    }

    @Override
    public String toString() {
        return "PlayAlarmVoice{" +
                "voice_type=" + voice_type +
                '}';
    }

    @Override
    public int valid() {
        // Returns 0 for any voice_type, so values outside 1-8 are not rejected here.
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}
