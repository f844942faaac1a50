/*
 * Callbacks a guide step's host receives for its two buttons.
 */
package com.cydalin.ui.device.scan.guide.callback;

public interface GuideActionListener {

    // 用户点击“下一步”
    void onNextClicked();
    // 用户点击“设置台数”
    void onSetCountClicked();
}
