/*
 * Scans a code for a door lock serial. Text that is valid for either the DoorLock or DoorLockYW
 * category goes back to the caller under "key" with RESULT_OK, and the activity closes. Any other
 * text keeps the scanner open and restarts it through scheduleRestart.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.device.scan.DeviceIdValidator;
import com.cydalin.ui.device.scan.QrCodeDeviceSnScanActivity;

/**
 * 门锁二维码SN扫描.
 */

public class QrCodeLockSnScanActivity extends QrCodeDeviceSnScanActivity implements View.OnClickListener {
    public final static String TAG2 = "QrCodeLockSnScanActivity";

    /**
     * A plain explicit intent with no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, QrCodeLockSnScanActivity.class);
        return intent;
    }

    @Override
    protected void handleResultText(String result) {
        Logs.debug(TAG2, "handle result key:" + result);
        // The "key" extra is what AddBlueLockActivity.onActivityResult reads to start a
        // connection.
        if (isValidSn(result)) {
            Intent data = new Intent();
            data.putExtra("key", result);
            setResult(RESULT_OK, data);
            finish();
        } else {
            showBindError(1001);
        }
    }

    private void showBindError(int error) {
        // The error code is not used; the only effect is restarting the scan.
        scheduleRestart();
    }

    private boolean isValidSn(String result) {
        // The text is accepted if it passes the device id check for either lock category.
        return DeviceIdValidator.isValidDeviceId(result, CategoryType.DoorLock) || DeviceIdValidator.isValidDeviceId(result, CategoryType.DoorLockYW);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onViewsReady() {
        topTipsView.setText(highlightText(getString(R.string.lock_sn_scan_top_tips_s), 5, 10));
    }
}
