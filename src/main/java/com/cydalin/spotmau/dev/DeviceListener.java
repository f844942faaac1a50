/*
 * Callback contract typed by device class D, passed to onDeviceAttached and onDeviceDetached, and
 * by result type T, passed to onResponse.
 */
package com.cydalin.spotmau.dev;

import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

public interface DeviceListener<D extends DeviceBase, T extends JsonResult> {

    void onStart();

    void onResponse(T response, List<String> data);

    void onStatusChanged(int status);

    void onDeviceAttached(D data);

    void onDeviceDetached(D data);

    void onStop();

}
