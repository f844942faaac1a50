/*
 * Serves as the shared base for smart door lock screens. checkReady resolves the device from the
 * "deviceId" intent extra. onCreate registers the screen with DeviceCenter for connection and
 * real-time status events, and onDestroy unregisters it. Each event is filtered to the resolved
 * device and passed to the abstract hooks onDeviceStateChanged and onRealTimeStatus, which
 * subclasses implement. The visible flag, set in onStart and cleared in onStop, gates only
 * connection events; status events reach the subclass whether or not the screen is started.
 */
package com.cydalin.ui.smartDoor.activity;

import android.os.Bundle;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.smartDoor.listener.ViewCallback;

import java.util.List;
import java.util.TimerTask;

public abstract class SmartDoorBaseActivity extends BaseSpotmauActivity
		implements DeviceEvents.StateListener, DeviceEvents.StatusListener {

	private static final String TAG = "a";

	/**
	 * Stays null until checkReady finds a SmartDoorDevice; both listener callbacks return early
	 * while it is null.
	 */
	protected SmartDoorDevice device;
	protected boolean visible = true;
	private IdleTimerTask resetTimer;
	/**
	 * Assigned only through setPresenter; nothing in this class reads it.
	 */
	protected ViewCallback presenter;

	public SmartDoorDevice getDevice() {
		return device;
	}

	@Override
	protected boolean checkReady() {
		if (!super.checkReady()) {
			return false;
		}
		String devId = getIntent().getStringExtra("deviceId");
		// A missing id or an unknown device gives a value that fails the instanceof test, so the
		// error is shown and readiness fails.
		DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(devId);
		if (deviceBase instanceof SmartDoorDevice) {
			device = (SmartDoorDevice) deviceBase;
		} else {
			showError(ResourceUtil.getString(R.string.global_invalid_device));
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerListeners();
	}

	private void registerListeners() {
		DeviceCenter.getInstance().addOnRealtimeStateListener(this);
		DeviceCenter.getInstance().addOnConnectionChangeListener(this);
	}

	/** 注销设备监听器 */
	private void unregisterListeners() {
		DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
		DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
	}

	public void setPresenter(ViewCallback presenter) {
		this.presenter = presenter;
	}

	/** 清除空闲时间计数器 */
	protected void cancelResetTimer() {
		// Nulling after cancel makes a second call a no-op, which matters because onStop and then
		// onDestroy both call this.
		if (resetTimer != null) {
			resetTimer.cancel();
			resetTimer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// visible gates onStateChanged. Events that arrive while the screen is stopped are
		// dropped, not queued.
		visible = true;
		if (device != null) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		visible = false;
		// 取消空闲时间计数
		if (device != null) {
			cancelResetTimer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销设备监听器
		unregisterListeners();
		// 释放计数器
		if (device != null) {
			cancelResetTimer();
		}
	}

	@Override
	public void onStateChanged(DeviceMonitor source,
			DeviceConnectState orgState, String userNo, Querying.QueryResultType result) {
		// Events are ignored while device is unset, i.e. when checkReady did not resolve it.
		if (!visible || device == null || !source.device.id.equals(device.id)) {
			return;
		}
		Logs.debug(TAG, "onConnectionChanged：" + orgState);
		// Only reached for this screen's own device while it is started.
		onDeviceStateChanged(orgState);
	}

	public abstract void onDeviceStateChanged(DeviceConnectState orgState);

	@Override
	public void onStatusChanged(DeviceMonitor source, String state,
			List<String> changedFields) {
		// Unlike onStateChanged, this guards against null sources and ids and ignores visible, so
		// status updates are delivered even while stopped.
		if (source == null || source.device == null || device == null
				|| device.id == null || !device.id.equals(source.device.id)) {
			return;
		}
		Logs.debug(TAG, "onRealTimeStateUpdated:" + state);
		// The raw state string is parsed by the device itself, and the cast assumes the result is
		// a LockStatusInfo.
		onRealTimeStatus((LockStatusInfo) device
				.transformRealTimeStatus(state));
	}

	public abstract void onRealTimeStatus(LockStatusInfo status);

	private class IdleTimerTask extends TimerTask {

		@Override
		public void run() {
		}

	}
}
