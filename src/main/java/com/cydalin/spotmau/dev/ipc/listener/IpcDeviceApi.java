/*
 * Declares IPC devices as a DeviceApi, adding no members of its own.
 */
package com.cydalin.spotmau.dev.ipc.listener;

public interface IpcDeviceApi extends com.cydalin.spotmau.coredev.api.DeviceApi {
}
