/*
 * Presenter for a switch settings screen built on LockStatusPresenter. refreshAll pushes breathing
 * light, brightness, camera light, call type and video format states from the
 * CameraSettingPresenter to a HoverAlertView and calls the inherited refresh methods. The switch
 * methods send new values and re-push one state when results arrive. Device event codes 0, 14 and
 * 19 each refresh a single state.
 */
package com.cydalin.ui.mdb.presenter2;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.mdb.addguide.presenter.LockStatusPresenter;
import com.cydalin.ui.mdb.contract.BaseView;
import com.cydalin.ui.mdb.contract.HoverAlertView;
import com.cydalin.ui.mdb.presenter.CameraSettingPresenter;

import java.lang.ref.WeakReference;

public class SwitchSettingsPresenter extends LockStatusPresenter {
   /**
    * Typed reference used by every push and switch method here; the same object is handed to the
    * LockStatusPresenter constructor.
    */
   private CameraSettingPresenter settings;


    public SwitchSettingsPresenter(HoverAlertView view, CameraSettingPresenter settings) {
        super(view,settings);
        this.settings=settings;
    }

    @Override
    public void bindView(BaseView view) {
        // The cast requires a HoverAlertView.
        this.view = new WeakReference<>((HoverAlertView) view);
    }


    @Override
    public void refreshAll() {
        // No attachment check here; each push method checks on its own, and the refresh methods
        // are inherited from LockStatusPresenter.
        pushFirstState();
        pushSecondState();
        refreshFirstState();

        pushThirdState();
        refreshThirdState();
        refreshSecondState();

        pushPowerState();

        pushFourthState();
        refreshFifthState();
        refreshFourthState();
    }

    @Override
    public void start() {
        // Adds nothing to the inherited start.
        super.start();

    }

    public boolean isFeatureEnabled() {
        return settings.isSwitchOn();
    }

    public void switchFirst(int status) {
        // The result is ignored and the view is not updated.
        settings.setIndoorBln(status, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
            }
        });

    }

    public void switchSecond(int status) {
        settings.setScreenBrightness(status, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                if(isViewAttached()) {
                    // After the brightness result, the view shows the code and pushFirstState
                    // re-pushes the breathing light state.
                    view.get().showSettingResult(code);
                    pushFirstState();
                }
            }
        });
    }

    public void switchThird(int status){
        settings.setRingKeyLightConfig(status, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                if(isViewAttached()) {
                    // After the ring key light result, the view shows the code and pushSecondState
                    // re-pushes the brightness state.
                    view.get().showSettingResult(code);
                    pushSecondState();
                }
            }
        });
    }

    public void switchFourth(int status) {
        settings.setHoverAlertStatus(status, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                if(isViewAttached()) {
                    // Only the third state is re-pushed; no result code is shown.
                    pushThirdState();
                }
            }
        });
    }

    public void switchPower(final boolean enabled) {
        settings.setFamilyOption(enabled, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                // Only code 200 keeps the requested value; any other code puts the switch back.
                // Example: enabled true with code 500 calls setVoiceBoxOn(false).
                if (code == 200) {
                    pushSwitch(enabled);
                } else {
                    pushSwitch(!enabled);
                }
            }
        });
    }

    public void pushSwitch(boolean flag) {
        if (isViewAttached()) {
            ((HoverAlertView) view.get()).setVoiceBoxOn(flag);
        }
    }

    public void pushFirstState() {
        if (isViewAttached()) {
            ((HoverAlertView) view.get()).updateBreathingLight(settings.getIndoorBln(),settings.isRemoteConnected(),isReadyAndAllowed(), settings.isIndoorBlnOn());
        }
    }

    public void pushSecondState() {
        if (isViewAttached()) {
            ((HoverAlertView) view.get()).updateBrightness(settings.getScreenBrightness(),settings.isRemoteConnected(),isReadyAndAllowed(), settings.isScreenBrightnessOn());
        }
    }

    public void pushThirdState() {
        if (isViewAttached()) {
            ((HoverAlertView) view.get()).updateCameraLight(settings.getRingKeyLightConfig(),settings.isRemoteConnected(),isReadyBasic(), settings.isRingKeyLightOn());
        }
    }

    public void pushFourthState() {
        if (isViewAttached()) {
            ((HoverAlertView) view.get()).updateCallType(settings.getTalkback(),settings.isRemoteConnected(),isReadyAndAllowed(), settings.isTalkbackOn());
        }
    }

    public void pushPowerState() {
        if (isViewAttached()) {
            // With power on, the view gets the quality level with both flags true; otherwise it
            // gets the resolution with the connection, ready and switch flags.
            if (settings.isPowerOn()) {
                ((HoverAlertView) view.get()).setVideoFormatIpc(settings.getQualityLevel(), true, true);
            } else {
                ((HoverAlertView) view.get()).setVideoFormat(settings.getResolution(),settings.isRemoteConnected(),isReadyAndAllowed(), settings.isResolOn());
            }
        }
    }

    @Override
    public void onEventCode(int eventCode) {
        // Unlisted codes are ignored; code 19 only calls the inherited refreshFifthState.
        switch (eventCode) {
            case 0://开关
                pushPowerState();
                break;
            case 14://常按键
                pushFourthState();
                break;
            case 19://绑定开关
               refreshFifthState();
                break;
        }
    }
}
