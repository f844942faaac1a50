/*
 * Request payload with one ai_voice_box int, set to OPEN (1) or CLOSE (0); newResPayload returns
 * null rather than a response object.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.ReqPayload;
import com.cydalin.common.json.ResPayload;

public class AiVoiceBoxSettingReq extends ReqPayload {
    public int ai_voice_box;

    public static final int OPEN = 1;
    public static final int CLOSE = 0;

    @Override
    public ResPayload newResPayload() {
        return null;
    }
}
