package com.cydalin.spotmau.dev.switcher;

import com.cydalin.spotmau.dev.DeviceListener;

/**
 * Lets SwitchDevice itself be passed wherever a DeviceListener is expected.
 */
public interface SwitchDeviceInterface extends DeviceListener{
}
