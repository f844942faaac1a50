/*
 * Carries the launching Intent into BaseDoorLockPresenter and adds nothing of its own;
 * UserListPresenter reads the door lock from it.
 */
package com.cydalin.ui.doorlock.userlist;

import android.content.Intent;

import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

public class UserListParams extends BaseDoorLockPresenter {

	public UserListParams(Intent intent) {
		super(intent);
	}
}
