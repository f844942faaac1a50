/*
 * Presenter for the camera and hardware settings of one MdbDevice. Each getter reads one value
 * from the device, and each setter forwards the new value and a Boolean callback to the device;
 * setFamilyOption goes to the family service instead. The is...On methods decide whether a setting
 * row reflects a synced attribute. They return true when the device is disconnected or lacks
 * device-shadow support. Otherwise they ask isAttrStateSyn, using a short key when hasEmptyFeature
 * is true and a long attribute name when it is not. Pitch values are looked up per user, with the
 * id taken from UserSession.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.user.service.UserSession;

public class CameraSettingPresenter extends BaseDevicePresenter {

    public CameraSettingPresenter(MdbDevice device) {
        super(device);
    }

    public int getDefaultInt() {
        return device.getDefaultInt();
    }

    public int getQualityLevel() {
        IpcSetting ipcSetting = device.extraInfo;
        // Without extra info, the code of the middle quality level is used as the default.
        return ipcSetting != null ? ipcSetting.qualityLevel : QualityLevel.QualityMiddle.code;
    }

    public boolean isSwitchOn() {
        // Only a preview width of exactly 1 counts as on; any other width, larger ones included,
        // counts as off.
        return device.getPreviewWidth() == 1;
    }

    public void setHoverAlertStatus(int defaultInt, ResultCallback<Boolean> callback) {
        device.setHoverAlertStatus(defaultInt, callback);
    }

    public void setRingKeyLightConfig(int configObj, ResultCallback<Boolean> callback) {
        device.setRingKeyLightConfig(configObj, callback);
    }

    public int getRingKeyLightConfig() {
        return device.getRingKeyLightConfig();
    }

    public void setIndoorBln(int configObj, ResultCallback<Boolean> callback) {
        device.setIndoorBln(configObj, callback);
    }

    public int getIndoorBln() {
        return device.getIndoorBln();
    }

    public void setScreenBrightness(int configObj, ResultCallback<Boolean> callback) {
        device.setScreenBrightness(configObj, callback);
    }

    public int getScreenBrightness() {
        return device.getScreenBrightness();
    }

    public void setInsideVolume(int configObj, ResultCallback<Boolean> callback) {
        device.setInsideVolume(configObj, callback);
    }

    public int getInsideVolume() {
        return device.getInsideVolume();
    }

    public void setOutsideVolume(int configObj, ResultCallback<Boolean> callback) {
        device.setOutsideVolume(configObj, callback);
    }

    public int getOutsideVolume() {
        return device.getOutsideVolume();
    }

    public void setNoop(int configObj, ResultCallback<Boolean> callback) {
        device.setNoop(configObj, callback);
    }

    public void setFamilyOption(boolean state, ResultCallback<Boolean> callback) {
        // Unlike the other setters, this one does not touch the device; it updates the notify flag
        // through the family service.
        FamilyServiceHolder.getService().updateNotifyEnabled(state, callback);
    }

    public int getResolution() {
        int resol = device.getResol();
        // A reading of -1 from the device is replaced by 2, so a missing resolution shows as 2;
        // any other value passes through.
        return resol == -1 ? 2 : resol;
    }

    public int getTalkback() {
        return device.getTalkback();
    }

    public int getPitchValue() {
        // The current user's numeric id is turned into a string key for the per-user pitch lookup;
        // isPitchTypeOn uses the same key.
        String userId = String.valueOf(getCurrentUserId());
        return device.getPitchValue(userId);
    }

    public boolean isPitchTypeOn() {
        String userId = String.valueOf(getCurrentUserId());
        int type = device.getPitchType(userId);
        // Only type 1 counts as on.
        return type == 1;
    }

    public static int getCurrentUserId() {
        // Reads the id from the UserSession component and assumes the component is available,
        // since getUserId is called on it without a check.
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        return userSession.getUserId();
    }

    public boolean supportsPtz() {
        return device.supportsPtz();
    }

    public boolean isPowerOn() {
        // Returns the device's V210B feature support flag.
        return device.supportsFeatureV210B();
    }

    public boolean isIndoorBlnOn() {
        // Disconnected or shadow-less devices report true here, so the sync query only decides the
        // result when live shadow data is available.
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            // Empty-feature devices are checked under the short key "inbc" rather than
            // "indoor_bln".
            return device.isAttrStateSyn("inbc");
        }
        return device.isAttrStateSyn("indoor_bln");
    }

    public boolean isRingKeyLightOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("");
        }
        return device.isAttrStateSyn("ring_key_light_config");
    }

    public boolean isScreenBrightnessOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("");
        }
        return device.isAttrStateSyn("screen_brightness");
    }

    public boolean isInsideVolumeOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            // For empty-feature devices the inside volume row is reported as not synced without
            // asking the device; isOutsideVolumeOn does the same.
            return false;
        }
        return device.isAttrStateSyn("inside_volume");
    }

    public boolean isOutsideVolumeOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return false;
        }
        return device.isAttrStateSyn("outside_volume");
    }

    public boolean isOptionOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("");
        }
        return false;
    }

    public boolean isResolOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            // Resolution uses "res" for empty-feature devices and "resol" otherwise.
            return device.isAttrStateSyn("res");
        }
        return device.isAttrStateSyn("resol");
    }

    public boolean isTalkbackOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            // Talkback uses "tabc" for empty-feature devices and "talkback" otherwise.
            return device.isAttrStateSyn("tabc");
        }
        return device.isAttrStateSyn("talkback");
    }
}
