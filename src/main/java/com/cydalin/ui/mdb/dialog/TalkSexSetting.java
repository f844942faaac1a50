/*
 * Offers the two talk pitch types for the signed-in user and saves the chosen one through the
 * device, keyed by that user's id. Pitch types 1 and 2 map to list positions 0 and 1.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;

/**
 * 音调
 */

public class TalkSexSetting extends MdbBaseItemSelectDialog {
    @Override
    public int getCurrentSelection() {
        String id = getUserId();
        return device.getPitchType(id) - 1;
    }

    @Override
    public String[] getItemNames() {
        String[] arr = ResourceUtil.getStringArray(R.array.mdb_mdb_talk_sex);
        return arr;
    }

    @Override
    public void saveSelection(final int status) {
        activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
        String id = getUserId();
        // Only the pitch type changes, because the user's current pitch value is sent back as it
        // is. Position 0 sends type 1 and any other position sends type 2; the listener is told
        // with code 19 whether the response code counts as success.
        device.setPitchConfig(id, device.getPitchValue(id), status == 0 ? 1 : 2, new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int code, Void ret) {
                activity.showLoading();
                showResult(code);
                if (listener != null) {
                    listener.onResult(19, ResponseCodes.isSuccessCode(code));
                }
            }
        });
    }

    /**
     * Falls back to "none" when there is no user info or the user id is not positive.
     */
    private static String getUserId() {
        String id = "none";
        UserSession user = ComponentHub.getComponent(UserSession.class);
        UserInfo userInfo = user.getUserInfo();
        if (userInfo != null && userInfo.user_id > 0) {
            id = String.valueOf(userInfo.user_id);
        }
        return id;
    }
}
