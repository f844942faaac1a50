package com.cydalin.ui.ipc.monitor2;

/**
 * <pre>
 *     desc   : 录像机回调
 * </pre>
 */
public interface PlaybackCallback {

    /**
     * 播放结束
     */
    void onPlayFinished(String path);

    /**
     * 闲置状态
     */
    void onIdle();

    /**
     * 播放异常
     */
    void onPlayError();

    /**
     * 播放进度
     * @param progress
     * @param size
     */
    void onProgress(long progress, long size);

    /**
     * 播放中
     */
    void onPlaying();

    /**
     * Called by PlaybackPresenter right after playback starts or resumes, and while the stream is
     * connecting.
     */
    void onLoading();

    /**
     * 获取截图
     * @param snapshot
     */
    void onSnapshot(String snapshot);

    /**
     * 其他消息
     */
    void onStreamMessage(String message);
}
