/*
 * Handles OPPO registration results. A result code of 0 reports the register id as the OPPO token,
 * and any other code asks the SDK for the register id again.
 */
package com.cydalin.ui.message.push;

import com.coloros.mcssdk.PushManager;
import com.cydalin.common.log.Logs;
import com.cydalin.ui.message.MessageTokenUtils;

/**
 * Oppo
 */
class PushBrandManagerOppo extends NoOpOppoCallback {
    PushBrandManager pushBrandManager;

    @Override
    public void onRegister(int i, String s) {
        Logs.debug("PushBrandManager", "initOppoPush code: " + i + "  registerId: " + s);
        if (i == 0) {
            MessageTokenUtils.updateToken(s, PushBrand.OPPO.getBrandName());
        } else {
            // Stops after two retries, counted in PushBrandManager's retryCount; each retry's
            // result lands back in this method.
            if (pushBrandManager.retryCount >= 2) {
                return;
            }
            PushManager.getInstance().getRegister();
            pushBrandManager.retryCount += 1;
        }
    }
}
