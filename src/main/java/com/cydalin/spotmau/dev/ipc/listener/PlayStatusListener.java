package com.cydalin.spotmau.dev.ipc.listener;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;

/**
 * desc: 视频播放相关状态监听器
 */
public interface PlayStatusListener {

    /**
     * 播放状态变化回调
     */
    void onPlayStatus(BaseIPC ipc, PlayStatus status);

    /**
     * 保存结果回调
     */
    void onSaved(BaseIPC ipc, String url, boolean success);
}
