/*
 * Runs a door lock's security settings screen: it shows each setting from the latest lock status
 * and turns taps into lock commands. Status and connection callbacks replace the cached status and
 * redraw the rows. Most actions check the view first. If the lock is on the local network with
 * neither a Bluetooth nor a remote link, they reconnect through verifyThen and record a numeric
 * code so the same action runs again afterwards. Otherwise they check online state and whether the
 * lock accepts commands, then launch a screen with pendingValue, send a command through
 * settingSender, or reset the row from the cached status.
 */
package com.cydalin.ui.doorlock.setting.contract;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;

import java.util.List;

public class SafeSettingsPresenter extends BaseMvpPresenter<SettingModel, SettingContract.View> implements SettingContract.Presenter {

	/**
	 * Index of the item the latest action targets; verifyThen's retry and sendCommand both reuse
	 * it, so a later action replaces the value an earlier retry will read.
	 */
	private int pendingValue;
	/**
	 * Latest lock status; it can be null, so readers either test it or run only after
	 * checkCanOperate, which rejects null.
	 */
	private LockStatusResPayload device = model.getDeviceInfo();
	/**
	 * Cached getView() result, reset at the top of each entry point; the private show helpers use
	 * it without a null check, so they must only run after a caller has set it.
	 */
	private SettingContract.View view;
	private DoorLockSettingPresenter settingSender;

	public SafeSettingsPresenter(Intent intent) {
		super(intent);
	}

	@Override
	protected SettingModel createModel(Intent data) {
		return new SettingModel(data);
	}

	@Override
	public void setView(SettingContract.View target) {
		super.setView(target);
		// The view's context is cast to BaseMvpActivity, so a view backed by any other context
		// type makes this throw ClassCastException.
		settingSender = new DoorLockSettingPresenter((BaseMvpActivity) target.getContext(), this);
	}

	@Override
	public void onDeviceStatusChanged(LockStatusResPayload status, List<String> list) {
		super.onDeviceStatusChanged(status, list);
		// The status is stored before redrawing because every show helper reads device rather than
		// the argument.
		device = status;
		refreshAll();
		refreshStatus();
	}

	@Override
	public void onConnectStateChanged(DeviceConnectState state) {
		super.onConnectStateChanged(state);
		view = getView();
		if (view == null) {
			return;
		}

		showDeviceInfo();
		refresh();
		view.setItemsEnabled(checkOnline(false));

		// The model's listener is detached only when the new state is Connected, the user is the
		// family head and Bluetooth is not the link.
		if (state == DeviceConnectState.Connected && FamilyManager.isFamilyHead()) {
			if (!isBleConnected()) {
				model.detachListener();
			}
		}
	}

	@Override
	public void onDeviceListChanged(List<String> devices) {
		super.onDeviceListChanged(devices);
		refreshStatus();
	}

	public void reloadDevice() {
		refreshAll();
		refreshStatus();
	}

	private void refreshAll() {
		view = getView();
		if (view == null) {
			return;
		}

		refresh();
		showVoiceLevel();
		showDeviceInfo();
		showModeEnabled();
		showLockId();
		showMultiValidation();
		showAlwaysOpen();
		showRemoteUnlock();
		showLockPickedAlarm();
		showVoice();

		view.setItemsEnabled(checkOnline(false));
	}

	private void refreshStatus() {
		view = getView();
		if (view == null) {
			return;
		}

		// Both voice rows follow the same isVolReady flag.
		view.setAlwaysOpenSyncVisible(model.isAoReady());
		view.setVerifySyncVisible(model.isMvReady());
		view.setVoiceSyncVisible(model.isVolReady());
		view.setVoice2SyncVisible(model.isVolReady());
		view.setThreadSyncVisible(model.isCpReady());
		view.setAlarmSyncVisible(model.isLpaReady());
	}

	@Override
	public void setEnabledWithIndex(boolean isSelected, int index) {
		view = getView();
		if (view == null) {
			return;
		}
		pendingValue = index; // 要验证的项

		// Code 22 makes runAfterVerify call setEnabledWithIndex(true, pendingValue) once the
		// reconnect succeeds.
		if (model.getDoorLock().isLocalConnected() && !isBleConnected() && !isRemoteConnected()) { // 蓝牙局域网连接状态，且都未连接上，需要重新验证
			verifyThen(22); // 验证后再调用自己
			return;
		}

		if (checkOnline(true)) {
			if (checkCanOperate()) {
				// Without a lock code, the verification screen is launched with pendingValue as
				// its op code instead of sending a command.
				if (!hasLockCode()) {
					sendCommand(pendingValue);
					return;
				}

				// A command goes out when always-open is on or the user is turning it off; with
				// always_open 1 it passes true. Turning it on while it is off only shows a toast.
				if (device.always_open == 1 || !isSelected) {
					settingSender.setAlwaysOpen(device.always_open == 1);
				} else {
					view.showToast();
				}
				return;
			}
		}
		// Any failed check ends here, setting the switch back to the cached status.
		showAlwaysOpen();
	}

	@Override
	public void setMode(int index) {
		view = getView();
		if (view == null) {
			return;
		}
		pendingValue = index;

		if (checkOnline(true)) {
			if (checkCanOperate()) {
				if (!hasLockCode()) {
					sendCommand(pendingValue);
					return;
				}

				// Unlike the other toggles, this path has no local-network reconnect step and
				// passes the current remote_unlock flag.
				settingSender.setRemoteUnlock(device.remote_unlock == 1);
				return;
			}
		}
		showRemoteUnlock();
	}

	@Override
	public void setIndexedState(boolean isSelected, int index) {
		view = getView();
		if (view == null) {
			return;
		}
		pendingValue = index; // 要验证的项

		if (model.getDoorLock().isLocalConnected() && !isBleConnected() && !isRemoteConnected()) { // 蓝牙局域网连接状态，且都未连接上，需要重新验证
			verifyThen(24);
			return;
		}

		if (checkOnline(true)) {
			if (checkCanOperate()) {
				if (!hasLockCode()) {
					sendCommand(pendingValue);
					return;
				}

				if (device.multi_validation != 0 || !isSelected) {
					// Math.abs(x - 1) flips the stored value: 1 sends 0 and 0 sends 1. Turning it
					// on while it is 0 opens a dialog instead.
					settingSender.setDoubleLock(Math.abs(device.multi_validation - 1));
				} else {
					view.showDialog();
				}
				return;
			}
		}
		showMultiValidation();
	}

	@Override
	public void setIndex(int index) {
		view = getView();
		if (view == null) {
			return;
		}
		pendingValue = index;

		if (model.getDoorLock().isLocalConnected() && !isBleConnected() && !isRemoteConnected()) { // 蓝牙局域网连接状态，且都未连接上，需要重新验证
			verifyThen(20);
			return;
		}

		if (checkOnline(true)) {
			if (checkCanOperate()) {
				if (!hasLockCode()) {
					sendCommand(pendingValue);
					return;
				}

				// The alarm flag is flipped the same way: lock_picked_alarm 1 sends 0, and 0 sends
				// 1.
				settingSender.setPrivilege(Math.abs(device.lock_picked_alarm - 1));
				return;
			}
		}
		showLockPickedAlarm();
	}

	@Override
	public void save() {
		view = getView();
		if (view == null) {
			return;
		}

		if (model.getDoorLock().isLocalConnected() && !isBleConnected() && !isRemoteConnected()) { // 蓝牙局域网连接状态，且都未连接上，需要重新验证
			verifyThen(23);
			return;
		}

		if (checkOnline(true)) {
			if (checkCanOperate()) {
				// On simple-volume locks voice 0 sends true; other locks just finish. After a
				// failed check, only simple-volume locks restore the voice switch.
				if (isSimpleVolume()) {
					settingSender.setRelockState(device.voice == 0);
				} else {
					view.onFinish();
				}
				return;
			}
		}
		if (isSimpleVolume()) {
			// 恢复界面
			showVoice();
		}
	}

	@Override
	public void reset() {
		view = getView();
		if (view == null) return;

		if (model.getDoorLock().isLocalConnected() && !isBleConnected() && !isRemoteConnected()) { // 蓝牙局域网连接状态，且都未连接上，需要重新验证
			verifyThen(21);
			return;
		}

		if (checkOnline(true)) {
			if (checkCanOperate()) {
				// No row is restored when a check fails here; threat_pwd 1 selects onShown, and
				// any other value selects onRefresh.
				if (device.threat_pwd == 1) {
					view.onShown();
				} else {
					view.onRefresh();
				}
				return;
			}
		}
	}

	@Override
	public void setEnabled(boolean isSelected) {
		view = getView();
		if (view == null) {
			return;
		}
		// Selecting closes directly. Deselecting reconnects with code 25, whose retry calls
		// setEnabled(false).
		if (model.getDoorLock().isLocalConnected() && !isBleConnected()) {
			if (isSelected) {
				view.onClose();
				return;
			}

			verifyThen(25);
		} else {
			view.onHidden();
		}
	}

	@Override
	public void setFlags(boolean isSelected, boolean isFlag) {
		view = getView();
		if (view == null) return;

		// This path has its own checks: there is no sleep check and no reconnect step.
		if (!checkOnline(true)) return;
		if (device == null) {
			view.showTipToast(R.string.doorlock_safesettings_no_status);
			return;
		}
		if (device.freeze == 1) {
			view.showTipToast(R.string.doorlock_already_freezed);
			return;
		}
		// It acts only when isFlag differs from mode == 1. For example, isFlag false with mode 1
		// and not selected sends mode 2, while isFlag true with mode 2 sends mode 1.
		if ((!isFlag || device.mode != 1) && (isFlag || device.mode == 1)) {
			if (device.mode == 1) {
				if (isSelected) {
					view.onSuccess();
				} else {
					settingSender.setLockMode(2);
				}
			} else if (device.mode == 0) { // 模式状态转换中
				view.showTipToast(R.string.doorlock_mode_switching_toast);
			} else {
				settingSender.setLockMode(1);
			}
		}
	}

	@Override
	public void setIndexedFlag(boolean isSelected, int index) {
		view = getView();
		if (view == null) {
			return;
		}

		pendingValue = index;
		if (model.getDoorLock().isLocalConnected() && !isBleConnected() && !isRemoteConnected()) { // 蓝牙局域网连接状态，且都未连接上，需要重新验证
			// Codes 26 and 27 carry the user's choice so the retry repeats it.
			verifyThen(isSelected ? 26 : 27);
			return;
		}

		if (checkOnline(true)) {
			if (checkCanOperate()) {
				if (!hasLockCode()) {
					sendCommand(pendingValue);
					return;
				}

				if (isSelected) {
					view.onError();
				} else {
					settingSender.disableDoubleLock();
				}
				return;
			}
		}
	}

	@Override
	public void refresh() {
		view = getView();
		if (view == null) {
			return;
		}

		// The text priority is offline first, then missing status (sleeping without Bluetooth
		// shows the sleep text), then threat_pwd 1, then the normal text.
		if (!checkOnline(false)) {
			view.showText(ResourceUtil.getString(R.string.doorlock_userlist_thread_status_2));
			return;
		}

		if (device == null) {
			if (isSleeping() && !isBleConnected()) {
				view.showText(ResourceUtil.getString(R.string.doorlock_mode_sleep)); // 显示门锁休眠状态
			} else {
				view.showText(ResourceUtil.getString(R.string.doorlock_no_status));
			}
		} else if (device.threat_pwd == 1) {
			view.showText(ResourceUtil.getString(R.string.doorlock_userlist_thread_status_3));
		} else {
			view.showText(ResourceUtil.getString(R.string.doorlock_userlist_thread_status_1));
		}
	}

	private void showVoiceLevel() {
		if (checkOnline(false) && device != null) {
			// Only voice values 0 to 3 set a title; any other value leaves the current title.
			// Offline or no status shows the level 2 title.
			switch (device.voice) {
				case 0:
					view.showTitle(ResourceUtil.getString(R.string.doorlock_safesettings_voice_0));
					break;
				case 1:
					view.showTitle(ResourceUtil.getString(R.string.doorlock_safesettings_voice_1));
					break;
				case 2:
					view.showTitle(ResourceUtil.getString(R.string.doorlock_safesettings_voice_2));
					break;
				case 3:
					view.showTitle(ResourceUtil.getString(R.string.doorlock_safesettings_voice_3));
					break;
			}
		} else {
			view.showTitle(ResourceUtil.getString(R.string.doorlock_safesettings_voice_2));
		}
	}

	private void showDeviceInfo() {
		if (checkOnline(false) && device != null) {
			String ccid = device.wid;
			if (TextUtils.isEmpty(ccid)) {
				ccid = ResourceUtil.getString(R.string.str_global_empty_txt);
			}
			int signalLevel = 0;
			// The signal icon is 0 unless the remote link is up, even when the status carries a
			// signal value.
			if (isRemoteConnected()) { // 广域网在线，才可显示信号icon
				signalLevel = DoorLockHelper.getWifiIconRes(device.signal);
			}
			view.showError(ccid, signalLevel);
		} else {
			String ccid = ResourceUtil.getString(R.string.str_global_empty_txt);
			view.showError(ccid, 0);
		}
	}

	private void showLockId() {
		view.setRememberPwdChecked(DoorLockHelper.isKeepSet(model.getDoorLock().id));
	}

	private void showModeEnabled() {
		if (checkOnline(false) && device != null) {
			// Modes 0 and 2 clear the normal-mode selection; offline or no status leaves it
			// selected.
			if (device.mode == 2 || device.mode == 0) {
				view.setNormalModeSelected(false);
			} else {
				view.setNormalModeSelected(true);
			}
		} else {
			view.setNormalModeSelected(true);
		}
	}

	private void showMultiValidation() {
		view.setVerifyChecked(device != null && device.multi_validation == 1);
	}

	private void showAlwaysOpen() {
		view.setAlwaysOpenChecked(device != null && device.always_open == 1);
	}

	private void showRemoteUnlock() {
		view.setRemoteChecked(device != null && device.remote_unlock == 1);
	}

	private void showLockPickedAlarm() {
		view.setAlarmChecked(device != null && device.lock_picked_alarm == 1);
	}

	private void showVoice() {
		view.setVoice2Checked(device != null && device.voice != 0);
	}

	private boolean checkCanOperate() {
		// The sleep check comes before the null check, so a sleeping lock without Bluetooth shows
		// the sleeping notice instead of the no-status message.
		if (!isBleConnected() && isSleeping()) {
			view.showSleepingDialog();
			return false;
		}

		// Each rejection shows its own toast: null status, freeze 1, mode 0 and mode 2. Only other
		// mode values pass.
		if (device == null) {
			view.showTipToast(R.string.doorlock_safesettings_no_status);
			return false;
		}
		if (device.freeze == 1) {
			view.showTipToast(R.string.doorlock_already_freezed);
			return false;
		}
		if (device.mode == 0) { // 模式状态转换中
			view.showTipToast(R.string.doorlock_mode_switching_toast);
			return false;
		}
		if (device.mode == 2) {
			view.showTipToast(R.string.doorlock_mode_conversation_cannot_exc);
			return false;
		}

		return true;
	}

	/* 验证 */

	private void verifyThen(final int code) {
		// The listener is set before connect; success reruns the action for code, and failure
		// restores the matching row.
		BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {
			@Override
			public void onEnabledChanged(boolean isConnected) {
				if (isConnected) { // 验证成功，则处理之前的需求
					runAfterVerify(code);
				} else {
					runAfterVerifyFailed(code);
				}
			}
		});
		// Only code 25 passes true as the third argument.
		BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), model.getDoorLock(), code == 25);
	}

	/**
	 * Maps each verification code to the action that started it. The retry reuses pendingValue and
	 * passes isSelected as true, except codes 26 and 27, which keep the original choice. The codes
	 * used are 20 to 27, and any other code does nothing.
	 */
	private void runAfterVerify(int code) {
		switch (code) {
			case 20:
				setIndex(pendingValue);
				break;
			case 21:
				reset();
				break;
			case 22:
				setEnabledWithIndex(true, pendingValue);
				break;
			case 23:
				save();
				break;
			case 24:
				setIndexedState(true, pendingValue);
				break;
			case 25:
				setEnabled(false);
				break;
			case 26:
				setIndexedFlag(true, pendingValue);
				break;
			case 27:
				setIndexedFlag(false, pendingValue);
				break;
		}
	}

	/**
	 * Codes 21, 25, 26 and 27 restore nothing on failure.
	 */
	private void runAfterVerifyFailed(int code) {
		switch (code) {
			case 20:
				showLockPickedAlarm();
				break;
			case 22:
				showAlwaysOpen();
				break;
			case 23:
				if (isSimpleVolume()) {
					showVoice();
				}
				break;
			case 24:
				showMultiValidation();
				break;
		}
	}

	/* 工具方法 */

	/**
	 * Which rows the settings screen shows, read from the lock's capabilities.
	 */
	@Override
	public boolean supportsWifi() {
		return supportsOfflineUnlock();
	}

	/**
	 * supportsWifi, supportsVerify and supportsRemoteUnlock all answer from supportsOfflineUnlock.
	 */
	@Override
	public boolean supportsVerify() {
		return supportsOfflineUnlock();
	}

	@Override
	public boolean supportsVoice() {
		return isNotModel6006();
	}

	@Override
	public boolean supportsRemoteOpen() {
		return !isUnlockDisabled();
	}

	@Override
	public boolean supportsRemoteUnlock() {
		return supportsOfflineUnlock();
	}

	@Override
	public boolean hidesRemote() {
		return isModel2002Or2003();
	}

	@Override
	public boolean supportsAlarm() {
		return supportsAutoLock();
	}

	@Override
	public boolean usesVoiceSwitch() {
		return isSimpleVolume();
	}

	@Override
	public void sendCommand(int opCode) {
		view = getView();
		if (view == null) {
			return;
		}

		// The launched screen gets the lock id and the op code, which callers take from
		// pendingValue.
		ActivityLauncher.openDoorlockUserVeridfy((Activity) view.getContext(), model.getDoorLock().id, opCode);
	}

	private boolean checkOnline(boolean showHint) {
		// A sleeping lock counts as online here, so checkCanOperate decides what it may do; only
		// showHint true shows the offline message.
		boolean isOnline = isBleConnected() || isRemoteConnected() || isSleeping();
		if (!isOnline && showHint) {
			view.showError(ResourceUtil.getString(R.string.device_offline));
		}

		return isOnline;
	}
}
