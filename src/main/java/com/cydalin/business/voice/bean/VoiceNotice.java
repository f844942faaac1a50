package com.cydalin.business.voice.bean;

/**
 * Body of POST /v5/voice/tts: the text to speak and the talk mode (voice type) to speak it in.
 */
public class VoiceNotice {
    public String text;
    public int type;
}
