/*
 * Request to play the alarm sound for a given duration. The reply goes to a plain JsonResult.
 * valid always returns 0, so no duration is rejected before sending.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class PlayAlarmVoiceReq extends JsonPayload {
    /**
     * 持续时间
     */
    public int duration;

    public PlayAlarmVoiceReq(int duration) {
        this.duration = duration;
    }

    /**
     * Prints only the duration, for example PlayAlarmVoice{duration=5}.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PlayAlarmVoice{");
        sb.append("duration=").append(duration);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }
}
