/*
 * A dialog fragment that runs fingerprint login through the shared FingerprintLoginManager. The
 * manager posts results to a static handler that holds this dialog weakly. Code 1002 means
 * success, 1000 an error and 1003 a failed match. Success and the handled error schedule the
 * handler's own message 1 or 2 after one second. Message 1 reports 200 and message 2 reports -1 to
 * the weakly held callback, and both dismiss the dialog. Listening starts in setupDialog and
 * onResume and stops in onPause, onDestroy and on success.
 */
package com.cydalin.ui.usr.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.ui.usr.utils.FingerprintHelper;
import com.cydalin.ui.usr.utils.FingerprintLoginManager;
import com.cydalin.ui.view.BaseDialogFragment;

import java.lang.ref.WeakReference;

/**
 * @brief 指纹验证对话框
 */
public class FingerprintAuthDialog extends BaseDialogFragment {
	private ImageView statusIcon;
	private TextView statusText;
	private TextView cancelButton;
	private FingerprintLoginManager loginManager;
	/**
	 * This starts as an empty reference, so callbacks are skipped until setCallback is called. The
	 * caller must keep its own strong reference, or the callback can be collected.
	 */
	private WeakReference<ResultCallback> callbackRef = new WeakReference<ResultCallback>(null);
	/**
	 * The handler is static and holds the dialog weakly, so delayed messages still in the queue do
	 * not keep the fragment alive.
	 */
	private Handler handler = new FingerprintHandler(this);

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_fingerprint_auth;
	}

	@Override
	protected void initContentView(View contentView) {
		this.statusIcon = (ImageView) contentView.findViewById(R.id.iv_fpauth_status);
		this.statusText = (TextView) contentView
				.findViewById(R.id.tv_fpauth_status);
		this.cancelButton = (TextView) contentView
				.findViewById(R.id.tv_fpauth_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling reports -1 before dismissing, the same result as the delayed message
				// 2.
				final ResultCallback callback = callbackRef.get();
				if (callback != null) {
					callback.onResultCallback(-1, null);
				}
				dismiss();
			}
		});
	}

	@Override
	protected void setupDialog() {
		// The handler is registered before listening starts, so the manager's results are routed
		// to this dialog.
		loginManager = FingerprintLoginManager.getInstance();
		loginManager.setResultHandler(handler);
		loginManager.startFingerprintLogin();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This restarts listening each time the dialog returns to the foreground, pairing with
		// stopListening in onPause.
		loginManager.startFingerprintLogin();
	}
	
	@Override
	public void onPause() {
		loginManager.stopListening();
		super.onPause();
	}
	@Override
	public void onDestroy() {
		loginManager.stopListening();
		super.onDestroy();
	}

	/**
	 * Listening stops at once. The enabled flag is stored, and message 1 fires after 1000 ms to
	 * report 200 and dismiss.
	 */
	private void onFingerprintSuccess() {
		statusText.setText(R.string.login_fingerprint_success);
		loginManager.stopListening();
		FingerprintHelper.setFingerprintLoginEnabled(true);
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Only error code 7 is acted on: it shows the lockout text, and message 2 then reports -1 and
	 * dismisses after 1000 ms. Any other code leaves the dialog unchanged.
	 */
	private void onFingerprintError(int errorCode) {
		if (errorCode == 7) {
			statusText.setText(R.string.login_fingerprint_error_lockout);
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	}

	public void setCallback(ResultCallback callback) {
		// A null callback is ignored, so the previous one is kept.
		if (callback != null) {
			callbackRef = new WeakReference<ResultCallback>(callback);
		}
	}

	private static class FingerprintHandler extends Handler {

		private WeakReference<FingerprintAuthDialog> dialogRef;

		public FingerprintHandler(FingerprintAuthDialog dialog) {
			dialogRef = new WeakReference<FingerprintAuthDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			Logs.debug(
					"FingerPrintValidateDialog",
					"msg: " + msg.what + " ,arg1: " + msg.arg1);

			// If the dialog has already been collected, the message is dropped.
			final FingerprintAuthDialog dialog = dialogRef.get();
			if (dialog == null) {
				return;
			}

			final ResultCallback callback = dialog.callbackRef.get();
			switch (msg.what) {
			case 1002:
				dialog.onFingerprintSuccess();
				break;
			case 1000:
				dialog.onFingerprintError(msg.arg1);
				break;
			case 1003:
				dialog.statusText.setText(R.string.login_fingerprint_failed);
				break;
			case 1:
				if (callback != null) {
					callback.onResultCallback(200, null);
				}
				dialog.dismiss();
				break;
			case 2:
				if (callback != null) {
					callback.onResultCallback(-1, null);
				}
				dialog.dismiss();
				break;
			}
		}
	}

	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}

	@Override
	protected double getWidthRatio() {
		return 0.8;
	}

	@Override
	protected double getHeightRatio() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}
}
