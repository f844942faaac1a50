/*
 * Holds the parsed outlet status produced by OutletDevice.transformRealTimeStatus: signal
 * strength, an optional night light state, the channel count and each channel's state.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.common.json.JsonResult;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Information of socket equipment
 */

public class OutletStatus extends JsonResult {
    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;

    public int signal;
    public Integer light_status;
    public int channel_num;
    public ArrayList<ChannelStatus> channels;
    public String dep_app_ver;

    public ArrayList<ChannelStatus> getChannels() {
        // Sorts the stored list in place on every call, so after the first call the field itself
        // stays in descending ch order; a null list stays null.
        if (null == channels) {
            return null;
        } else {
            Collections.sort(channels);
            return channels;
        }
    }

}
