package com.cydalin.business.voice.listener;

import com.cydalin.business.voice.bean.VoiceData;

/**
 * Playback events of VoiceManager's player. status: -1 error, 0 preparing, 1 playing, 2 the clip
 * paused or ended, 3 playback stopped. progress is the played share in percent.
 */
public interface VoicePlayerListener {
    void onProgressChanged(VoiceData voiceData, int progress);

    void onStatusChanged(VoiceData voiceData, int status);
}
