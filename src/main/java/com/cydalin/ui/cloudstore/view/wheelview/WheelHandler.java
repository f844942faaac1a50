/*
 * Carries work from the scroll tasks' background thread to the thread that built the WheelView,
 * whose Looper this Handler binds to. Message 1000 redraws, 2000 starts a snap scroll and 3000
 * reports the selection.
 */
package com.cydalin.ui.cloudstore.view.wheelview;

import android.os.Handler;
import android.os.Message;

/**
 * 滚动核心处理类
 */
final class WheelHandler extends Handler {

    static final int WHAT_INVALIDATE_LOOP_VIEW = 1000;//更新界面

    static final int WHAT_SMOOTH_SCROLL = 2000;//平滑滚动

    static final int WHAT_ITEM_SELECTED = 3000;//条目被选中

    final WheelView wheelView;

    WheelHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_INVALIDATE_LOOP_VIEW:
                wheelView.invalidate();
                break;
            case WHAT_SMOOTH_SCROLL:
                wheelView.startScroll(WheelView.ACTION.FLING);
                break;
            case WHAT_ITEM_SELECTED:
                wheelView.notifySelected();
                break;
        }
    }
}
