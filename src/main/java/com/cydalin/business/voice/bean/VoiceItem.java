package com.cydalin.business.voice.bean;

/**
 * Body of PUT /v5/voice/device/{devId}/audio/{voiceId}: the clip's new name.
 */
public class VoiceItem {
    public String name;
}
