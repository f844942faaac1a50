package com.cydalin.business.voice.bean;

/**
 * Upload body of POST /v5/voice/device/{devId}/audio: the clip Base64-encoded, its format, length
 * in seconds and name.
 */
public class VoiceAudioInfo {
    public String audio;
    public String format;
    public int time;
    public String name;
}
