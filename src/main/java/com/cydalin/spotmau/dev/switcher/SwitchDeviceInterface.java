package com.cydalin.spotmau.dev.switcher;

import com.cydalin.spotmau.dev.switcher2.SwitchStatus;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;

import java.util.List;

/**
 * The view side of SwitchDevice: it reports the bound switch, its channel names, its connection,
 * errors (-1 offline, -2 command failed) and each new status here.
 */
public interface SwitchDeviceInterface {

    void onDeviceChanged(SwitcherDevice device);

    void onDeviceNameChanged(SwitcherDevice device);

    void onConnected();

    void onDisconnected();

    void onError(int errorCode);

    void onStatusChanged(SwitchStatus status, List<String> updateKeys);
}
