/*
 * Presenter for ring call settings. The ring call mode, ring view and interval values are read
 * from and written to the MdbDevice. The list of users who receive ring calls is stored and read
 * through the device API's settings calls, keyed by device id. The sync checks follow the usual
 * order: true when disconnected or without shadow support, then a short key for empty-feature
 * devices, otherwise the full attribute name.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.service.bean.RingCallSettings;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;

import java.util.List;

public class RingCallPresenter extends BaseDevicePresenter {

    public RingCallPresenter(MdbDevice device) {
        super(device);
    }

    public int getRingCall() {
        int ringCall = device.getRingCall();
        // An unset reading of -1 is shown as 1, whereas getRingCallValue returns the raw reading,
        // -1 included.
        return ringCall == -1 ? 1 : ringCall;
    }

    public void saveRingCallUsers(List<Integer> ringCallUsers, ResultCallback<Void> callback) {
        // Only the users list is set on the settings object before it is sent for this device id.
        RingCallSettings bind = new RingCallSettings();
        bind.setRing_call_users(ringCallUsers);
        ServiceLocator.getDeviceApi().setDeviceSettings(device.id, bind, callback);
    }

    public void setRingCall(int rcc, ResultCallback<Boolean> callback) {
        device.setRingCall(rcc, callback);
    }

    public int getRingActionInterval() {
        return device.getRingActionInterval();
    }

    public void queryRingCallUsers(ResultCallback<RingCallSettings> callback) {
        // Requests only the "ring_call_users" setting, the same field that saveRingCallUsers
        // writes.
        ServiceLocator.getDeviceApi().getDeviceSettings(device.id, "ring_call_users", callback);
    }

    public void setRingView(int rvc, ResultCallback<Boolean> callback) {
        device.setRingView(rvc, callback);
    }

    public int getRingView() {
        return device.getRingView();
    }

    public int getRingLeaveMessageDuration() {
        return device.getRingLeaveMessageDuration();
    }

    public int getRingCallValue() {
        return device.getRingCall();
    }

    public boolean isRingCallOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("");
        }
        return device.isAttrStateSyn("ring_call");
    }

    public boolean isRingActionIntervalOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            // Empty-feature devices are checked under "rgric".
            return device.isAttrStateSyn("rgric");
        }
        return device.isAttrStateSyn("ring_action_interval");
    }

    public boolean isRingViewOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("");
        }
        return device.isAttrStateSyn("ring_view");
    }

    public boolean isRingLeaveMessageOn() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        } else if (hasEmptyFeature()) {
            return device.isAttrStateSyn("");
        }
        return device.isAttrStateSyn("ring_leave_message_duration");
    }
}
