/*
 * Keeps the sound settings view in step with one IPC device. It draws cached volume and alarm type
 * from the model and fetches fresh "run_status", "volume" and "alarm_audio_type" attributes when
 * the device is connected. It redraws whenever a status or attribute event names one of those
 * keys, or a connection event concerns this device. User actions pass the same offline, permission
 * and busy checks before a device request is sent, and results return through ResultCallback to
 * refresh the view and show a toast.
 */
package com.cydalin.ui.ipc.setting.sound;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.Presenter;

import java.util.List;

/**
 * Presenter for volume and alarm sound. bindView registers the status, state and attribute
 * listeners, and releaseView removes all three, so the two calls must stay paired.
 */
public class SoundSettingPresenter extends Presenter<SoundSettingContract.SoundView> implements DeviceEvents.StateListener,
        DeviceEvents.AttributeListener, DeviceEvents.StatusListener, SoundSettingContract.SoundPresenter {
    /**
     * Source of every value and check; the fragment hands it in at construction.
     */
    private SoundSettingModel model;

    /**
     * Attribute names requested by loadAttrs and matched against event keys; an event naming none
     * of them is ignored.
     */
    private static final String[] soundAttrNames = new String[]{"run_status", "volume", "alarm_audio_type"};

    /**
     * The listeners are registered during construction, through bindView.
     */
    public SoundSettingPresenter(SoundSettingContract.SoundView view, SoundSettingModel model) {
        this.model = model;
        bindView(view);
    }

    @Override
    public void releaseView() {
        super.releaseView();
        model.unregister((DeviceEvents.StatusListener) this);
        model.unregister((DeviceEvents.StateListener) this);
        model.unregister((DeviceEvents.AttributeListener) this);
    }

    @Override
    public void bindView(SoundSettingContract.SoundView view) {
        super.bindView(view);
        // Each cast passes this presenter as one listener type, giving three registrations of the
        // same object.
        model.register((DeviceEvents.StatusListener) this);
        model.register((DeviceEvents.StateListener) this);
        model.register((DeviceEvents.AttributeListener) this);
    }

    @Override
    public void start() {
        // Cached values are drawn first so the screen is filled before the request in loadAttrs
        // returns.
        refreshAll();
        loadAttrs();
    }

    @Override
    public void refreshAll() {
        refreshVolume();
        refreshAlarmType();
    }

    private void loadAttrs() {
        // No request is made while disconnected; the view keeps the cached values drawn by
        // refreshAll.
        if (!model.isConnected()) {
            return;
        }

        if (isAttached()) {
            // The loading hint appears only when no real-time status is cached yet, so a screen
            // that already has values is redrawn without it.
            if (model.isRealTimeStatusEmpty()) {
                getAttachedView().showHint(ResourceUtil.getString(R.string.global_loading));
            }
        }
        model.getDevice().reqGetAttrs(soundAttrNames, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleAttrsResult(code, (List<Attribute>) data);
            }

            public void handleAttrsResult(int code, List<Attribute> list) {
                if (isAttached()) {
                    // clearState runs on success and failure alike; the failure title is added
                    // only when there is still no cached status to show.
                    getAttachedView().clearState();
                    if (!ResponseCodes.isSuccessCode(code)) {
                        if (model.isRealTimeStatusEmpty()) {
                            getAttachedView().showTitle(ResourceUtil.getString(R.string.global_loading_status_fail));
                        }
                    }
                }

                // The refresh runs even after detach, because refreshVolume and refreshAlarmType
                // check isAttached themselves.
                if (ResponseCodes.isSuccessCode(code)) {
                    refreshAll();
                }
            }
        });
    }

    private void refreshVolume() {
        if (isAttached()) {
            int value = model.getVolume();
            // Enabled only for a connected device that is not busy and is in group; for example, a
            // connected but busy device shows its volume disabled.
            boolean isClickable = model.isConnected() && !model.isBusy() && model.isInGroup();
            boolean isSyn = model.isVolumeSynced();
            // The last argument is the sync state, which the fragment uses to show or hide its
            // sync hint.
            getAttachedView().showVolume(value, true, isClickable, isSyn);
        }
    }

    private void refreshAlarmType() {
        if (isAttached()) {
            int value = model.getAlarmType();
            boolean isClickable = model.isConnected() && !model.isBusy() && model.isInGroup();
            boolean isSyn = model.isAlarmTypeSynced();
            getAttachedView().showAlarmType(value, true, isClickable, isSyn);
        }
    }

    @Override
    public void setVolume(int level) {
        if (isAttached()) {
            // Checks run in a fixed order and stop at the first failure, so a disconnected device
            // outside the group shows only the offline message.
            if (!model.isConnected()) {
                getAttachedView().showOffline();
                return;
            }

            if (!model.isInGroup()) {
                getAttachedView().showNoPermission();
                return;
            }

            if (model.isBusy()) {
                getAttachedView().showDeviceClosed();
                return;
            }

            // level is the seek bar progress passed from onStopTrackingTouch.
            model.getDevice().setVolume(level, new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    handleVolumeResult(code, (Boolean) data);
                }

                public void handleVolumeResult(int code, Boolean data) {
                    // After a successful volume change the current alarm type is sent again
                    if (ResponseCodes.isSuccessCode(code)) {
                        model.getDevice().setAlarmType(model.getAlarmType(), null);
                    }
                    // The view is redrawn after success and failure alike, so the seek bar shows
                    // the model's value after either outcome.
                    if (isAttached()) {
                        refreshVolume();
                        getAttachedView().showSetResult(ResponseCodes.isSuccessCode(code));
                    }
                }
            });

            // The event is reported when the request is sent, before its result is known.
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-shengyinbaifenbi", 1, model.getDevice().id);
        }
    }

    @Override
    public void openAlarmSelect() {
        if (isAttached()) {
            if (!model.isConnected()) {
                getAttachedView().showOffline();
                return;
            }

            if (!model.isInGroup()) {
                getAttachedView().showNoPermission();
                return;
            }

            if (model.isBusy()) {
                getAttachedView().showDeviceClosed();
                return;
            }

            // Unlike setVolume, no device request is made here; the view only opens the selection
            // screen.
            getAttachedView().openAlarmSoundSelect(model.getDevice());
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-baojingyin", 1, model.getDevice().id);
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor deviceMonitor, String what, List<String> keys) {
        // A null key list never triggers a redraw.
        if (keys == null) {
            return;
        }

        boolean refresh = false;
        // One matching name is enough; for example, keys ["volume"] redraw both volume and alarm
        // type.
        for (String attrName : soundAttrNames) {
            if (keys.contains(attrName)) {
                refresh = true;
                break;
            }
        }
        if (refresh) {
            refreshAll();
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor deviceMonitor, DeviceConnectState oldState, String oldStateDesc, Querying.QueryResultType resultType) {
        // Connection events for other devices are ignored.
        if (deviceMonitor.device.id.equals(model.getDevice().id)) {
            refreshAll();

            // Attributes are reloaded only when the previous state was Connected, and loadAttrs
            // then returns early unless the model still reports a connection.
            if (DeviceConnectState.Connected.equals(oldState)) {
                loadAttrs();
            }
        }
    }

    @Override
    public void onAttributeChanged(DeviceMonitor deviceMonitor, List<String> keys) {
        if (keys == null) {
            return;
        }

        boolean refresh = false;
        for (String attrName : soundAttrNames) {
            if (keys.contains(attrName)) {
                refresh = true;
                break;
            }
        }
        if (refresh) {
            refreshAll();
        }
    }
}
