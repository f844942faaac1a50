/*
 * Declares a device message handler that also nests a result callback reporting success, a numeric
 * result code, or failure per key.
 */
package com.cydalin.spotmau.coredev.coap.interfaces;

import com.cydalin.spotmau.coredev.api.DeviceMessageHandler;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public interface CoapCallbacks extends DeviceMessageHandler {

    interface ResultCallback {
        void onSuccess(DeviceBase dev, String key);

        void onResultCode(DeviceBase dev, int resultCode, String key);

        void onFailure(String key);
    }
}
