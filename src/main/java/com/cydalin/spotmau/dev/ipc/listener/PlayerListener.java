/*
 * Extends IMediaPlayer with IPC hooks: a render listener that receives the view and the IPC, a
 * play-event callback taking an integer state, and a playback restart.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import android.view.View;

import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.spotmau.dev.ipc.BaseIPC;

/**
 * desc:ipc支持的播放器接口
 */
public interface PlayerListener extends IMediaPlayer {

    /**
     * desc:画面渲染回调
     */
    interface RenderListener {

        public void onRender(View view, BaseIPC ipc);
    }

    void setOnRenderListener(RenderListener listener);

    void onPlayEvent(BaseIPC ipc, int state);

    void restartPlayback();
}
