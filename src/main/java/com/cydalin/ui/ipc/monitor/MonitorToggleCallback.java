package com.cydalin.ui.ipc.monitor;

/**
 * 监控开关回调
 */

public interface MonitorToggleCallback {

    /**
     * 被切换
     */
    void onToggled(boolean monitorStatus);

}
