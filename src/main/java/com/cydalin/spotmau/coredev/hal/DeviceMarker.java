/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.cydalin.spotmau.coredev.hal;

public interface DeviceMarker {

}
