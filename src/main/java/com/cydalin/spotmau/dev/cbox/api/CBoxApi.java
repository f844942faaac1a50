/*
 * Component key for the central box module; adds nothing to DeviceApi.
 */
package com.cydalin.spotmau.dev.cbox.api;

import com.cydalin.spotmau.coredev.api.DeviceApi;

public interface CBoxApi extends DeviceApi{

}
