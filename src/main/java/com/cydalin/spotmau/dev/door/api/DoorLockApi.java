package com.cydalin.spotmau.dev.door.api;

import com.cydalin.spotmau.coredev.api.DeviceApi;

/**
 * 门锁接口类
 *
 */
public interface DoorLockApi extends DeviceApi {

}
