/*
 * Screen contract for hover alert and camera settings. On top of LockStatusView it adds setters
 * for the voice box, the video format and the breathing light, camera light, brightness and call
 * type rows.
 */
package com.cydalin.ui.mdb.contract;

import com.cydalin.ui.mdb.addguide.view.LockStatusView;

public interface HoverAlertView extends LockStatusView {

    void setVoiceBoxOn(boolean enabled);

    void setVideoFormatIpc(int pos, boolean state, boolean visible);

    /**
     * Each of these update methods takes the value to show together with a success flag, a state
     * flag and an enabled flag for the row.
     */
    void setVideoFormat(int value, boolean success, boolean state, boolean enabled);

    void updateBreathingLight(int value, boolean success, boolean state, boolean enabled);

    void updateCameraLight(int value, boolean success, boolean state, boolean enabled);

    void updateBrightness(int value, boolean success, boolean state, boolean enabled);

    void updateCallType(int value, boolean success, boolean state, boolean enabled);

}
