/*
 * Combines RootComponent with the onReady completion callback and adds no members of its own.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.corecomponent.api.RootComponent;

public interface DeviceApi extends RootComponent, DeviceMessageHandler.CompletionCallback {

}
