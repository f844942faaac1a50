package com.cydalin.spotmau.dev.outlet;

import com.cydalin.spotmau.dev.DeviceListener;

/**
 * 插座控制接口
 */
public interface OutletController extends DeviceListener {

}
