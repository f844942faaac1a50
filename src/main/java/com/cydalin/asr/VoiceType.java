package com.cydalin.asr;

/**
 * Voices the speech engine reads answers with; getName is the engine's voice name (vcn).
 */
public enum VoiceType {

    ChongChong("x_chongchong");

    private final String name;

    VoiceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
