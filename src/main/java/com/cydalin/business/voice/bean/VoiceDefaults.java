package com.cydalin.business.voice.bean;

import java.util.List;

/**
 * The doorbell's built-in tone lists, as GET /v5/dev/setting/mdb/{device_id} returns them for the
 * "default_ring_tones" or "default_alert_tones" params.
 */
public class VoiceDefaults {
    private List<VoiceData> default_ring_tones;
    private List<VoiceData> default_alert_tones;

    public List<VoiceData> getDefaultRingTones() {
        return default_ring_tones;
    }

    public List<VoiceData> getDefaultAlertTones() {
        return default_alert_tones;
    }
}
