/*
 * Central box model that adds a logged reboot command on top of the shared device detail model.
 */
package com.cydalin.ui.device.detail.cbox;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.ui.device.detail.base.BaseDetailModel;

public class CentralBoxModelImpl extends BaseDetailModel<CentralBoxContract.CentralBoxPresenter> implements CentralBoxContract.CentralBoxModel {
    public CentralBoxModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void rebootDevice(ResultCallback<Boolean> callback) {
        // The usage event is sent before the command, so it is recorded whether or not the reboot
        // succeeds.
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-wg", "shebei-shezhi-wg-chongqi", 1, device.id);

        device.rebootDevice(callback);
    }
}
