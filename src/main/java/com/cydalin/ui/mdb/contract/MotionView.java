package com.cydalin.ui.mdb.contract;

public interface MotionView extends BaseView {

    void setMotionLevel(int pos, int val, boolean state);

    void setMotionEnabled(int pos, boolean state);

    void setMotionStatus(int resId, boolean state);

    void setMotionOptions(int resId, boolean state, boolean visible, boolean enabled);
}
