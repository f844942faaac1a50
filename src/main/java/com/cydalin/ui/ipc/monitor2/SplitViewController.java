/*
 * Acts on single slots of a split monitor screen and turns each slot's events into
 * SplitViewListener calls. Each public action looks up the item view at a position, or at the
 * split view's current focus index, and works on that view's MonitorSplitItemViewController. When
 * the slot or its controller is missing, actions do nothing and queries return false or null. Slot
 * events arrive through the ViewListener methods, are tagged with the item view's tag as the slot
 * index, and are forwarded to the listener when one is set. switchFocus and onPlayStatusChanged
 * move listening to the focused slot.
 */
package com.cydalin.ui.ipc.monitor2;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.ui.ipc.view.BaseMonitorSplitView;
import com.cydalin.ui.ipc.view.MonitorItemView;

import java.util.List;

/**
 * 分割屏控制类 separate
 * 用于针对分割屏更细粒度的操作
 */
public class SplitViewController implements MonitorSplitItemViewController.ViewListener {

    /**
     * Every call carries the split view and the slot index taken from the item view's tag.
     */
    public interface SplitViewListener {
        void onFocusChanged(BaseMonitorSplitView view, int index);

        void onVolumeChanged(BaseMonitorSplitView view, int index, double decibel);

        void onRemoteMessage(BaseMonitorSplitView view, int index, BaseIPC ipc, String path, boolean connected);

        void onStatusChanged(BaseMonitorSplitView view, int index, PlayStatus status);

        void onRecordFinished(BaseMonitorSplitView view, int index, String fileName, String filePath, long duration);

        void onSpeakingChanged(BaseMonitorSplitView view, int index, boolean speaking);

        void onListeningChanged(BaseMonitorSplitView view, int index, boolean listening);
    }

    public static final String TAG = "WsIPCV" + SplitViewController.class.getSimpleName();
    private BaseMonitorSplitView splitView;
    /**
     * Optional; when it is null, slot events are dropped after any local handling.
     */
    private SplitViewListener listener;

    public void setListener(SplitViewListener listener) {
        this.listener = listener;
    }

    public SplitViewController(BaseMonitorSplitView splitView) {
        this.splitView = splitView;
    }


    /**
     * 停止或播放指定位置的摄像机
     *
     * @param position
     */
    public void togglePlaybackAt(int position) {
        // Like every At method, this looks up the controller through getControllerAt, so a
        // position with no item view or no controller is silently ignored.
        MonitorSplitItemViewController controller = getControllerAt(position);
        if (null != controller) {
            controller.startPlay();
        }
    }

    /**
     * 停止或播放目前状态的摄像机
     */
    public void togglePlaybackFocused() {
        // Uses the split view's current focus index; every Focused method works this way.
        togglePlaybackAt(splitView.getCurrentFocusIndex());
    }

    /**
     * 暂停播放指定位置的摄像机
     *
     * @param position
     */
    public void playOrResumeAt(int position) {
        MonitorSplitItemViewController controller = getControllerAt(position);
        if (null != controller) {
            controller.pausePlay();
        }
    }

    /**
     * 暂停播放目前状态的摄像机
     */
    public void playOrResumeFocused() {
        playOrResumeAt(splitView.getCurrentFocusIndex());
    }

    /**
     * 判断指定位置的视频播放状态
     *
     * @param position
     */
    public boolean resumeAt(int position) {
        // True only when a controller exists at the position and reports a requested play; an
        // empty slot reads as false.
        MonitorSplitItemViewController controller = getControllerAt(position);
        return null != controller && controller.isPlayRequested();
    }

    /**
     * 判断目前聚焦的摄像机是否播放状态
     */
    public boolean resumeFocused() {
        return resumeAt(splitView.getCurrentFocusIndex());
    }

    /**
     * 判断指定位置摄像机是否正在讲话
     *
     * @param position
     */
    public boolean isSpeakingAt(int position) {
        MonitorSplitItemViewController controller = getControllerAt(position);
        return null != controller && controller.isSpeaking();
    }

    /**
     * 判断目前摄像机是否正在讲话
     */
    public boolean isSpeakingFocused() {
        return isSpeakingAt(splitView.getCurrentFocusIndex());
    }


    /**
     * 获取指定位置视图的控制器
     *
     * @param position
     */
    private MonitorSplitItemViewController getControllerAt(int position) {
        // Returns null both for a position with no item view and for a view without a controller.
        MonitorItemView childView = splitView.getSplitItemView(position);
        return childView != null ? childView.getMonitorController() : null;
    }

    /**
     * 停止播放所有摄像机
     */
    public void stopAllMonitors() {
        // Every controller in the list gets onPaused; a null or empty list does nothing.
        List<MonitorItemView> childViewList = splitView.getMonitorSplitItemViewList();
        if (null != childViewList && childViewList.size() > 0) {
            for (MonitorItemView childView : childViewList) {
                MonitorSplitItemViewController controller = childView.getMonitorController();
                if (null != controller) controller.onPaused();
            }
        }
    }

    /**
     * 开始播放所有摄像机
     */
    public void startAllMonitors() {
        // Mode 1 resumes every slot, and mode 0 resumes only the slot whose tag equals the focus
        // index; any other mode resumes none. The tag is compared with equals against the boxed
        // focus index, so it must be an Integer to match.
        List<MonitorItemView> childViewList = splitView.getMonitorSplitItemViewList();
        if (null != childViewList && childViewList.size() > 0) {
            for (MonitorItemView childView : childViewList) {
                MonitorSplitItemViewController controller = childView.getMonitorController();
                //模式1，开启所有屏幕视频
                if (1 == splitView.getMode()) {
                    if (null != controller) controller.onResume();
                }//模式0，单独开启当前位置的屏幕视频
                else if (0 == splitView.getMode() && childView.getTag().equals(splitView.getCurrentFocusIndex())) {
                    if (null != controller) controller.onResume();
                }
            }
        }
    }


    /**
     * Releases every slot's controller and skips views without one; a null or empty list does
     * nothing.
     */
    public void releaseAllMonitors() {
        List<MonitorItemView> childViewList = splitView.getMonitorSplitItemViewList();
        if (null != childViewList && childViewList.size() > 0) {
            for (MonitorItemView childView : childViewList) {
                MonitorSplitItemViewController controller = childView.getMonitorController();
                if (null != controller) controller.release();
            }
        }
    }

    /**
     * 获取指定位置的摄像机
     *
     * @param position
     */
    public BaseIPC getDeviceAt(int position) {
        MonitorSplitItemViewController controller = getControllerAt(position);
        // Null when the slot or its controller is missing.
        return null != controller ? controller.getIpc() : null;
    }

    /**
     * 获取目前聚焦的摄像机
     */
    public BaseIPC getFocusedDevice() {
        return getDeviceAt(splitView.getCurrentFocusIndex());
    }

    /**
     * 判断目前状态的摄像机是否可以讲话
     */
    public boolean canSpeakFocused() {
        // Speaking is allowed only when the focused slot is connected, already listening and has
        // no active talkback.
        MonitorItemView childView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        return childView != null && childView.getMonitorController() != null &&
                childView.getMonitorController().isRemoteConnected() &&
                !childView.getMonitorController().isTalkBackActive() &&
                childView.getMonitorController().isListening();
    }

    /**
     * 判断目前聚焦的摄像机的听筒是否开启
     */
    public boolean isFocusedListening() {
        // This also requires a connected camera, so a disconnected slot reports not listening even
        // if its listening flag is set.
        MonitorItemView childView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        return childView != null && childView.getMonitorController() != null
                && childView.getMonitorController().isRemoteConnected() &&
                childView.getMonitorController().isListening();
    }


    /**
     * 判断当前聚焦的摄像机，是否在录制中
     */
    public boolean isFocusedRecording() {
        MonitorItemView childView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        return childView != null && childView.getMonitorController() != null &&
                childView.getMonitorController().isCapturingVideo();
    }

    /**
     * 判断当前聚焦的摄像机状态
     */
    public boolean isFocusedPlaying() {
        // Playing here means only that the focused slot's controller is remotely connected.
        MonitorItemView childView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        return childView != null && childView.getMonitorController() != null &&
                childView.getMonitorController().isRemoteConnected();
    }

    /**
     * 判断当前聚焦的摄像头是否被占用
     */
    public boolean isFocusedBusy() {
        // Busy means the focused slot has an active talkback.
        MonitorItemView childView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        return childView != null && childView.getMonitorController() != null &&
                childView.getMonitorController().isTalkBackActive();
    }

    /**
     * 判断当前聚焦的摄像机是否处于省电状态
     */
    public boolean isFocusedReady() {
        MonitorItemView childView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        return childView != null && childView.getMonitorController() != null &&
                childView.getMonitorController().isPowerSaving();
    }


    /**
     * 更新听筒状态
     *
     * @param listening
     */
    public boolean setAudioEnabledAt(int position, boolean listening) {
        // Returns the controller's setListening result, or false when the slot is empty.
        MonitorItemView childView = splitView.getSplitItemView(position);
        return childView != null && childView.getMonitorController() != null &&
                childView.getMonitorController().setListening(listening);
    }

    /**
     * 更新当前聚焦监控的听筒状态
     *
     * @param reset
     */
    public boolean setAudioEnabledFocused(boolean reset) {
        return setAudioEnabledAt(splitView.getCurrentFocusIndex(), reset);
    }

    /**
     * 设置当前监控的speaking方式
     *
     * @param speaking
     * @param pitchType
     */
    public boolean setSpeakingTypeAt(int position, boolean speaking, Integer pitchType) {
        // The pitch type is handed to the controller before speaking is toggled, and the toggle's
        // result is returned; an empty slot returns false.
        MonitorItemView childView = splitView.getSplitItemView(position);
        if (childView != null && childView.getMonitorController() != null) {
            childView.getMonitorController().setPitchType(pitchType);
            return childView.getMonitorController().toggleSpeaking(speaking);
        } else {
            return false;
        }
    }

    /**
     * 切换当前聚焦监控的speaking方式
     *
     * @param speaking
     * @param pitchType
     */
    public boolean setSpeakingTypeFocused(boolean speaking, Integer pitchType) {
        return setSpeakingTypeAt(splitView.getCurrentFocusIndex(), speaking, pitchType);
    }

    /**
     * 对某个监控设置回调
     *
     * @param listener
     */
    public void setSpeakingListenerAt(int position, ResultCallback<Boolean> listener) {
        // Passes the callback to the controller's startRemoteRecord; an empty slot ignores it.
        MonitorItemView childView = splitView.getSplitItemView(position);
        if (childView != null && childView.getMonitorController() != null) {
            childView.getMonitorController().startRemoteRecord(listener);
        }
    }


    /**
     * 对某个监控取消回调
     *
     * @param listener
     */
    public void removeSpeakingListenerAt(int position, ResultCallback<Boolean> listener) {
        // Counterpart of setSpeakingListenerAt that passes the callback to stopRemoteRecord.
        MonitorItemView childView = splitView.getSplitItemView(position);
        if (null != childView && null != childView.getMonitorController()) {
            childView.getMonitorController().stopRemoteRecord(listener);
        }
    }

    /**
     * 切换监听者对象
     *
     * @param currentPos
     * @param nextPos
     */
    public void switchFocus(int currentPos, int nextPos) {
        // Nothing changes unless the target slot has a controller. Focus moves first. Then the old
        // slot finishes any recording and pauses listening. Finally the new slot's audio is
        // re-enabled if it was listening and play was requested; for example, moving from 0 to 2
        // with slot 2 listening and play requested turns slot 2's audio back on.
        MonitorItemView nextChildView = splitView.getSplitItemView(nextPos);
        if (nextChildView != null && nextChildView.getMonitorController() != null) {
            splitView.setCurrentFocusIndex(nextPos);
            MonitorItemView currentChildView = splitView.getSplitItemView(currentPos);
            if ((currentChildView != null && currentChildView.getMonitorController() != null &&
                    currentChildView.getMonitorController().isRecording())) {
                currentChildView.getMonitorController().finishRecording();
            }
            if (currentChildView != null && currentChildView.getMonitorController() != null) {
                Logs.debug(TAG, "#Listening# " + " mute Listening dev=" + currentChildView.getMonitorController().getIpc().id);
                currentChildView.getMonitorController().pauseListening();
            }
            MonitorSplitItemViewController nextViewController = nextChildView.getMonitorController();
            if (null != nextViewController) {
                boolean lastListening = nextViewController.isListening() && nextViewController.isPlayRequested();
                Logs.debug(TAG, "#Listening#" + " reset currentIndex Listener:" + lastListening);
                //如果上次是speaking显示，切换监视者后应该保持监听状态，即执行开启听筒时才显示
                if (lastListening) {
                    setAudioEnabledAt(nextPos, true);
                }
            }
        }
    }

    //INTERFACE_IMPLEMENT-------------------------------------------------------------------------

    @Override
    public void onViewReady(MonitorItemView childView) {
        // The tag must be an Integer slot index; the cast throws for a null or other-typed tag. A
        // ready slot is reported as a focus change.
        int tag = (int) childView.getTag();
        if (null != listener) listener.onFocusChanged(splitView, tag);
    }

    @Override
    public void onIpcMessage(MonitorItemView childView, BaseIPC ipc, String message, boolean remove) {
        int tag = (int) childView.getTag();
        // The remove flag is passed on as the listener's connected argument.
        if (null != listener) listener.onRemoteMessage(splitView, tag, ipc, message, remove);
    }

    @Override
    public void onPlayStatusChanged(MonitorItemView childView, PlayStatus status) {
        int tag = (int) childView.getTag();
        // A slot that is not focused has its listening paused when it starts trying to play, so
        // only the focused slot keeps audio.
        if (PlayStatus.TryPlaying == status && tag != splitView.getCurrentFocusIndex()) {
            childView.getMonitorController().pauseListening();
        }
        //设备播放后即执行speaking监听
        if (PlayStatus.Playing == status && tag == splitView.getCurrentFocusIndex() && null != childView.getMonitorController()) {
            // Once the focused slot is Playing, a speaking flag that is still set is applied again
            // with the stored pitch type through setSpeakingTypeAt.
            boolean speaking = childView.getMonitorController().isSpeaking();
            //speaking未关闭时，执行此逻辑
            if (speaking) {
                Integer pitchType = childView.getMonitorController().getPitchType();
                setSpeakingTypeAt(tag, speaking, pitchType);
                Logs.debug(TAG, "#Listening# " + "set speaking after playing=" + speaking + ",tag=" + childView.getTag() + " , type : " + pitchType);
            }
        }
        // The listener hears every status, after the local audio and speaking handling.
        if (null != listener) listener.onStatusChanged(splitView, tag, status);
    }

    @Override
    public void onRecordFinished(MonitorItemView childView, String fileName, String filePath, long duration) {
        int tag = (int) childView.getTag();
        if (null != listener) listener.onRecordFinished(splitView, tag, fileName, filePath, duration);
    }

    @Override
    public void onCapturingChanged(MonitorItemView childView, boolean talkback) {
        int tag = (int) childView.getTag();
        // Capturing changes reach the listener as speaking changes.
        if (null != listener) listener.onSpeakingChanged(splitView, tag, talkback);
    }

    @Override
    public void onSpeakDecibel(MonitorItemView childView, double decibel) {
        int tag = (int) childView.getTag();
        // Decibel values reach the listener as volume changes.
        if (null != listener) listener.onVolumeChanged(splitView, tag, decibel);
    }

    @Override
    public void onConnectionChanged(MonitorItemView childView, boolean listening) {
        int tag = (int) childView.getTag();
        // Connection changes reach the listener as listening changes.
        if (null != listener) listener.onListeningChanged(splitView, tag, listening);
    }
}
