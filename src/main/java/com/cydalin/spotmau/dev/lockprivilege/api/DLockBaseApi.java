package com.cydalin.spotmau.dev.lockprivilege.api;

import com.cydalin.spotmau.coredev.api.DeviceApi;

/**
 * DLock Base Api
 */

public interface DLockBaseApi extends DeviceApi {


}
