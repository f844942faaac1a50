/*
 * Contract for the motion detection screen: on top of BaseView it shows the picture/video mode,
 * detection interval, sensitivity and detection state rows.
 */
package com.cydalin.ui.mdb.contract;

public interface MotionView extends BaseView {

    void setPicVideoState(int pos, int val, boolean state);

    void setMotionInterval(int pos, boolean state);

    void setSensitivity(int resId, boolean state);

    void setMotionDetectState(int resId, boolean state, boolean visible, boolean enabled);
}
