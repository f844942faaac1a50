/*
 * Presenter for hover alert settings. getHoverAlertLevel turns the device's action type and
 * interval into a list level. The duration, interval and threshold getters replace a -1 reading
 * with a default, and the setters forward to the MdbDevice. The sync checks return true when the
 * device is disconnected or lacks shadow support. Otherwise they query a short key for
 * empty-feature devices and the full attribute name for the rest.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;

public class HoverAlertPresenter extends BaseDevicePresenter {


    public HoverAlertPresenter(MdbDevice device) {
        super(device);
    }

    /**
     * Action 0 gives level 7 and action 1 gives 0, while action 2 is bucketed by interval. Devices
     * without V150 support only have levels 1 and 2: 1 up to 5, and 2 for anything higher, so an
     * interval of 30 gives 2. V150 devices use levels 1 to 6 for intervals up to 5, 10, 15, 30, 45
     * and 60, so an interval of 30 gives 4.
     */
    public int getHoverAlertLevel() {
        int hoverAlertAction = device.getHoverAlertActionType();
        int actionInterval = device.getHoverAlertActionTime();
        boolean newDevice = device.supportsFeatureV150();
        if (hoverAlertAction == 0) {
            return 7;
        } else if (hoverAlertAction == 1) {
            return 0;
        } else if (hoverAlertAction == 2) {
            if (!newDevice) {
                if (actionInterval <= 5) {
                    return 1;
                }
                return 2;
            }
            if (actionInterval <= 5) {
                return 1;
            } else if (actionInterval <= 10) {
                return 2;
            } else if (actionInterval <= 15) {
                return 3;
            } else if (actionInterval <= 30) {
                return 4;
            } else if (actionInterval <= 45) {
                return 5;
            } else if (actionInterval <= 60) {
                return 6;
            }
        }
        // Any other action, or an interval above 60 on a V150 device, yields -1.
        return -1;
    }

    public int getHoverAlertDuration() {
        int duration = device.getHoverAlertStatus();
        // The value comes from the device's hover alert status; an unset -1 becomes 1.
        return duration == -1 ? 1 : duration;
    }

    public int getHoverAlertInterval() {
        int interval = device.getHoverAlertThreshold();
        // The value comes from the device's hover alert threshold; an unset -1 becomes 60.
        return interval == -1 ? 60 : interval;
    }

    public int getHoverAlertThreshold() {
        int threshold = device.getPickAlert();
        // The value comes from the device's pick alert setting; an unset -1 becomes 1.
        return threshold == -1 ? 1 : threshold;
    }

    public void setPickAlert(int pickAlert, ResultCallback<Boolean> callback) {
        device.setPickAlert(pickAlert, callback);
    }

    public void setRingKeyLightConfig(int configObj, ResultCallback<Boolean> callback) {
        device.setRingKeyLightConfig(configObj, callback);
    }

    public boolean isHoverAlertThresholdOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            // Empty-feature devices use short keys: "hatc" for the threshold, "haac" for the
            // action and "haec" for the status.
            return device.isAttrStateSyn("hatc");
        }
        return device.isAttrStateSyn("hover_alert_threshold");
    }

    public boolean isHoverAlertActionOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("haac");
        }
        return device.isAttrStateSyn("hover_alert_action");
    }

    public boolean isPickAlertOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("");
        }
        return device.isAttrStateSyn("pick_alert");
    }

    public boolean isHoverAlertStatusOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("haec");
        }
        return device.isAttrStateSyn("hover_alert_status");
    }

    public void setHoverAlertStatus(int status, ResultCallback<Boolean> callback) {
        device.setHoverAlertStatus(status, callback);
    }
}
