/*
 * Presenter for a ring alert settings screen. refreshAll reads alert duration, interval, level,
 * threshold and switch states from the HoverAlertPresenter and pushes them to a RingStatusView as
 * four groups. The change methods send a new value and, for some, refresh one group when the
 * result arrives. Device event codes 4 and 18 each refresh a single group, while device-added and
 * connection-state events are ignored here.
 */
package com.cydalin.ui.mdb.presenter2;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.mdb.contract.BaseView;
import com.cydalin.ui.mdb.contract.RingStatusView;
import com.cydalin.ui.mdb.presenter.HoverAlertPresenter;

import java.lang.ref.WeakReference;

public class DeviceSettingPresenter extends BasePresenter{


    /**
     * Supplies every value shown and receives every change; it is also the base class's device
     * state.
     */
    private HoverAlertPresenter settings;

    public DeviceSettingPresenter(RingStatusView view, HoverAlertPresenter settings) {
        super(settings,view);
        bindView(view);
        this.settings=settings;
    }

    @Override
    public void bindView(BaseView view) {
        // The cast requires a RingStatusView.
        this.view = new WeakReference<>((RingStatusView) view);
    }

    @Override
    public boolean isViewAttached() {
        return view != null && view.get() != null;
    }

    @Override
    public void releaseView() {
        if (isViewAttached()) {
            view.clear();
        }
    }

    @Override
    public void refreshAll() {
        if (isViewAttached()) {
            pushSettingsToView();
            pushChildLockState();
            pushVolume();
            pushMode();
        }
    }

    /**
     * Empty override, so adding a device does not refresh this screen; the same holds for
     * onStateChanged below.
     */
    @Override
    public void onDeviceAdded(DeviceBase device) {

    }

    @Override
    public void onStateChanged(DeviceMonitor device, DeviceConnectState connectState, String connectStateName, Querying.QueryResultType queryResultType) {

    }

    /**
     * Shows the alert duration as the mode, with isReadyAndAllowed as the enable flag and the
     * alert status switch.
     */
    public void pushSettingsToView() {
        if (isViewAttached()) {
            ((RingStatusView) view.get()).showMode(getSettingMode(), isReadyAndAllowed(), isNotificationOn());
        }
    }

    public int getSettingMode(){
        return settings.getHoverAlertDuration();
    }


    public void pushChildLockState() {
        if (isViewAttached()) {
            ((RingStatusView) view.get()).showSwitch(getSwitchValue(),isReadyAndAllowed(), isSoundOn());
        }
    }

    public int getSwitchValue(){
        return settings.getHoverAlertInterval();
    }

    public boolean isNotificationOn(){
        return settings.isHoverAlertStatusOn();
    }

    public boolean isSoundOn(){
        return settings.isHoverAlertThresholdOn();
    }

    public boolean isVibrationOn(){
        return settings.isHoverAlertActionOn();
    }

    public boolean isLightOn(){
        return settings.isPickAlertOn();
    }

    public void pushVolume(){
        if (isViewAttached()) {
            ((RingStatusView) view.get()).showVolume(settings.getHoverAlertLevel(), isVibrationOn());
        }
    }

    public void pushMode(){
        if (isViewAttached()) {
            ((RingStatusView) view.get()).showVolumeLevel(getVolumeLevel(), isReadyAndAllowed(), isLightOn());
        }
    }

    public int getVolumeLevel(){
        return settings.getHoverAlertThreshold();
    }

    public void changeChildLock(final int status) {
        settings.setPickAlert(status, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                if(isViewAttached()) {
                    // Whatever the code, the view shows it, then pushMode rereads the pick alert
                    // state through isLightOn so the switch reflects the stored value.
                    view.get().showSettingResult(code);
                    pushMode();
                }
            }
        });

        // The usage event is uploaded at once, before the result arrives and whatever its outcome;
        // status 1 selects the second label, any other value keeps the first.
        String um = "shebei-shezhi-my-chaijiguan";
        if (status == 1) {
            um = "shebei-shezhi-my-chaijikai";
        }

        settings.uploadUsageEvent("shebei-shezhi", "shebei-shezhi-my", um, 1);
    }

    public void changeNotification(final int value) {
        // The result is ignored and nothing in the view is refreshed.
        settings.setRingKeyLightConfig(value, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {

            }
        });
    }

    public void changeMode(final int value){
        settings.setHoverAlertStatus(value, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                if(isViewAttached()) {
                    view.get().showSettingResult(code);
                    ((RingStatusView) view.get()).showMode(value, isReadyAndAllowed(), isNotificationOn());
                }
            }
        });
    }

    @Override
    public void onEventCode(int eventCode) {
        // Codes not listed are ignored.
        switch (eventCode) {
            case 4://音量
                pushVolume();
                break;
            case 18://童锁状态
                pushChildLockState();
                break;
        }
    }
}
