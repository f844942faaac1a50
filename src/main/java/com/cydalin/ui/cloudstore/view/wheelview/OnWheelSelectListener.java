package com.cydalin.ui.cloudstore.view.wheelview;

/**
 * WheelView条目选择监听接口
 */
public interface OnWheelSelectListener {
    /**
     * 当某个条目被选中时回调
     */
    void onItemSelected(int index);
}
