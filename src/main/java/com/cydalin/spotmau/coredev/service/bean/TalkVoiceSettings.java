/*
 * Reply shape for the talk_voice query: one map from setting key to integer value, reachable as a
 * public field or through the getter and setter.
 */
package com.cydalin.spotmau.coredev.service.bean;

import java.util.Map;

public class TalkVoiceSettings {

    public Map<String,Integer> talk_voice;

    public Map<String,Integer> getTalk_voice() {
        return talk_voice;
    }

    public void setTalk_voice(Map<String,Integer> talk_voice) {
        this.talk_voice = talk_voice;
    }
}
