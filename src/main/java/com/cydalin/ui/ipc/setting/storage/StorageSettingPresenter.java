/*
 * Keeps the storage view in step with one IPC device and drives SD card formatting. It draws
 * capacity from the model and requests "run_status", "sd_total_cap" and "sd_used_cap" when
 * connected. It redraws on status events naming those keys and on connection events for this
 * device. Formatting goes through onFormatClick's checks, the view's confirm dialog, then
 * confirmFormat's reset request, whose result hides the progress dialog and shows a toast. Only
 * the status and state listeners are registered, in bindView, and removed in releaseView.
 */
package com.cydalin.ui.ipc.setting.storage;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.Presenter;

import java.util.List;

public class StorageSettingPresenter extends Presenter<StorageSettingContract.StorageView> implements DeviceEvents.StateListener,
        DeviceEvents.StatusListener, StorageSettingContract.StoragePresenter {
    private StorageSettingModel model;

    /**
     * Requested by loadAttrs and matched against status event keys.
     */
    private static final String[] storageAttrNames = new String[]{"run_status", "sd_total_cap", "sd_used_cap"};

    public StorageSettingPresenter(StorageSettingContract.StorageView view, StorageSettingModel model) {
        this.model = model;
        bindView(view);
    }

    @Override
    public void releaseView() {
        super.releaseView();
        model.unregister((DeviceEvents.StatusListener) this);
        model.unregister((DeviceEvents.StateListener) this);
    }

    @Override
    public void bindView(StorageSettingContract.StorageView view) {
        super.bindView(view);
        // Two registrations, matching the two removals in releaseView.
        model.register((DeviceEvents.StatusListener) this);
        model.register((DeviceEvents.StateListener) this);
    }

    @Override
    public void start() {
        // Cached capacity is drawn before the request in loadAttrs returns.
        refreshStorage();
        loadAttrs();
    }

    private void loadAttrs() {
        // Disconnected devices get no request; refreshView then shows the no-SD state.
        if (!model.isConnected()) {
            return;
        }

        model.getDevice().reqGetAttrs(storageAttrNames, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handleAttrsResult(code, (List<Attribute>) data);
            }

            public void handleAttrsResult(int code, List<Attribute> list) {
                // Failures change nothing on screen; only success redraws.
                if (ResponseCodes.isSuccessCode(code)) {
                    refreshStorage();
                }
            }
        });
    }

    private void refreshStorage() {
        refreshView();
    }

    public void refreshView() {
        if (isAttached()) {
            // -1 means unknown and is kept while disconnected, which the fragment shows as no SD
            // card.
            int totalCapacity = -1;
            int usedCapacity = -1;

            if (model.isConnected()) {
                totalCapacity = model.getTotalCapacity();
                usedCapacity = model.getUsedCapacity();
            }
            // The format button shows for family admins or registered users of a device that is
            // not offline; enabling it also needs a connection and a device that is not busy.
            boolean isVisible = (model.isFamilyAdmin() || model.isRegistered()) && !model.isOffline();
            boolean isClickable = model.isConnected() && !model.isBusy() && !model.isOffline();
            getAttachedView().showStorage(totalCapacity, usedCapacity, isVisible, isClickable);
        }
    }

    @Override
    public void onFormatClick() {
        if (isAttached()) {
            // Checks run in order and stop at the first failure; an offline device that passes the
            // other checks returns without any message.
            if (!model.isConnected()) {
                getAttachedView().showOffline();
                return;
            }

            if (!model.isFamilyAdmin() && !model.isRegistered()) {
                getAttachedView().showNoPermission();
                return;
            }

            if (model.isBusy()) {
                getAttachedView().showDeviceClosed();
                return;
            }

            if (model.isOffline()) {
                return;
            }

            getAttachedView().showFormatConfirm();
        }
    }

    @Override
    public void confirmFormat() {
        if (isAttached()) {
            // Progress shows before the reset request is sent and is hidden in the callback.
            getAttachedView().showFormatting(true);

            model.getDevice().requestReset(new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    handleFormatResult(code, (Boolean) data);
                }

                public void handleFormatResult(int code, Boolean data) {
                    // If the view has detached when the result arrives, nothing is redrawn.
                    if (isAttached()) {
                        getAttachedView().showFormatting(false);
                        refreshStorage();
                        getAttachedView().showFormatResult(ResponseCodes.isSuccessCode(code));
                    }
                }
            });

            // Reported at send time, before the result is known.
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-geshihua", 1, model.getDevice().id);
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor deviceMonitor, String what, List<String> keys) {
        // Null keys never redraw, and one matching name is enough to refresh.
        if (keys == null) {
            return;
        }

        boolean refresh = false;
        for (String attrName : storageAttrNames) {
            if (keys.contains(attrName)) {
                refresh = true;
                break;
            }
        }
        if (refresh) {
            refreshStorage();
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor deviceMonitor, DeviceConnectState oldState, String oldStateDesc, Querying.QueryResultType resultType) {
        if (deviceMonitor.device.id.equals(model.getDevice().id)) {
            refreshStorage();

            // Attributes are reloaded only when the previous state was Connected, and loadAttrs
            // returns early unless the device still counts as connected.
            if (DeviceConnectState.Connected.equals(oldState)) {
                loadAttrs();
            }
        }
    }
}
