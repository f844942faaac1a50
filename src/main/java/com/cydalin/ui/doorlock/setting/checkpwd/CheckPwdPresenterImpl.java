/*
 * Checks a typed password against a door lock and reports the outcome to a CheckPwdView.
 * verifyPassword logs a usage event, registers a switch listener on the shared Bluetooth helper
 * and starts a connection. When the listener reports turnOn true and checkCanVerify passes,
 * doVerify asks the model to verify, and the callback routes the reply. Code 200 passes the
 * returned string to onPasswordValidated; any other code clears the input and shows a tip from one
 * of two code tables, chosen by the lock's CoAP version. The view field and deviceStatus are state
 * shared across these steps.
 */
package com.cydalin.ui.doorlock.setting.checkpwd;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;

import java.util.List;

public class CheckPwdPresenterImpl extends BaseMvpPresenter<BaseDoorLockPresenter, CheckPwdContract.CheckPwdView> implements CheckPwdContract.CheckPwdPresenter
{
	/**
	 * Set by each getView() call in checkCanVerify and confirmAndVerify; doVerify and both error
	 * tables use this cached value without fetching it again.
	 */
	private CheckPwdContract.CheckPwdView view;
	/**
	 * Last known lock status, seeded from the model in the constructor and replaced on each
	 * onDeviceStatusChanged; null makes checkCanVerify refuse.
	 */
	private LockStatusResPayload deviceStatus;

	public CheckPwdPresenterImpl(Intent intent)
	{
		super(intent);
		// The cast assumes model is a CheckPwdModel, the type createModel returns.
		deviceStatus = ((CheckPwdModel) model).getDeviceInfo();
	}

	protected BaseDoorLockPresenter buildModel(Intent intent)
	{
		return createModel(intent);
	}

	/**
	 * The declared return type keeps every cast of model to CheckPwdModel in this class valid,
	 * including in overrides.
	 */
	protected CheckPwdModel createModel(Intent intent)
	{
		return new CheckPwdModel(intent);
	}

	@Override
	public void onDeviceStatusChanged(LockStatusResPayload status, List alarms)
	{
		super.onDeviceStatusChanged(status, alarms);
		deviceStatus = status;
	}

	@Override
	public void verifyPassword(String password)
	{
		confirmAndVerify(password);
	}

	/**
	 * Gate run after the connection reports on: it returns false silently when the view is gone,
	 * with a tip when no status is known, and with an error when freeze equals 1.
	 */
	private boolean checkCanVerify()
	{
		view = getView();
		if (view == null)
			return false;
		if (deviceStatus == null)
		{
			view.showTipToast(R.string.doorlock_safesettings_no_status);
			return false;
		}
		if (deviceStatus.freeze == 1)
		{
			view.showError(ResourceUtil.getString(R.string.dlock_freeze_wait));
			return false;
		}
		return true;
	}


	private void confirmAndVerify(final String password)
	{
		view = getView();
		if (view == null)
			return;
		// The usage event is logged with the lock id before any connection attempt, so it is sent
		// even when verification later fails.
		UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms", "shebei-shezhi-ms-xiepoqiyong", 1, ((CheckPwdModel) model).getDoorLock().id);
		BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener()
		{
			@Override
			public void onEnabledChanged(boolean turnOn)
			{
				// Verification starts only when the switch reports on and the status gate passes;
				// a turnOn of false does nothing and leaves the input as typed.
				if (turnOn && checkCanVerify())
					doVerify(password);
			}
		});
		// The view's context is cast to Activity, so the view must be hosted by an Activity.
		BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), ((CheckPwdModel) model).getDoorLock());

	}

	/**
	 * Shows a progress message, then sends the password through the model; the anonymous callback
	 * below handles the reply.
	 */
	private void doVerify(final String password)
	{
		//开始校验
		view.showMessage(ResourceUtil.getString(R.string.doorlock_uservalidate_ing));
		((CheckPwdModel) model).requestVerify(password, new ResultCallback<String>()
		{
			@Override
			public void onResultCallback(int code, String result)
			{
				handleResult(code, result);
			}

			public void handleResult(int code, String result)
			{
				view.showLoading();
				// Only 200 counts as success, and the result string, not the typed password, is
				// what onPasswordValidated receives.
				if (200 == code)
				{
					view.showTipToast(R.string.doorlock_safesettings_uservalidate_succ);
					view.onPasswordValidated(result);

				} else
				{
					view.clearInput();
					// Locks reporting COAP_V1 use the legacy code table; every other version uses
					// handleVerifyError.
					if (((CheckPwdModel) model).getDoorLock().getCoapVer() == DeviceBase.COAP_V1)
						handleLegacyError(code);
					else
						handleVerifyError(code);
				}
			}
		});

	}

	/**
	 * Legacy table: 404 and 505 share one tip, and any code not listed, e.g. 500, falls to the
	 * generic failure tip.
	 */
	private void handleLegacyError(int code)
	{
		switch (code)
		{
			case 404:
			case 505:
				//设备已被删除
				view.showTipToast(R.string.doorlock_be_del);
				break;
			case 502:
				view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
				break;
			case 515:
				//系统冻结
				view.showTipToast(R.string.dlock_freeze_wait);
				break;
			case 518:
				//密码错误
				view.showTipToast(R.string.doorlock_unlocking_pwd_err);
				break;
			default:
				// 其它原因
				view.showTipToast(R.string.doorlock_uservadate_fail);
				break;
		}
	}

	/**
	 * Newer code table: 1000 and 11001 share the timeout tip, and unlisted codes fall back to the
	 * same generic failure tip as the legacy table.
	 */
	private void handleVerifyError(int code)
	{
		switch (code)
		{
			case 1000:
			case 11001:
				view.showTipToast(R.string.dev_err_dev_timeout);
				break;
			case 4600:
				view.showTipToast(R.string.dlock_err_freeze);
				break;
			case 4601:
				view.showTipToast(R.string.dlock_err_save_power);
				break;
			case 4602:
				view.showTipToast(R.string.dlock_err_admin_pwd_err);
				break;
			case 4603:
				view.showTipToast(R.string.dlock_err_privil_repetition);
				break;
			case 4604:
				view.showTipToast(R.string.dlock_err_privil_full);
				break;
			case 4605:
				view.showTipToast(R.string.dlock_err_privil_none);
				break;
			case 11000:
				view.showTipToast(R.string.dev_err_running);
				break;
			case 11002:
				view.showTipToast(R.string.dev_err_offline);
				break;
			case 11003:
				view.showTipToast(R.string.dlock_privilege_528);
				break;
			case 11005:
				view.showTipToast(R.string.dev_err_user_timeout);
				break;
			case 11006:
				view.showTipToast(R.string.dev_err_low_power);
				break;
			default:
				view.showTipToast(R.string.doorlock_uservadate_fail);
				break;
		}
	}
}
