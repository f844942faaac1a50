/*
 * Central device entry point that handles device messages and readiness, exposes the GPB and store
 * APIs, and binds devices.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.corecomponent.api.RootComponent;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.service.api.DeviceApi;

public interface DeviceCoreApi extends RootComponent, DeviceMessageHandler, DeviceMessageHandler.CompletionCallback {

    GpbApi getGpbApi();

    /**
	 * @return store API
	 */
	DeviceApi getStore();
	

	/*
    绑定设备
	 */
	void bindDevice(int type, DeviceLookup lookup);

}
