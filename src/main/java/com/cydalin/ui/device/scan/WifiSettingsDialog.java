/*
 * Cancellable dialog fragment, centred, with ratios 0.8 and 0.256 passed to the base class. Its
 * one button opens the system Wi-Fi settings screen.
 */
package com.cydalin.ui.device.scan;

import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseDialogFragment;

public class WifiSettingsDialog extends BaseDialogFragment {
    @Override
    protected void initContentView(View baseView) {
        setCancelable(true);
        baseView.findViewById(R.id.btn_alert_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                // The dialog closes right after the settings screen is launched.
                dismiss();
            }
        });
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
        return 0.256;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_add_wifi;
    }
}
