/*
 * Adds nothing to BaseDoorLockPresenter; DoorLockDeleteMethodPresenter casts to it to reach
 * getDoorLock.
 */
package com.cydalin.ui.doorlock.privilege.method;

import android.content.Intent;

import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

public class DoorLockOpenMethodModel extends BaseDoorLockPresenter {

    public DoorLockOpenMethodModel(Intent intent) {
        super(intent);
    }
}
