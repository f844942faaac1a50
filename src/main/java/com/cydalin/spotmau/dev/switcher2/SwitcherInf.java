/*
 * Holds a switch's server-side record: device id, name, channel list and per-channel names. Its
 * lookup turns a channel id into a display label for SwitcherDevice.
 */
package com.cydalin.spotmau.dev.switcher2;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.hal.DeviceMarker;

import java.util.ArrayList;

public class SwitcherInf implements DeviceMarker {
    public String device_id;
    public String name;
    public ArrayList<ChannelInfo> channels;
    public ChannelSet name_setting;


    /**
     * Only ch1, ch2 and ch3 are recognized, and any other id gives an empty string. A missing
     * name_setting or an empty name falls back to that channel's default label.
     */
    public String getChannelName(String ch) {
        String channelName = "";
        if (ch.equals("ch1")) {
            channelName = name_setting==null?"开关1":TextUtils.isEmpty(name_setting.ch1)?"开关1":name_setting.ch1;
        } else if (ch.equals("ch2")) {
            channelName = name_setting==null?"开关2":TextUtils.isEmpty(name_setting.ch2)?"开关2":name_setting.ch2;
        } else if (ch.equals("ch3")) {
            channelName = name_setting==null?"开关3":TextUtils.isEmpty(name_setting.ch3)?"开关3":name_setting.ch3;
        }
        return channelName;
    }



    @Override
    public String toString() {
        return "SwitcherInf [device_id=" + device_id + ", name=" + name + ", channels=" + channels + ", channelSet=" + name_setting + "]";
    }


}
