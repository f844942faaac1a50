package com.cydalin.ui.device.action;

/**
 * Callbacks BleManager sends to a firmware upgrade screen: Bluetooth connection, scan end,
 * download and transfer results and progress, and GPS state.
 */
public interface DeviceViewCallback {
	public void onConnectionBluetoothCallback(boolean visible);
	public void onOtaFinished(boolean success);
	public void onGpsStateChanged(boolean enabled);
	public void onDownloadResult(boolean success);
	
	public void onCanceled();
	public void onNoUpgradeNeeded();
	public void onConnectFailed();
	public void onScanFinished(boolean useLeft, boolean isSuccess);
	
	public void updateDownloadProgress(int progress);
	
	public void updateOtaProgress(int progress);
}
