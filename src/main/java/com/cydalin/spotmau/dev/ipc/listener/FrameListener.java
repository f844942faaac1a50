package com.cydalin.spotmau.dev.ipc.listener;

import com.cydalin.spotmau.dev.ipc.BaseIPC;

/**
 * desc:定义图像帧回调的接口
 *
 */
public interface FrameListener {

    /**
     * desc:图像帧回调
     */
    void onRecordFrame(BaseIPC ipc, PlayerListener listener, long timeUs);
}
