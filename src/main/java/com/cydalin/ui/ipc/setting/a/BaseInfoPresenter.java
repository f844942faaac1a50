/*
 * Fills SettingContract.View from a BaseInfoModel and turns row taps into view navigation. start
 * redraws at once from cached values, then requests run_status, wifi_ssid and signal, and redraws
 * again on success. Status events that name one of those attributes, and state events for this
 * device, also redraw everything. Each refresh checks isAttached, so results that arrive after the
 * view is released are not shown.
 */
package com.cydalin.ui.ipc.setting.a;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.Presenter;

import java.util.List;

/**
 * Receives device state and status events while its view is bound. Listeners are added in bindView and
 * removed in releaseView.
 */
public class BaseInfoPresenter extends Presenter<SettingContract.View>
        implements DeviceEvents.StateListener, DeviceEvents.StatusListener, SettingContract.Presenter {
    /**
     * These attributes are requested in start and also filter onStatusChanged; a status change
     * that names none of them is ignored.
     */
    private static final String[] queryAttrs = new String[]{"run_status", "wifi_ssid", "signal"};
    private BaseInfoModel model;

    public BaseInfoPresenter(SettingContract.View view, BaseInfoModel model) {
        this.model = model;
        // Binding in the constructor registers both listeners immediately, so events can arrive as
        // soon as the presenter is built.
        bindView(view);
    }

    @Override
    public void releaseView() {
        super.releaseView();
        model.unregister((DeviceEvents.StatusListener) this);
        model.unregister((DeviceEvents.StateListener) this);
    }

    @Override
    public void bindView(SettingContract.View view) {
        super.bindView(view);
        model.register((DeviceEvents.StatusListener) this);
        model.register((DeviceEvents.StateListener) this);
    }

    @Override
    public void start() {
        refreshAll();
        // 获取最新状态
        model.getDevice().reqGetAttrs(queryAttrs, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object o) {
                onAttrsResult(code, (List) o);
            }

            public void onAttrsResult(int errorCode, List<Attribute> oldValues) {
                if (ResponseCodes.isSuccessCode(errorCode)) {
                    // On failure, the first refresh from cached values stays on screen.
                    refreshAll();
                }
            }
        });
    }

    private void refreshAll() {
        refreshName();
        refreshPosition();
        refreshType();
        refreshSn();
        refreshSsid();
        refreshSignal();
    }

    private void refreshName() {
        if (isAttached()) {
            getAttachedView().showName(model.getDeviceName(), model.isInGroup());
        }
    }

    private void refreshPosition() {
        if (isAttached()) {
            getAttachedView().showPosition(model.getGroupName(), model.isFamilyAdmin());
        }
    }

    private void refreshType() {
        if (isAttached()) {
            getAttachedView().showType(model.getDevice().getTypeName());
        }
    }

    private void refreshSn() {
        if (isAttached()) {
            model.fetchSn(new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object o) {
                    onSnResult(code, (String) o);
                }

                public void onSnResult(int errorCode, String sn) {
                    // An "SN_ERR" value is not shown, and the view skips empty serials, so in both
                    // cases the row keeps its previous text.
                    if(isAttached() && !"SN_ERR".equals(sn))
                        getAttachedView().showSn(sn);
                }
            });
        }
    }

    private void refreshSsid() {
        if (isAttached()) {
            // Fills the device-id row with the model's id, or "" when there is no device.
            getAttachedView().showDeviceId(model.getDeviceId());
        }
    }

    private void refreshSignal() {
        if (isAttached()) {
            // When connected, the Wi-Fi row receives model.getSn() and the signal row the device
            // signal. When not connected, null and -1 make the view show its empty placeholder and
            // its icon for level -1.
            if (model.isConnected()) {
                getAttachedView().showSsid(model.getSn());
                getAttachedView().showSignal(model.getSignal());
            } else {
                getAttachedView().showSsid(null);
                getAttachedView().showSignal(-1);
            }
        }
    }

    @Override
    public void onNameClick() {
        if (isAttached()) {
            getAttachedView().openDevice(model.getDevice());
        }
    }

    @Override
    public void onPositionClick() {
        if (isAttached()) {
            // Permission is checked again at click time, not only when the row's arrow and
            // clickability were set.
            if (model.isFamilyAdmin()) {
                getAttachedView().openSettings(model.getDevice());
            } else {
                getAttachedView().showNoPermission();
            }
        }
    }

    @Override
    public void onLogClick() {
        if(isAttached()){
            getAttachedView().openPreview(model.getDevice());
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String key, List<String> attrs) {
        // Example: attrs ["signal"] matches the third entry and triggers one full refresh, while
        // ["volume"] or null does nothing.
        if(attrs != null){
            boolean found = false;
            for (String attr:queryAttrs){
                if(attrs.contains(attr)){
                    found = true;
                    break;
                }
            }
            if(found){
                refreshAll();
            }
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor monitor, DeviceConnectState state, String key, Querying.QueryResultType type) {
        // State events are filtered by device id rather than by attribute, so any state change of
        // this camera refreshes every row.
        if (monitor.device.id.equals(model.getDevice().id)) {
            refreshAll();
        }
    }
}
