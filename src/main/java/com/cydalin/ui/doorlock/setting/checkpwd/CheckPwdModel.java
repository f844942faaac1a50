/*
 * Model for the password check, built from the launching Intent; requestVerify passes the password
 * and callback straight to the inherited doorLock's fetchPasswordById.
 */
package com.cydalin.ui.doorlock.setting.checkpwd;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

public class CheckPwdModel extends BaseDoorLockPresenter
{
	public CheckPwdModel(Intent intent)
	{
		super(intent);
	}

	/**
	 * 请求校验
	 */
	public void requestVerify(String password, ResultCallback<String> callback)
	{
		doorLock.fetchPasswordById(password, callback);
	}
}
