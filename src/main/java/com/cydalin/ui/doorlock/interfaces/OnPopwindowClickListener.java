/*
 * Reports which DoWhat action was picked and the index it applies to.
 */
package com.cydalin.ui.doorlock.interfaces;

public interface OnPopwindowClickListener {
    void onActionSelected(DoWhat action, int index);

    public enum DoWhat {
        go2DeletUser, go2SetPwd, go2EditUser, go2ThreadPwd, go2Disable
    }
}
