/*
 * Lets the user pick a recording length from 0.5 to 5 minutes, sends it in seconds through
 * setHoverAlertThreshold, and on a 200 result uploads a usage event with those seconds.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.exception.ResponseCodes;

/**
 * 录像时长选择对话框
 */
public class RecordTimeDialog extends MdbBaseItemSelectDialog {

    @Override
    public int getCurrentSelection() {
        int threshold = device.getHoverAlertThreshold();
        // -1 preselects item 1; otherwise 30 gives item 0, 150 gives item 2 (150 / 60), and 600 is
        // capped at item 5.
        if (threshold == -1) return 1;

        if (threshold < 60) return 0;

        int pos = threshold/60;
        if (pos > 5) {
            pos = 5;
        }
        return pos;
    }

    @Override
    public String[] getItemNames() {
        String[] times = new String[6];
        // Item 0 is the half-minute entry, matching the 30 seconds that saveSelection sends for
        // it; items 1 to 5 send i * 60.
        times[0] = "0.5" + ResourceUtil.getString(R.string.minute);

        for (int i = 1 ; i < 6 ; i++) {
            times[i] = i + ResourceUtil.getString(R.string.minute);
        }

        return times;
    }

    @Override
    public void saveSelection(final int selection) {
        activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));

        int duration = selection * 60;
        if (selection == 0) duration = 30;

        device.setHoverAlertThreshold(duration, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object arg) {
                handleResult(errorCode, (Boolean) arg);
            }

            public void handleResult(int errorCode, Boolean arg) {
                activity.showLoading();
                showResult(errorCode);

                if (listener != null) {
                    listener.onResult(18, ResponseCodes.isSuccessCode(errorCode));
                }
                if (errorCode == 200) {

                    // The outer duration is reassigned, so it is not effectively final and the
                    // anonymous class cannot capture it; the value is recomputed the same way
                    // here.
                    int duration = selection * 60;
                    if (selection == 0) duration = 30;

                    trackTime(duration);
                }
            }
        });
    }

    private void trackTime(int duration) {
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-douliutime(" + duration + ")", 1, device.id);
    }
}
