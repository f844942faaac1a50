/*
 * Concrete BaseDoorLockPresenter with no additions, for a presenter's createModel when the shared
 * lock lookup and status forwarding suffice.
 */
package com.cydalin.ui.doorlock.base;

import android.content.Intent;

/**
 * 提供可直接创建的BaseDoorLockPresenter对象。
 *
 * @see BaseMvpPresenter
 */
public class DefaultDoorLockPresenter extends BaseDoorLockPresenter{
    /**
     * @param intent 需要传入deviceId参数值。
     */
    public DefaultDoorLockPresenter(Intent intent) {
        super(intent);
    }
}
