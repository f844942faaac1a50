package com.cydalin.spotmau.dev.outlet;

import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;

import java.util.List;

/**
 * 插座控制接口
 * The view side of OutletControllerImpl: it reports the bound outlet, its connection, errors
 * (-1 offline, -2 command failed) and each new status here.
 */
public interface OutletController {

    void onDeviceUpdated(OutletDevice device);

    void onDeviceRemoved(OutletDevice device);

    void onConnected();

    void onDisconnected();

    void onError(int code);

    void onStatusUpdated(OutletStatus status, List list);

}
