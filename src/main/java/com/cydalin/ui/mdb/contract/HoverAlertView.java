package com.cydalin.ui.mdb.contract;

import com.cydalin.ui.mdb.addguide.view.LockStatusView;

public interface HoverAlertView extends LockStatusView {

    void setHoverAlertEnabled(boolean enabled);

    void showThresholdValue(int pos, boolean state, boolean visible);

    void showActionState(int value, boolean success, boolean state, boolean enabled);

    void showThresholdState(int value, boolean success, boolean state, boolean enabled);

    void showLevelState(int value, boolean success, boolean state, boolean enabled);

    void showIntervalState(int value, boolean success, boolean state, boolean enabled);

    void showDurationState(int value, boolean success, boolean state, boolean enabled);

}
