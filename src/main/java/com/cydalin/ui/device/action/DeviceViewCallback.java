package com.cydalin.ui.device.action;

/**
 * Operations a device control view exposes for visibility, loading, results, progress and icon
 * state.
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
