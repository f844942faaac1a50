/*
 * Model for saving the password, built from the launching Intent; requestSetPassword hands the
 * password and callback to the inherited doorLock's addPassword.
 */
package com.cydalin.ui.doorlock.setting.threatpwd;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

public class ThreatPwdModel extends BaseDoorLockPresenter
{
	public ThreatPwdModel(Intent intent)
	{
		super(intent);
	}

	/**
	 * 请求设置胁迫密码
	 */
	public void requestSetPassword(String password, ResultCallback<JsonResult> callback)
	{
		doorLock.addPassword(password, callback);
	}
}
