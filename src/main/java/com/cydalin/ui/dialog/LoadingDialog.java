/*
 * Shows a loading view with a settable message over a background dimmed to 0.6. The view is
 * inflated in the constructor, so setMessage works before the dialog is first shown. onCreate
 * attaches the view and sets the dim, and onStart sets the dim again on each show. A dismiss
 * listener registered in onCreate clears the dim and then unregisters itself.
 */
package com.cydalin.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class LoadingDialog extends AlertDialog {
    private View loadingView;
    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialog);
        initViews(context);
    }

    private void initViews(Context context) {
        loadingView = View.inflate(context, R.layout.dialog_common_loading, null);
        messageText = (TextView) loadingView.findViewById(R.id.dialog_loading_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(loadingView);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // On the 0 (no dim) to 1 (fully dark) scale, 0.6 darkens the content behind the window
        // strongly while leaving it visible.
        params.dimAmount = 0.6F;
        getWindow().setAttributes(params);

        // onCreate runs once per dialog instance, so this listener is registered only once; after
        // the first dismissal it is gone, and later shows rely on onStart for the dim.
        setOnDismissListener(new DimResetListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dim is applied again on every show, since the dismiss listener clears it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.dimAmount = 0.6F;
        getWindow().setAttributes(params);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * Static, so it holds no reference to an outer instance; it takes the dialog from the callback
     * argument and ignores any dialog that is not a LoadingDialog.
     */
    private static class DimResetListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog instanceof LoadingDialog) {
                LoadingDialog loadingDialog = (LoadingDialog) dialog;
                Window window = loadingDialog.getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    attrs.dimAmount = 0.0F;
                    window.setAttributes(attrs);
                }
                // Unregisters itself, so it acts on a single dismissal.
                loadingDialog.setOnDismissListener(null);
            }
        }
    }
}
