package com.cydalin.ui.ipc.setting.camera;

import com.cydalin.base.mvp.IPresenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ipc.setting.IpcSettingView;

/**
 * 摄像头设置
 */

public class CameraSettingContract {

    /**
     * View side of the camera settings page. Each show* method takes loading, enable and synced
     * together, so a row can be redrawn from model state in one call. For showMotionDetect, an
     * actionType of -1 means the old protocol, and only the sensitivity is shown.
     */
    public interface View extends IpcSettingView<Presenter> {

        /**
         * 展示 Ipc 开关。
         * @param on 摄像头开关
         * @param enable 是否可用此控件
         * @param synced 是否同步完成
         */
        void showIpcSwitch(boolean on, boolean loading, boolean enable, boolean synced);

        /**
         * 设备当前没有网络.
         */
        void showDeviceOffline();

        /**
         * 展示连续录像。
         * @param on 连续录像开关
         * @param enable 是否可用此控件
         * @param synced 是否同步完成
         */
        void showContinueRecord(int on, boolean loading, boolean enable, boolean synced);

        /**
         * 设置指示灯
         * @param value 指示灯的值
         * @param enable 是否可用此控件
         * @param synced 是否同步完成
         */
        void showGuidingLights(int value, boolean loading, boolean enable, boolean synced);

        /**
         * 展示夜视
         * @param value 夜视的值
         * @param enable 是否可用此控件
         * @param synced 是否同步完成
         */
        void showNightView(int value, boolean loading, boolean enable, boolean synced);

        /**
         * 展示移动侦测灵敏度
         * @param value 移动侦测灵敏度的值
         * @param enable 是否可用此控件
         * @param synced 是否同步完成
         */
        void showMotionDetect(int value, int actionType, int takeFlag, int record, boolean loading, boolean enable, boolean synced);

        /**
         * 没有权限编辑
         */
        void showNoPermission();

        /**
         * 展示设置结果。
         * @param isSet 有没有设置成功
         */
        void showSetResult(boolean isSet);

        /**
         * 设置Ipc开关是否显示加载中的动画。
         * @param loading 是否显示加载动画
         */
        void setIpcSwitchLoading(boolean loading);
        /**
         * 设置连续录像开关是否显示加载中的动画。
         * @param loading 是否显示加载动画
         */
        void setContinueRecordLoading(boolean loading);

        /**
         * 展示设备已被关闭提示。
         */
        void showDeviceClosed();

        /**
         * 展示存储卡不可用,无法开启连续录像
         */
        void showMemoryCardError();

        /**
         * 打开指示灯的选择
         * @param device 设备
         */
        void openRecordSelector(DeviceBase device);

        /**
         * 打开夜视的选择
         * @param device 设备
         */
        void openAlertSelector(DeviceBase device);

        /**
         * 跳到移动侦测的界面
         * @param device 设备
         * @param supportMotionType 是否是新的协议版本
         */
        void openDeviceDetail(DeviceBase device, boolean supportMotionType);

    }
    /**
     * Click handlers check connection and group membership first, and for most rows the busy
     * (closed) state, before acting. refreshView redraws every row from the model.
     */
    public interface Presenter extends IPresenter<View> {
        /**
         * 刷新页面
         */
        void refreshView();

        /**
         * Ipc开关点击事件处理
         */
        void onIpcSwitchClick();

        /**
         * 开关连续录像。
         */
        void onContinueRecordClick();

        /**
         * 指示灯点击
         */
        void onGuidingLightsClick();

        /**
         * 夜视点击
         */
        void onNightViewClick();

        /**
         * 移动侦测灵敏度点击事件
         */
        void onMotionDetectClick();
    }
}
