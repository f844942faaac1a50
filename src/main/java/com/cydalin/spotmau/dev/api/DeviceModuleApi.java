/*
 * Component key for the device module; adds nothing to DeviceApi.
 */
package com.cydalin.spotmau.dev.api;

import com.cydalin.spotmau.coredev.api.DeviceApi;

public interface DeviceModuleApi extends DeviceApi {
}
