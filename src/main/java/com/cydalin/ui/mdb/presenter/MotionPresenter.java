/*
 * Presenter for motion detection settings. It exposes raw preview, sample-rate, bitrate and
 * interval values from the MdbDevice, forwards the detection mode and the V200 support check, and
 * decides per row whether a setting is synced. Each sync check returns true when the device is
 * disconnected or lacks shadow support. Otherwise it queries a short key for empty-feature devices
 * ("mdec", "mdic", "mdac") and the long attribute name for the rest.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;

public class MotionPresenter extends BaseDevicePresenter {

    public MotionPresenter(MdbDevice device) {
        super(device);
    }

    public int getPreviewWidth() {
        return device.getPreviewWidth();
    }

    public int getPreviewHeight() {
        return device.getPreviewHeight();
    }

    public int getSampleRate() {
        return device.getSampleRate();
    }

    public int getBitrate() {
        return device.getBitrate();
    }

    public void setMotionDetect(int mdc, ResultCallback<Boolean> callback) {
        device.setMotionDetect(mdc, callback);
    }

    public boolean supportsFeatureV200() {
        return device.supportsFeatureV200();
    }

    public int getMotionDetectInterval() {
        return device.getMotionDetectInterval();
    }

    public boolean isMotionDetectOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("mdec");
        }
        return device.isAttrStateSyn("motion_detect");
    }

    public boolean isMotionDetectIntervalOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("mdic");
        }
        return device.isAttrStateSyn("motion_detect_interval");
    }

    public boolean isMotionDetectPicOrVideoOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("mdac");
        }
        // For full-feature devices, the picture/video row counts as synced if either the picture
        // or the video attribute is synced; empty-feature devices have one combined key.
        return device.isAttrStateSyn("motion_detect_pic") || device.isAttrStateSyn("motion_detect_video");
    }

    public boolean isMotionDetectFaceOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("");
        }
        return false;
    }
}
