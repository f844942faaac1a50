/*
 * Manages one LoadingDialog and short toasts for an Activity. The dialog is built and centered on
 * the first show call, then reused until cancel or dismiss drops the field; after that the next
 * show builds a new one. Most calls do nothing while the activity is finishing. showLoading,
 * showProgress, hideLoading, showMessage and showTip only forward to show, cancel or
 * showToastText.
 */
package com.cydalin.ui.support;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.cydalin.common.log.Logs;
import com.cydalin.ui.dialog.LoadingDialog;

/**
 * Progress dialog helper.
 *
 * <li>Create dialog on demand</li>
 * <li>Show/Cancel/Set text directly</li>
 */
public class ProgressDialogHelper {
    private Activity activity;
    private LoadingDialog dialog = null;

    public ProgressDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always makes the dialog cancelable; showCancelable lets the caller choose.
     */
    public void show(String message){
        if (activity.isFinishing()) {
            return;
        }

        if (dialog == null) {
            dialog = new LoadingDialog(activity);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;

            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setAttributes(layoutParams);
        }

        dialog.setCancelable(true);
        dialog.setMessage(message);
        dialog.show();
    }

    public void showCancelable(String message, boolean isCancelable){
        if (activity.isFinishing()) {
            return;
        }

        if (dialog == null) {
            dialog = new LoadingDialog(activity);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;

            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setAttributes(layoutParams);
        }

        dialog.setCancelable(isCancelable);
        dialog.setMessage(message);
        dialog.show();
    }

    public void showLoading(String message) {
        show(message);
    }

    public void showProgress(String message) {
        show(message);
    }

    public void hideLoading() {
        cancel();
    }

    public Toast showMessage(String message) {
        return showToastText(message);
    }

    public Toast showTip(String message) {
        return showToastText(message);
    }

    public void updateMessage(String message) {
        if (activity.isFinishing()) {
            return;
        }

        // Never creates a dialog, and a null message leaves the current text as it is.
        if (dialog == null || message == null) {
            return;
        }

        dialog.setMessage(message);
    }

    /**
     * Skipped when the activity is finishing or, on API 17 and later where isDestroyed exists,
     * destroyed; in that case the field keeps its dialog. A dialog that exists but is hidden is
     * also kept.
     */
    public void cancel() {
        if (activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                Logs.error("cancel progress dialog error:" + e.toString());
            } finally {
                // Cleared even when cancel throws, so a later show starts with a fresh dialog.
                dialog = null;
            }
        }
    }

    /**
     * Takes a string resource id, and returns null without showing anything while the activity is
     * finishing.
     */
    public Toast showToast(int message) {
        if (activity.isFinishing()) {
            return null;
        }

        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
        return toast;
    }

    public Toast showToastText(String message) {
        if (activity.isFinishing()) {
            return null;
        }

        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
        return toast;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Unlike cancel, drops the dialog whether or not it is showing, and does not check the
     * activity state.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
