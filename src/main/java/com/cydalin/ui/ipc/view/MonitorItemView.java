/*
 * Declares what one monitor tile must offer to whoever drives it: text and status setters,
 * switches between loading, paused, play and alert states, playback start and stop, lifecycle
 * hooks, binding to a BaseIPC device, and an active flag. Callers reach the player listener and
 * the split-item controller through the two getters.
 */
package com.cydalin.ui.ipc.view;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.ui.ipc.monitor2.MonitorSplitItemViewController;

/**
 * 监控Item显示对象。<br/>
 */
public interface MonitorItemView {
    void setTitle(String title);

    /** 显示加载对话框 **/
    void showLoading();

    /** 隐藏加载对话框 **/
    void showPausedUI();

    void setNameText(String text);

    void setTimeText(String text);

    void setStatusText(String msg);

    void hideControls();

    void showMessage(String msg);

    void setErrorText(String error);

    /** 显示报警信息 ***/
    void showAlert();

    /** 修改加载提示 **/
    void setNotice(String text);
    /**
     * The accepted style values are left to each implementation.
     */
    void setStyle(int style);

    /**
     * 显示占位图片。<br/>
     */
    void showPlayUI();

    /**
     * 重置视图。<br/>
     */
    void resetView();

    /** 设备是否在线 **/
    public abstract boolean isOnline();

    /** 启动播放 **/
    void startPlayback();

    /** 停止播放。 **/
    void stopPlayback();

    /** 获取视图（播放） **/
    PlayerListener getMonitorView();

    /**
     * Lifecycle hooks meant to be forwarded from the host screen, so a tile can pause or stop its
     * playback with it.
     */
    void onResume();

    void onStop();

    void onPause();

    /**
     * 绑定设备。
     */
    void bindDevice(BaseIPC obj);

    MonitorSplitItemViewController getMonitorController();

    /** 获取标签 **/
    Object getTag();

    boolean isActive();

    /**
     * Sets the state that isActive reports.
     */
    void setActive(boolean b);

    /**
     * 更新睡眠信息。
     * @param bSleep is device sleep
     * @param sleepTime sleep left time
     */
    void setSleepLeftTime(boolean bSleep, long sleepTime);

    /**
     * 设置录制时间文本。<br/>
     */
    void setRecordTime(String text);

    void onStart();

    /**
     * 显示“正在同步”提示。<br/>
     */
    void setUploadTip(String text);
}
