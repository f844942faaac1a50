/*
 * Helper for the voice settings screen. It looks up the MdbDevice by id once, in the constructor,
 * then answers capability questions and runs voice operations against it through the VoiceManager
 * singleton. When the lookup finds no device, the checks that test for null report false. The
 * callback-based operations then answer 1010 at once without contacting the manager, skipping a
 * null callback. Voice names fall back to the mute label when no name is found.
 */
package com.cydalin.ui.mdb.presenter;

import android.text.TextUtils;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.ui.group.GroupPermissionHelper;

import java.util.List;

/**
 * 可视门铃 设置界面辅助类
 */
public class VoiceSettingHelper {

    /**
     * May be null when no device is registered under the id; isRingToneOn and isAlertToneOn
     * require it to be non-null.
     */
    private MdbDevice device;
    private VoiceManager voiceManager;

    public VoiceSettingHelper(String devId) {
        // The device is fetched only here, so a device added or replaced later is not seen. A
        // registered device of another type makes the cast throw ClassCastException.
        device = (MdbDevice) DeviceCenter.getInstance().getDevice(devId);
        voiceManager = VoiceManager.getInstance();
    }

    public boolean isConnected() {
        return device != null && device.isRemoteConnected();
    }

    public boolean isIpcDevice() {
        // MdbDevice2 instances count as IPC devices; a null device does not, since instanceof is
        // false for null.
        return device instanceof MdbDevice2;
    }

    public boolean isPlaybackSupported() {
        return device != null && device.isPlaybackSupported();
    }

    public boolean isBindingAvailable() {
        return device != null && device.hasSdCard();
    }

    public boolean isGroupPermitted() {
        return GroupPermissionHelper.canOperate(device);
    }

    public boolean isFeatureV210CSupported() {
        return device != null && device.supportsFeatureV210C();
    }

    public void queryRealTimeStatus(ResultCallback<String> callback) {
        if (device != null) {
            device.queryRealTimeStatus(callback);
        } else if (callback != null) {
            // With no device, the callback gets 1010 and a null result right away.
            callback.onResultCallback(1010, null);
        }
    }

    public void loadVoices(ResultCallback<List<VoiceData>> callback) {
        // The same early return guards renameVoice, deleteVoice and refreshDevice, which pass
        // false instead of null as the result.
        if (device == null) {
            if (callback != null) {
                callback.onResultCallback(1010, null);
            }
            return;
        }
        voiceManager.fetchVoices(device.id, callback);
    }

    public void renameVoice(String voiceName, VoiceData voice, ResultCallback<Boolean> callback) {
        if (device == null) {
            if (callback != null) {
                callback.onResultCallback(1010, false);
            }
            return;
        }
        VoiceManager.getInstance().renameVoice(device.id, voiceName, voice, callback);
    }

    public void deleteVoice(VoiceData voice, ResultCallback<Boolean> callback) {
        if (device == null) {
            if (callback != null) {
                callback.onResultCallback(1010, false);
            }
            return;
        }
        voiceManager.deleteVoice(device.id, voice, callback);
    }

    public List<VoiceData> getVoiceList() {
        // Returns the manager's default voices, independent of this device.
        return voiceManager.getDefaultVoices();
    }

    public void refreshDevice(ResultCallback<Boolean> callback) {
        if (device == null) {
            if (callback != null) {
                callback.onResultCallback(1010, false);
            }
            return;
        }
        device.syncAudio(callback);
    }

    public String getAlertVoiceName() {
        String voiceName = null;
        if (device != null) {
            // The manager turns the device's alert tone value into a name for this device id.
            voiceName = VoiceManager.getInstance().getAlertToneName(device.id, device.getAlertTones());
        }
        if (TextUtils.isEmpty(voiceName)) {
            // A missing device or an empty name shows as the mute label.
            voiceName = ResourceUtil.getString(R.string.mdb_voice_mute);
        }
        return voiceName;
    }

    public String getMuteVoiceName() {
        String voiceName = null;
        if (device != null) {
            // The name comes from the device's ring tones; when no name is found, the mute label
            // is shown.
            voiceName = VoiceManager.getInstance().getRingToneName(device.id, device.getRingTones());
        }
        if (TextUtils.isEmpty(voiceName)) {
            voiceName = ResourceUtil.getString(R.string.mdb_voice_mute);
        }
        return voiceName;
    }

    public boolean isRingToneOn() {
        // Disconnected or shadow-less devices report true. MdbDevice2 devices are checked under a
        // separate key, and all others under "ring_tones".
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {
            return true;
        } else if (isIpcDevice()) {
            return device.isAttrStateSyn("");
        }
        return device.isAttrStateSyn("ring_tones");
    }

    public boolean isAlertToneOn() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {
            return true;
        }
        // Same order as isRingToneOn, with "alert_tones" used for devices that are not MdbDevice2.
        if (isIpcDevice()) {
            return device.isAttrStateSyn("");
        }
        return device.isAttrStateSyn("alert_tones");
    }
}
