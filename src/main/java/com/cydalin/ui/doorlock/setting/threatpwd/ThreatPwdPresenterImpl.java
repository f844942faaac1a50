/*
 * Saves a password entered on a ThreatPwdView to a door lock and reports the outcome. savePassword
 * must first pass checkCanSave (status known, freeze not 1). confirmAndSave then logs a usage
 * event, registers a switch listener on the shared Bluetooth helper and connects. When the
 * listener reports turnOn true, the model sends the password and the callback handles the reply.
 * Code 200 shows success, sets RESULT_OK on the hosting Activity and finishes it; other codes go
 * to a legacy or newer error table chosen by the lock's CoAP version.
 */
package com.cydalin.ui.doorlock.setting.threatpwd;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;

import java.util.List;

public class ThreatPwdPresenterImpl extends BaseMvpPresenter<BaseDoorLockPresenter, ThreatPwdContract.ThreatPwdView> implements ThreatPwdContract.ThreatPwdPresenter
{
	private ThreatPwdContract.ThreatPwdView view;
	/**
	 * Seeded from the model in the constructor and replaced on each status change; null or a
	 * freeze of 1 blocks saving.
	 */
	private LockStatusResPayload deviceStatus;
	/**
	 * Request code from the latest launchVerifyPage call.
	 */
	private int pendingRequestCode;

	protected BaseDoorLockPresenter buildModel(Intent intent)
	{
		return createModel(intent);
	}

	@Override
	public void onDeviceStatusChanged(LockStatusResPayload deviceStatus, List alarms)
	{
		super.onDeviceStatusChanged(deviceStatus, alarms);
		this.deviceStatus = deviceStatus;
	}

	public ThreatPwdPresenterImpl(Intent intent)
	{
		super(intent);
		deviceStatus = ((ThreatPwdModel) model).getDeviceInfo();
	}

	/**
	 * Must return a ThreatPwdModel, since every use of model in this class casts to it.
	 */
	protected ThreatPwdModel createModel(Intent intent)
	{
		return new ThreatPwdModel(intent);
	}

	@Override
	public void savePassword(final String password)
	{
		view = getView();
		if (view == null)
			return;
		// Status checks run here, before any connection, whereas the check screen runs them after
		// connecting.
		if (checkCanSave())
			confirmAndSave(password);
	}


	@Override
	public void launchVerifyPage(int requestCode)
	{
		view = getView();
		if (view == null)
			return;
		pendingRequestCode = requestCode;
		// The view's context must be an Activity here; the lock id and the caller's request code
		// are handed to ActivityLauncher.
		ActivityLauncher.openDoorlockUserValidate((Activity) view.getContext()
				, ((ThreatPwdModel) model).getDoorLock().id
				, requestCode);
	}


	private void confirmAndSave(final String password)
	{
		view = getView();
		if (view == null)
			return;
		UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms", "shebei-shezhi-ms-xiepoqiyong", 1, ((ThreatPwdModel) model).getDoorLock().id);
		BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener()
		{
			@Override
			public void onEnabledChanged(boolean turnOn)
			{
				// A turnOn of false sends nothing; only an on report starts the save.
				if (turnOn)
					//开始添加
						{
					view.showMessage(ResourceUtil.getString(R.string.doorlock_threatpwd_setting));
					((ThreatPwdModel) model).requestSetPassword(password, new ResultCallback<JsonResult>()
					{
						@Override
						public void onResultCallback(int code, JsonResult result)
						{
							handleResult(code, result);
						}

						public void handleResult(int i, JsonResult result)
						{
							view.showLoading();
							// On 200 the hosting Activity itself gets RESULT_OK and is finished,
							// so the view needs no separate success callback.
							if (200 == i)
							{
								view.showTipToast(R.string.doorlock_threatpwd_setting_succ);
								((Activity) view.getContext()).setResult(Activity.RESULT_OK);
								((Activity) view.getContext()).finish();
							} else
							if (((ThreatPwdModel) model).getDoorLock().getCoapVer() == DeviceBase.COAP_V1)
								handleLegacySaveError(i);
							else
								handleSaveError(i);
						}
					});
				}

			}
		});
		BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), ((ThreatPwdModel) model).getDoorLock());


	}

	private boolean checkCanSave()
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

	/**
	 * Legacy table: 518 also clears the model's stored lock code and resets input, 519 resets
	 * input too, and unlisted codes show the generic set-failure tip.
	 */
	private void handleLegacySaveError(int code)
	{
		view = getView();
		if (view == null)
			return;
		switch (code)
		{
			case 518:
				//管理员密码错误
				view.showTipToast(R.string.doorlock_threatpwd_manager_pwderr);
				((ThreatPwdModel) model).clearLockCode();
				view.resetInput();
				break;
			case 515:
				//当前被冻结
				view.showTipToast(R.string.doorlock_already_freezed);
				break;
			case 527:
				view.showTipToast(R.string.dlock_privilege_527);
				break;
			case 519:
				//胁迫密码已存在
				view.showTipToast(R.string.doorlock_already_threatpwd);
				view.resetInput();
				break;
			case 502:
				view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
				break;
			default:
				// 其它原因
				view.showTipToast(R.string.doorlock_threatpwd_setting_fail);
				break;
		}
	}

	/**
	 * Newer table: 4602 and 4610 reset both inputs, other listed codes only show a tip, and
	 * unlisted codes reuse the verification failure tip; unlike the legacy table, it uses the
	 * cached view field without calling getView.
	 */
	private void handleSaveError(int code)
	{
		switch (code)
		{
			case 1000:
			case 11001:
				view.showTipToast(R.string.dev_err_dev_timeout);
				break;
			case 4600:
				// 系统被冻结
				view.showTipToast(R.string.dlock_err_freeze);
				break;
			case 4601:
				// 省电模式
				view.showTipToast(R.string.dlock_err_save_power);
				break;
			case 4602:
				// 管理员密码错误
				view.showTipToast(R.string.dlock_err_admin_pwd_err);
				view.resetInput();
				break;
			case 4610:
				//胁迫密码已设置
				{
					view.showTipToast(R.string.doorlock_already_threatpwd);
					view.resetInput();
					break;
				}
			case 11000:
				//设备操作中
				view.showTipToast(R.string.dev_err_running);
				break;
			case 11002:
				//设备离线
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
