/*
 * Selection screen for the arm and disarm state, stored in "hover_alert_action" as JSON for an
 * ActionTime with an action and a time. onCreate sets the firmware flag, which chooses between a
 * longer and a shorter option list. isDeviceOnline decodes the stored JSON into a list position,
 * and createAction encodes a position back into an ActionTime, so both must follow the same
 * firmware branch.
 */
package com.cydalin.ui.mdb.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.business.device.bean.ActionTime;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 布撤防状态
 */

@Deprecated
public class StayPoliceStatusFragment extends BaseSelectFragment {

    /**
     * Set in onCreate, before titles or the selected index are read.
     */
    private boolean newFirmware = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkFirmware();
    }

    @Override
    public String[] getItemTitles() {
        
        if (newFirmware) {
            return ResourceUtil.getStringArray(R.array.ipc_stay_police_status_new);
        } else {
            return getResources().getStringArray(R.array.mdb_stay_police_status);
        }
    }

    /**
     * Only MdbDevice firmware can count as new. compareToIgnoreCase compares the strings character
     * by character rather than as numbers; "1.50.01" passes, for example.
     */
    private void checkFirmware() {
        newFirmware = false;
        if (getDevice() instanceof MdbDevice) {
            String compareVersion = getDevice().firmwareVerion;
            if (!StringUtils.isEmpty(compareVersion) && compareVersion.compareToIgnoreCase("1.50.00") >= 0) {
                newFirmware = true;
            }
        }
    }

    @Override
    public String[] getItemDescs() {
        return null;
    }

    @Override
    public int getSelectedIndex() {
        return isDeviceOnline();
    }

    @Override
    public void onItemSelected(int i) {
        // 保存配置
        saveSettings(createOptions(i), null);
    }

    public List<Attribute> createOptions(int i) {
        List<Attribute> attributes = new ArrayList<Attribute>();
        attributes.add(new Attribute("hover_alert_action", createAction(i)));

        return attributes;
    }

    /**
     * Despite its name, this returns the selected list position. Action 0 selects the last option:
     * 5 with new firmware, 3 with old. Action 1 selects 0. Action 2 buckets the time. With new
     * firmware, ≤5 gives 1, ≤10 gives 2, ≤15 gives 3, ≤30 gives 4, and more than 30 falls through
     * to 0; for example, time 12 gives 3. With old firmware, ≤5 gives 1 and anything above gives
     * 2. An empty value also gives 0.
     */
    public int isDeviceOnline() {
        ActionTime actionTime;
        Gson gson = new Gson();
        String stayPolice = getDevice().getAttrStringValue("hover_alert_action");
        if (!TextUtils.isEmpty(stayPolice) && (actionTime = gson.fromJson(stayPolice, ActionTime.class)) != null) {
            if (actionTime.action == 0) {
                return newFirmware ? 5 : 3;
            } else if (actionTime.action == 1) {
                return 0;
            } else if (actionTime.action == 2) {
                if (newFirmware) {
                    if (actionTime.time <= 5) {
                        return 1;
                    } else if (actionTime.time <= 10) {
                        return 2;
                    } else if (actionTime.time <= 15) {
                        return 3;
                    } else if (actionTime.time <= 30) {
                        return 4;
                    }
                } else {
                    if (actionTime.time <= 5) {
                        return 1;
                    }

                    return 2;
                }
            }
        }

        return 0;
    }

    /**
     * This is the inverse of the mapping above. Index 3 means a 15-unit delay with new firmware
     * and action 0 with old firmware. Indexes 5 and 6 give action 0, and any other index returns
     * null. Round trip: with new firmware, index 4 gives (2, 30), which decodes back to 4.
     */
    public Object createAction(int selectIndex) {
        ActionTime actionTime = null;
        switch (selectIndex) {
            case 0:
                actionTime = new ActionTime(1, 0);
                break;
            case 1:
                actionTime = new ActionTime(2, 5);
                break;
            case 2:
                actionTime = new ActionTime(2, 10);
                break;
            case 3:
                actionTime = newFirmware ? new ActionTime(2, 15) : new ActionTime(0, 0);
                break;
            case 4:
                actionTime = new ActionTime(2, 30);
                break;
            case 5:
            case 6:
                actionTime = new ActionTime(0, 0);
                break;
        }
        return actionTime;
    }

    @Override
    public String getTitleText() {
        return "";
    }
}
