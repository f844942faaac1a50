/*
 * Dialog shown when a lock has no serial yet. Its confirm button asks the hosting
 * BaseSpotmauActivity for camera permission under request code 2010; once the permission is
 * granted, it starts the QR serial scanner for a result and closes itself. A denial shows a toast.
 * Clicks less than one second apart are dropped, and a host that is not a BaseSpotmauActivity
 * makes the confirm button do nothing.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomDialog;

public class ScanSnDialog extends CustomDialog {
	public static final String TAG = "e";
	private TextView snContentView;
	private long lastClickTime = 0;

	public ScanSnDialog(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		setTitle(R.string.common_dialog_title);
		setButtonTexts(null, context.getString(R.string.add_dev_qr_sn_scan_sure));
		setCancelable(true);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View inflate = layoutInflater.inflate(R.layout.view_scan_dev_sn_dialog, null);
		snContentView = (TextView) inflate.findViewById(R.id.tv_scan_sn_content);
		setContentView(inflate);

		snContentView.setText(R.string.lock_add_sn_dialog_tips);

		setCallback(new DialogCallback() {
			@Override
			public void DialogsCallBack(ButtonType btnType, CustomDialog dialog) {
				long curTime = System.currentTimeMillis();
				// Example: a click at 5000 ms after one at 4400 ms is ignored and does not move
				// lastClickTime, so a click at 5400 ms (1000 ms later) goes through.
				if (curTime - lastClickTime < 1000) {
					return;
				} else {
					lastClickTime = curTime;
				}
				switch(btnType){
					case rightButton:
						if(context instanceof BaseSpotmauActivity){
							((BaseSpotmauActivity)context).requestPermission(2010,
									new String[]{Manifest.permission.CAMERA}, new BaseSpotmauActivity.PermissionCallback() {
										@Override
										public void onPermissionGranted(int requestCode) {
											// The request code is checked so that only this
											// dialog's request, 2010, opens the scanner.
											if (requestCode == 2010) {
												openSnScan();
											}
										}

										@Override
										public void onPermissionDenied(int requestCode) {
											if (requestCode == 2010) {
												ToastUtils.showShort(ScanSnDialog.this.context, R.string.permission_req_deny_camera_hint);
											}
										}
									});
						}
						break;
					case leftButton:
						dismiss();
						break;
					default:
						break;
				}
			}
		});

	}

	private void openSnScan() {
		((Activity)context).startActivityForResult(QrCodeLockSnScanActivity.createIntent(context), 0);

		// The scanner result with request code 0 goes to the host activity's onActivityResult,
		// since the dialog is dismissed right after starting it.
		dismiss();
	}
}
