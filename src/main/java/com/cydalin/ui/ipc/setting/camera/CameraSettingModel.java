/*
 * Reads the camera settings off the BaseIPC handed to IpcSettingBase and turns them into the
 * integers and sync flags the presenter shows. Every getter returns 0 or false when device is
 * null. Each setting comes from one fixed device getter, for example guiding lights from
 * getMinVolume and continue record from getMaxVolume. The is*Synced methods return true for
 * devices without dev-shadow support; otherwise they need a remote disconnect or a synced state
 * for the named attribute.
 */
package com.cydalin.ui.ipc.setting.camera;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ipc.setting.IpcSettingBase;

/**
 * 摄像头设置
 */

public class CameraSettingModel extends IpcSettingBase {


    public CameraSettingModel(BaseIPC ipc) {
        super(ipc);
    }

    /**
     * 指示灯模式取值
     */
    public int getGuidingLightsValue() {
        return device != null ? device.getMinVolume() : 0;
    }


    /**
     * 取连续录像取值
     */
    public int getContinueRecordValue() {
        return device != null ? device.getMaxVolume() : 0;
    }

    /***
     * 夜视取值
     */
    public int getNightViewValue() {
        // Width 0 gives 0; width 1 with height 0 gives 2, and width 1 with any other height gives
        // 1; any other width gives 0. The fragment shows 0, 1 and 2 as auto, continuous and off.
        int flag = device != null ? device.getVideoWidth() : 0;
        if (flag == 0) {
            return 0;
        } else if (flag == 1) {
            // 0-关闭，1-开启
            if (device.getVideoHeight() == 0) {
                return 2;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 取灵敏度取值
     */
    public int getMotionSensLevel() {

        if (device != null) {
            // New-protocol devices keep the sensitivity in getBitrate, older ones in
            // getStreamCount.
            if (isNewProtocol()) {
                return device.getBitrate();
            } else {
                return device.getStreamCount();
            }
        }
        return 0;
    }

    /**
     * 取侦测动作
     */
    public int getMotionActionType() {
        return device != null ? device.getPreviewWidth() : 0;
    }

    /**
     * 取拍照标志
     */
    public int getMotionPhotoFlag() {
        return device != null ? device.getPreviewHeight() : 0;
    }

    /**
     * 是否是新的协议版本
     */
    public boolean isNewProtocol() {
        // This flag also selects the synced attribute name for motion, and in the presenter the
        // extra motion-key request, the action fields and the detection page.
        return device != null ? device.supportVersion("3.10.04") : false;
    }

    public int getMotionRecordDuration() {
        return device != null ? device.getSampleRate() : 0;
    }

    /**
     * Ipc开关状态是否已同步。
     */
    public boolean isRunStatusSynced() {
        // With dev-shadow support, a remote disconnect also counts as synced; otherwise the
        // run_status attribute must report synced.
        if (device != null) {
            if (!device.isSupportDevShadow()) {
                return true;
            } else {
                return device.isRemoteDisconnected() || device.isAttrStateSyn("run_status");
            }
        }
        return false;
    }

    public boolean isRecordSettingSynced() {
        if (device != null) {
            if (!device.isSupportDevShadow()) {
                return true;
            } else {
                return device.isRemoteDisconnected() || device.isAttrStateSyn("rec_vid_setting");
            }
        }
        return false;
    }

    public boolean isLedSettingSynced(){
        if(device != null){
            if(!device.isSupportDevShadow()){
                return true;
            }else{
                return device.isRemoteDisconnected() || device.isAttrStateSyn("led_status");
            }
        }else{
            return false;
        }
    }

    public boolean isLightModeSynced(){
        if(device != null){
            if(!device.isSupportDevShadow()){
                return true;
            }else{
                return device.isRemoteDisconnected() || device.isAttrStateSyn("light_mode");
            }
        }
        return false;
    }
    public boolean isMotionSettingSynced(){
        if(device != null){
            if(!device.isSupportDevShadow()){
                return true;
            }else{
                // Checks the attribute matching the protocol: motion_detect_sens for new devices,
                // alert_sens for old ones.
                if (isNewProtocol()) {
                    return device.isRemoteDisconnected() || device.isAttrStateSyn("motion_detect_sens");
                } else {
                    return device.isRemoteDisconnected() || device.isAttrStateSyn("alert_sens");
                }
            }
        }
        return false;
    }
}
