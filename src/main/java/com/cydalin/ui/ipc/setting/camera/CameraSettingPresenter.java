/*
 * Drives the camera settings screen: it reads values from CameraSettingModel, pushes them to the
 * view row by row, and turns taps into device requests or selector navigation after checking
 * connection, group membership and the busy state. The constructor binds the view, which registers
 * the listeners. refreshView redraws every row; requestDeviceAttrs asks the device for ATTR_NAMES,
 * plus PropertyKeys.motionKeys on the new protocol, and redraws on success. Status and attribute
 * events redraw when a changed name is one of those keys, and a reconnect of this device starts a
 * fresh request.
 */
package com.cydalin.ui.ipc.setting.camera;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.PropertyKeys;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.Presenter;

import java.util.List;

/**
 * Listens for state, attribute and status events. All three are registered in bindView and removed
 * in releaseView, so the two lists must change together.
 */
public class CameraSettingPresenter extends Presenter<CameraSettingContract.View> implements DeviceEvents.StateListener, DeviceEvents.AttributeListener, DeviceEvents.StatusListener, CameraSettingContract.Presenter {

    private CameraSettingModel model;
    /**
     * Requested in requestDeviceAttrs and matched in both change handlers; a key added here is
     * both fetched and able to trigger a redraw.
     */
    private static final String[] ATTR_NAMES = new String[]{
            "run_status",
            "rec_vid_setting",
            "led_status",
            "light_mode",
            "light_status",
            "alert_sens",
            "sd_total_cap"

    };

    public CameraSettingPresenter(CameraSettingContract.View view, CameraSettingModel model) {
        // model must be set before bindView, which registers this presenter on it.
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
    public void bindView(CameraSettingContract.View view) {
        super.bindView(view);
        model.register((DeviceEvents.StatusListener) this);
        model.register((DeviceEvents.StateListener) this);
        model.register((DeviceEvents.AttributeListener) this);
    }

    @Override
    public void start() {
        refreshView();
        requestDeviceAttrs();
    }

    /**
     * 获取设备属性
     *
     */
    private void requestDeviceAttrs() {
        // An offline device gets no request; the rows keep what refreshView drew from the model.
        if (!model.isConnected()) {
            return;
        }

        // 当前在线,显示加载中
        if (isAttached() && model.isRealTimeStatusEmpty()) {
            // The loading hint appears only while the model has no status yet, so a refetch over
            // known values is silent.
            getAttachedView().showHint(ResourceUtil.getString(R.string.global_loading));
        }
        // 获取设备参数
        model.getDevice().reqGetAttrs(ATTR_NAMES, new ResultCallback<List<Attribute>>() {
            @Override
            public void onResultCallback(int handleResult, List<Attribute> resultData) {
                // Only the view calls are guarded here; refreshView below still runs after
                // detachment, and each update method checks isAttached itself.
                if (isAttached()) {
                    // 处于Attached的状态才进行，清除加载状态
                    getAttachedView().clearState();
                    // The failure title appears only if no status was ever received; with earlier
                    // values present the rows just keep them.
                    if(!ResponseCodes.isSuccessCode(handleResult) && model.isRealTimeStatusEmpty()){
                        getAttachedView().showTitle(ResourceUtil.getString(R.string.global_loading_status_fail));
                    }
                }
                if (ResponseCodes.isSuccessCode(handleResult)) {
                    refreshView();
                }
            }
        });
        // A second request fetches the motion keys; its success redraws only the motion row.
        if (model.isNewProtocol()) {
            model.getDevice().reqGetAttrs(PropertyKeys.motionKeys, new ResultCallback<List<Attribute>>() {
                @Override
                public void onResultCallback(int handleResult, List<Attribute> resultData) {
                    if (ResponseCodes.isSuccessCode(handleResult)) {
                        updateMotionDetectView();
                    }
                }
            });
        }
    }

    /**
     * 刷新页面
     */
    @Override
    public void refreshView() {
        // Each update method checks isAttached on its own, so this does nothing to the view once
        // it is released.
        updateIpcSwitchView();
        updateContinueRecordView();
        updateGuidingLightsView();
        updateNightView();
        updateMotionDetectView();
    }

    private void updateMotionDetectView() {
        if (isAttached()) {
            int value = model.getMotionSensLevel();
            // Selector rows are enabled only when connected, in the group and not busy.
            boolean enable = model.isConnected()
                    && !model.isBusy()
                    && model.isInGroup();
            // The new protocol passes action type, photo flag and record duration; the old one
            // passes -1 for all three.
            if (model.isNewProtocol()) {
                // 新协议，展示侦测动作
                int action = model.getMotionActionType();
                int shoot = model.getMotionPhotoFlag();
                int record = model.getMotionRecordDuration();
                getAttachedView().showMotionDetect(value, action, shoot, record, true, enable, model.isMotionSettingSynced());

            } else {
                // 以前的
                getAttachedView().showMotionDetect(value, -1, -1, -1, true, enable, model.isMotionSettingSynced());
            }
        }
    }

    private void updateNightView() {
        if (isAttached()) {
            int nightView = model.getNightViewValue();
            boolean enable = model.isConnected()
                    && !model.isBusy()
                    && model.isInGroup();
            getAttachedView().showNightView(nightView, true, enable, model.isLightModeSynced());
        }
    }

    private void updateGuidingLightsView() {
        if(isAttached()){
           int continueRecord = model.getGuidingLightsValue();
           boolean enable = model.isConnected() && !model.isBusy() && model.isInGroup();
           getAttachedView().showGuidingLights(continueRecord, true, enable, model.isLedSettingSynced());
        }
    }

    public void updateContinueRecordView() {
        if (isAttached()) {
            int continueRecord = model.getContinueRecordValue();
            boolean enable = model.isInGroup() && model.isConnected() && !model.isBusy();
            getAttachedView().showContinueRecord(continueRecord, true, enable, model.isRecordSettingSynced());
        }
    }


    /**
     * 更新Ipc开关Item。
     */
    public void updateIpcSwitchView() {
        if (isAttached()) {
            // Busy is shown as switched off; enable leaves isBusy out, unlike the other rows, so
            // the switch stays usable on a busy device.
            boolean closed = model.isBusy();
            getAttachedView().showIpcSwitch(!closed, true, model.isInGroup() && model.isConnected(), model.isRunStatusSynced());
        }
    }

    /**
     * 处理Ipc开关点击事件。
     */
    @Override
    public void onIpcSwitchClick() {
        if (isAttached()) {
            // Refused taps call updateIpcSwitchView so the toggle returns to the model's state.
            if (!model.isConnected()) {
                getAttachedView().showDeviceOffline();
                updateIpcSwitchView();
                return;
            } else if (!model.isInGroup()) {
                getAttachedView().showNoPermission();
                updateIpcSwitchView();
                return;
            }
            getAttachedView().setIpcSwitchLoading(true);
            // Sends 1 when busy and 0 otherwise; the callback redraws all rows, stops the loading
            // and shows the result, only while attached.
            int isClosed = model.isBusy() ? 1 : 0;
            model.getDevice().setRunStatus(isClosed, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int handleResult, Boolean resultData) {
                    if (isAttached()) {
                        refreshView();
                        getAttachedView().setIpcSwitchLoading(false);
                        getAttachedView().showSetResult(ResponseCodes.isSuccessCode(handleResult));
                    }
                }
            });

            // The event name is chosen from the sent value and reported right after the request is
            // issued, without waiting for the result.
            String eventName = isClosed == 0 ? "shebei-shezhi-sxj-guanbi" : "shebei-shezhi-sxj-kaiqi";
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", eventName, 1, model.getDevice().id);
        }
    }

    /**
     * 开关连续录像。
     */
    @Override
    public void onContinueRecordClick() {
        if (isAttached()) {
            // 没网络
            if (!model.isConnected()) {
                getAttachedView().showDeviceOffline();
                updateContinueRecordView();
                return;
            }
            // 没权限
            else if (!model.isInGroup()) {
                getAttachedView().showNoPermission();
                updateContinueRecordView();
                return;
            }
            // 设备关闭了
            else if (model.isBusy()) {
                getAttachedView().showDeviceClosed();
                updateContinueRecordView();
                return;
            }
            int mode = model.getContinueRecordValue();
            // Flips the stored value: 0 gives 1, 1 gives 0, and any other value, e.g. 2, gives 1
            // when even and 0 when odd.
            int value = (mode + 1) % 2;//值需要取反
            // 存储卡不可用
            if (value == 1 && model.isOffline()) {
                // Only turning recording on is blocked while model.isOffline() is true; turning it
                // off still goes through.
                getAttachedView().showMemoryCardError();
                updateContinueRecordView();
                return;
            }

            // 设置连续录像的开关
            getAttachedView().setContinueRecordLoading(true);
            // Unlike the run-status callback, only the continue-record row is redrawn.
            model.getDevice().setContinueRecord(value, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int handleResult, Boolean resultData) {
                    if (isAttached()) {
                        updateContinueRecordView();
                        getAttachedView().setContinueRecordLoading(false);
                        getAttachedView().showSetResult(ResponseCodes.isSuccessCode(handleResult));
                    }
                }
            });
            String eventName =  value== 0 ? "shebei-shezhi-sxj-chixuluxiangguan" :  "shebei-shezhi-sxj-chixuluxiang";
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", eventName, 1, model.getDevice().id);
        }
    }

    /**
     * 指示灯
     */
    @Override
    public void onGuidingLightsClick() {
        // The three selector taps check connection, group, then busy, in that order, and don't
        // redraw the row on refusal.
        if (isAttached()) {
            // 没网络
            if (!model.isConnected()) {
                getAttachedView().showDeviceOffline();
                return;
            }
            // 没权限
            else if (!model.isInGroup()) {
                getAttachedView().showNoPermission();
                return;
            } else if (model.isBusy()) {
                getAttachedView().showDeviceClosed();
                return;
            }
            // The fragment starts the selector with type 5; the tap is reported after navigation.
            getAttachedView().openRecordSelector(model.getDevice());

            //统计
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-zhishideng",
                    1, model.getDevice().id);
        }
    }

    /**
     * 夜视
     */
    @Override
    public void onNightViewClick() {
        if(isAttached()){
            // 没网络
            if (!model.isConnected()) {
                getAttachedView().showDeviceOffline();
                return;
            }
            // 没权限
            else if (!model.isInGroup()) {
                getAttachedView().showNoPermission();
                return;
            } else if (model.isBusy()) {
                getAttachedView().showDeviceClosed();
                return;
            }
            // The fragment starts the selector with type 6.
            getAttachedView().openAlertSelector(model.getDevice());
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-yeshi",
                    1, model.getDevice().id);
        }
    }

    /**
     * 移动侦测灵敏度
     */
    @Override
    public void onMotionDetectClick() {
        if(isAttached()){
            // 没网络
            if (!model.isConnected()) {
                getAttachedView().showDeviceOffline();
                return;
            }
            // 没权限
            else if (!model.isInGroup()) {
                getAttachedView().showNoPermission();
                return;
            } else if (model.isBusy()) {
                getAttachedView().showDeviceClosed();
                return;
            }
            // The protocol flag chooses between the detection page and the type 4 selector.
            getAttachedView().openDeviceDetail(model.getDevice(), model.isNewProtocol());
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-lingmin",
                    1, model.getDevice().id);
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor device, String relayId, List<String> changedAttrs) {
        // A null list is ignored; a redraw follows if any changed name is in ATTR_NAMES or, on the
        // new protocol, in motionKeys, e.g. sd_total_cap alone redraws all rows. No device-id
        // check is made here.
        if (changedAttrs != null) {
            boolean contains = false;
            for (String attr : ATTR_NAMES) {
                if (changedAttrs.contains(attr)) {
                    contains = true;
                    break;
                }
            }

            if (model.isNewProtocol()) {
                for (String attr : PropertyKeys.motionKeys) {
                    if (changedAttrs.contains(attr)) {
                        contains = true;
                        break;
                    }
                }
            }
            if (contains) {
                refreshView();
            }
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor state, DeviceConnectState newState, String relayId, Querying.QueryResultType resultType) {
        // Only events for this model's device count; each one redraws, and reaching Connected also
        // fetches attributes, since requestDeviceAttrs returns early while offline.
        if (state.device.id.equals(model.getDevice().id)) {
            refreshView();
            if (DeviceConnectState.Connected.equals(newState)) {
                requestDeviceAttrs();
            }
        }
    }

    @Override
    public void onAttributeChanged(DeviceMonitor device, List<String> changedAttrs) {
        // Same matching as onStatusChanged, also without comparing the device id.
        if (changedAttrs != null) {
            boolean contains = false;
            for (String attr : ATTR_NAMES) {
                if (changedAttrs.contains(attr)) {
                    contains = true;
                    break;
                }
            }

            if (model.isNewProtocol()) {
                for (String attr : PropertyKeys.motionKeys) {
                    if (changedAttrs.contains(attr)) {
                        contains = true;
                        break;
                    }
                }
            }
            if (contains) {
                refreshView();
            }
        }
    }
}
