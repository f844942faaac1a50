/*
 * Shared base for presenters that drive a device settings screen. It keeps the device state object
 * given at construction and a weak reference to the view, and it routes device events into
 * refreshAll, which each subclass overrides to push its values to the view. The expected order is
 * construct, then start, then releaseView. start registers this object with DeviceCenter, asks the
 * device state to load, and calls refreshAll when loading ends; releaseView unregisters and drops
 * the view. The check methods gate user actions: each returns false and, if a view is attached,
 * shows a toast naming the failed condition.
 */
package com.cydalin.ui.mdb.presenter2;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.mdb.contract.BaseView;
import com.cydalin.ui.mdb.contract.DeviceCapability;
import com.cydalin.ui.mdb.contract.DeviceView;
import com.cydalin.ui.mdb.presenter.BaseDevicePresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter implements DeviceEvents.AttributeListener, DeviceView {
    /**
     * Every check and readiness method below reads from this object; the constructor receives it
     * as a BaseDevicePresenter.
     */
    private DeviceCapability deviceState;
    /**
     * Held weakly, so get() can return null at any time; in this class each use of get() is
     * guarded by isViewAttached or an equivalent null test.
     */
    public WeakReference<? extends BaseView> view;
    protected volatile boolean refreshOnLoad = true;//是否自动刷新
    /**
     * Set to false in start only when a view is attached and a load is required, and set back to
     * true in the load callback; volatile because that callback may run on another thread.
     */
    protected volatile boolean loading = true;//加载是否已完成

    /**
     * bindView runs here, before subclass fields are set, so an override may only assign view.
     */
    public BasePresenter(BaseDevicePresenter deviceState, BaseView view) {
        this.deviceState = deviceState;
        bindView(view);
    }

    //注册设备监听器
    public void registerListeners() {
        // Each add here has a matching remove in unregisterListeners, so keep the two lists in
        // step when adding an event kind.
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addSourceListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnDeviceDataListener(this);
    }

    //监听器删除
    public void unregisterListeners() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeSourceListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnDeviceDataListener(this);
    }

    @Override
    public void refreshAll() {
        // The default only logs; subclasses override it to push the current state to the view.
        Logs.error("updateAll");
    }

    /**
     * 检测离线情况，如果已经离线弹窗提示
     */
    public boolean checkOnline() {
        if (!deviceState.isOnline()) {
            if (isViewAttached()) {
                view.get().showToast(R.string.device_offline);
            }
            return false;
        }
        return true;
    }

    public boolean checkPermission() {
        if (deviceState.hasPermission()) {
            return true;
        } else {
            if (isViewAttached()) {
                view.get().showToast(R.string.device_no_permission);
            }
            return false;
        }
    }


    public boolean checkPowerSaving() {
        if (!deviceState.isPowerSavingOff()) {
            if (isViewAttached()){
                view.get().showToast(R.string.device_power_saving);
            }
            return false;
        }
        return true;
    }

    public boolean checkFullPermission() {
        if (deviceState.hasFullPermission()) {
            return true;
        } else {
            if (isViewAttached()) {
                view.get().showToast(R.string.device_no_permission);
            }
            return false;
        }
    }

    public boolean checkVoiceBox() {
        if (deviceState.isVoiceBoxReady()) {
            return true;
        } else {
            if (isViewAttached()) {
                view.get().showToast(R.string.familymag_voicebox_err);
            }
            return false;
        }
    }

    public boolean canOperate() {
        // Short-circuit order decides which toast appears: power saving is tested first, so a
        // device that is both offline and power saving shows only the power-saving toast, and no
        // later check runs.
        return checkPowerSaving() && checkOnline() && checkPermission();
    }

    /**
     * Collects the user_id of each non-null member whose isMsgSelect is set; when hasSelf is
     * false, the entry at index selectOne is left out even if selected. Example: three selected
     * members, selectOne 1, hasSelf false gives the ids at indexes 0 and 2. A selectOne outside
     * the list's range skips nothing.
     */
    public ArrayList<Integer> selectedMemberIds(int selectOne,
                                                List<FamilyMemberInfo> userList, boolean hasSelf){
        ArrayList<Integer> selectedList = new ArrayList<>();
        for(int i = 0; i< userList.size(); i++){
            FamilyMemberInfo userInfo = userList.get(i);
            if(userInfo != null && userInfo.isMsgSelect == true){
                if(!hasSelf && selectOne == i){
                    continue;
                }
                selectedList.add(Integer.valueOf(userInfo.user_id));
            }
        }
        return selectedList;
    }

    public boolean canOperateWithFull() {
        // Same order as canOperate, but the last step requires full permission rather than
        // ordinary permission.
        return  checkPowerSaving() && checkOnline() && checkFullPermission();
    }

    @Override
    public void onEventCode(int code) {
    }

    public boolean isViewAttached() {
        return view != null && view.get() != null;
    }

    @Override
    public void releaseView() {
        // Unregisters whether or not a view is still attached; the view reference is cleared only
        // if it still holds a view.
        unregisterListeners();//暂停监听器
        if (view != null && view.get() != null) {
            view.clear();
        }
    }

    @Override
    public void start() {
        registerListeners();//开始监听
        if (isViewAttached()) {
            // The loading snackbar appears only when the device state says a load is needed;
            // otherwise loading stays true.
            if (deviceState.isLoadRequired()) {
                loading = false;
                view.get().showSnackbar(R.string.ipc_setting_loading);//正在加载
            }
        }
        // The load is requested even with no view attached; the callback rechecks the view before
        // each UI call because it may arrive after releaseView.
        deviceState.loadState(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String msg) {
                loading = true;//加载完成
                // With refreshOnLoad false, the loading indicator is left as it is.
                if (refreshOnLoad && isViewAttached()) {
                    view.get().dismissLoading();//弹窗结束
                }
                // On a failure code, the toast appears only when a load was required and the
                // device state reports the load as failed; refreshAll below still runs in every
                // case.
                if (!ResponseCodes.isSuccessCode(code)) {
                    if (isViewAttached() && deviceState.isLoadRequired()) {
                        if (deviceState.isLoadFailed()) {
                            view.get().showToast(R.string.global_loading_status_fail);
                        }
                    }
                }
                if (isViewAttached()) {
                    refreshAll();
                }
            }
        });
    }

    @Override
    public void onDeviceAdded(DeviceBase device) {
        if(isViewAttached()){
            refreshAll();
        }
    }



    public boolean canOperateWithPermission() {
        // Like canOperateWithFull, but the final full-permission test shows no toast, so missing
        // permission returns false silently.
        return checkPowerSaving()&&checkOnline()&&deviceState.hasFullPermission();
    }

    @Override
    public void onStateChanged(DeviceMonitor device, DeviceConnectState connectState, String connectStateName, Querying.QueryResultType queryResultType) {
        if (isViewAttached()) {
            refreshAll();
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor device, String sn, List<String> mdbsn) {
        // A change list holding exactly one entry, "smt", is ignored; any other list, including
        // null or empty, triggers a member sync for the device.
        if (mdbsn != null && mdbsn.size() == 1) {
            if (mdbsn.contains("smt")) {
                return;
            }
        }
        // refreshAll runs only on code 200; other codes leave the view unchanged.
        deviceState.syncMembers(device.device.id, new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int code, Void aVoid) {
                if (code == 200 && isViewAttached()) {
                    refreshAll();
                }
            }
        });
    }

    @Override
    public void onAttributeChanged(DeviceMonitor monitor, List<String> posi) {
        // Null or empty lists are ignored; unlike the other handlers, this one does not check the
        // view itself and leaves that to refreshAll.
        if (posi != null && !posi.isEmpty()) {
            refreshAll();
        }
    }

    public boolean isCapable() {
        return deviceState.isSupported();
    }

    public boolean isReadyAndAllowed() {
        // Online, feature supported and power saving off; isReadyBasic below drops the supported
        // test.
        return deviceState.isOnline() && deviceState.isSupported() &&deviceState.isPowerSavingOff();
    }
    public boolean isReadyBasic() {
        return deviceState.isOnline() && deviceState.isPowerSavingOff();
    }

    public boolean isInitialized() {
        return deviceState.isInitialized();
    }
}
