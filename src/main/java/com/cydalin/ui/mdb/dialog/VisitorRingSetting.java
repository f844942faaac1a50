/*
 * Lets the user pick the device's ring action and saves it as an action type plus a time through
 * device.setRingAction. ringConfigAt turns a list position into that pair. getRingActionIndex
 * turns the device's current pair back into a position. A usage event follows only a 200 response.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.business.device.bean.ActionTime;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.exception.ResponseCodes;

public class VisitorRingSetting extends MdbBaseItemSelectDialog {

    @Override
    public String[] getItemNames() {
        String[] items = getResources().getStringArray(R.array.mdb_visitor_ring_status);
        return items;
    }

    @Override
    public int getCurrentSelection() {
        return getRingActionIndex();
    }

    public int getRingActionIndex() {
        int actionType = device.getRingActionType();
        int status = 0;
        int actionTime = device.getRingActionTime();

        // Type 1 is position 0, and any type other than 1 or 2 also falls back to 0. Type 2 splits
        // on time: 5 or less gives 1 and more gives 2, so a time of 10 gives 2.
        if (actionType == 1) {//响铃
            status = 0;
        } else if (actionType == 2) {
            if (actionTime <= 5) {
                status = 1;

            } else {
                status = 2;

            }
        } else {
            status = 0;
        }
        return status;
    }

    @Override
    public void saveSelection(final int  status) {
        ActionTime config = ringConfigAt(status);
        activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
        device.setRingAction(config.action, config.time, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int code, Boolean ret) {

                activity.showLoading();
                showResult(code);
                if (listener != null) {
                    // Reports with code 1 whether the response code counts as success.
                    listener.onResult(1, ResponseCodes.isSuccessCode(code));
                }
                if (code == 200) {
                    reportRing(status);
                }
            }
        });
    }

    private void reportRing(int status) {
        String key = null;
        // Positions 0 to 3 have their own keys; any other position reuses the key for 0.
        switch (status) {
            case 0:
                key = "shebei-shezhi-my-anling";
                break;

            case 1:
                key = "shebei-shezhi-my-anlingpaizhao";
                break;

            case 2:
                key = "shebei-shezhi-my-anlingluxiang5";
                break;

            case 3:
                key = "shebei-shezhi-my-anlingluxiang10";
                break;

            default:
                key = "shebei-shezhi-my-anling";
                break;
        }

        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", key, 1, device.id);
    }

    /**
     * Index 0 gives (1, 0), index 1 gives (2, 5) and index 2 gives (2, 10); index 3 and any other
     * index give null.
     */
    public ActionTime ringConfigAt(int index)
    {
        ActionTime config = null;
        switch (index) {
            case 0:
                config = new ActionTime(1, 0);
                break;

            case 1:
                config = new ActionTime(2, 5);
                break;

            case 2:
                config = new ActionTime(2, 10);
                break;

            case 3:
                break;
         }
        return config;
    }

}
