/*
 * Deprecated request that sets the voice flag, optionally with pwd; valid() always returns 0 and a
 * plain JsonResult serves as the reply.
 */
package com.cydalin.spotmau.dev.door.bean;

/**
 * 声音设置请求
 **/
@Deprecated
public class LockVoiceSetReq extends com.cydalin.common.json.JsonPayload {
    /**
     * 是否静音
     */
    public int voice;
    public String pwd;

    public LockVoiceSetReq(int voice, String pwd) {
        this.voice = voice;
        this.pwd = pwd;
    }

    /**
     * Leaves pwd null, so toString prints pwd='null'.
     */
    public LockVoiceSetReq(int voice) {
        this.voice=voice;
    }

    @Override
    public String toString() {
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
    public com.cydalin.common.json.JsonResult newResPayload() {
        return new com.cydalin.common.json.JsonResult();
    }
}
