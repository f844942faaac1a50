/*
 * Display callbacks for the five status rows LockStatusPresenter fills: the first three take a
 * value and three flags, the fourth a value and two flags, the fifth three flags.
 */
package com.cydalin.ui.mdb.addguide.view;

import com.cydalin.ui.mdb.contract.BaseView;

public interface LockStatusView extends BaseView {

    /**
     * 刷新状态
     */
    void showFirstState(int state, boolean isDiscounted, boolean isEnabled, boolean isBatteryLow);

    /**
     * 刷新状态
     */
    void showSecondState(int state, boolean isDiscounted, boolean isEnabled, boolean isBatteryLow);

    /**
     * 刷新状态
     */
    void showThirdState(int state, boolean isDiscounted, boolean isEnabled, boolean isBatteryLow);

    /**
     * 刷新状态
     */
    void showFourthState(int state, boolean isDiscounted, boolean isEnabled);

    /**
     * 刷新状态
     */
    void showFifthState(boolean isDiscounted, boolean isEnabled, boolean isBatteryLow);
}
