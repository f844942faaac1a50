/*
 * View side of a device screen, declared with a BaseView-typed presenter. It also receives
 * device-add, state and status events, plus event codes and full-refresh requests.
 */
package com.cydalin.ui.mdb.contract;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;

public interface DeviceView extends MvpContract.ViewHoldingPresenter<BaseView>, IDeviceSourceOperation.DeviceAddListener, DeviceEvents.StateListener, DeviceEvents.StatusListener {

    void onEventCode(int state);

    void refreshAll();
}
