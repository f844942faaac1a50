/*
 * Presenter for a device information screen. On each refresh it reads battery level, network name
 * and signal, serial number and group permission from the settings object and pushes them to a
 * BaseInfoFragment. It also opens the rename, help and timed-setting screens. The settings object
 * doubles as the base class's device state, so the base checks and this screen read the same
 * source.
 */
package com.cydalin.ui.mdb.presenter2;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.mdb.config.BaseInfoFragment;
import com.cydalin.ui.mdb.contract.BaseView;

import java.lang.ref.WeakReference;

public class DeviceInfoPresenter extends BasePresenter {

    /**
     * Source of every displayed value; the constructor passes the same object to the base class.
     */
    private com.cydalin.ui.mdb.presenter.DeviceInfoPresenter settings;

    public DeviceInfoPresenter(BaseInfoFragment view, com.cydalin.ui.mdb.presenter.DeviceInfoPresenter settings) {
        super(settings,view);
        bindView(view);
        this.settings=settings;
    }

    @Override
    public void bindView(BaseView view) {
        // The cast requires a BaseInfoFragment; any other BaseView throws ClassCastException.
        this.view = new WeakReference<>((BaseInfoFragment) view);
    }

    @Override
    public void refreshAll() {
        if (isViewAttached()) {
            refreshIntValue();
            refreshDisplay();
            // refreshStatus below also calls showSn with getSignalSn, so the serial shown is
            // whichever of the two showSn calls runs last.
            loadSerialNumber();
            refreshStatus();
        }
    }

    public void showDeviceDetail(DeviceBase device) {
        // Calls view.get() without isViewAttached, so it may only be called while the view is
        // attached; with no network it shows a snackbar and opens nothing.
        if (!NetworkUtil.isNetworkAvailable(view.get().getContext())) {
            view.get().showSnackbar(R.string.common_net_error);
            return;
        }
        ActivityLauncher.openModifyDeviceName(((BaseInfoFragment) view.get()).getActivity(), device);
    }

    public void showMessage(String text) {
        if (isViewAttached()) {
            ActivityLauncher.openDeviceHelp(((BaseInfoFragment) view.get()).getActivity(), text);
        }
    }

    public void showTimedDialog(String deviceId, final int idType) {
        if (!isViewAttached()) {
            return;
        }
        // checkPermission shows its own toast when it fails.
        if (!checkPermission()) {
            return;
        }
        ActivityLauncher.openAddMdbNoTouchSetting(((BaseInfoFragment) view.get()).getActivity(),deviceId,idType,false);
    }



    @Override
    public boolean isReadyBasic() {
        // Narrower than the base version: only the remote connection counts, not online or
        // power-saving state.
        return settings.isRemoteConnected();
    }

    public void refreshIntValue() {
        if (isViewAttached()) {
            // A level of -1 is shown when there is no realtime status, no remote connection, or an
            // empty value.
            if (settings.isRealTimeStatusEmpty()||!settings.isRemoteConnected()) {
                ((BaseInfoFragment) view.get()).showPowerLevel(-1);
                return;
            }
            String percentage = settings.getPowerValue();
            if (!TextUtils.isEmpty(percentage)) {
                // Example: "85" shows 85; a non-numeric string throws NumberFormatException out of
                // refreshAll.
                int value = Integer.valueOf(percentage).intValue();
                ((BaseInfoFragment) view.get()).showPowerLevel(value);
            } else {
                ((BaseInfoFragment) view.get()).showPowerLevel(-1);
            }
        }
    }

    public void refreshDisplay() {
        if (isViewAttached()) {
            if (settings.isRealTimeStatusEmpty()||!settings.isRemoteConnected()) {
                ((BaseInfoFragment) view.get()).showSsidAndSignal(null, 0, true, true, 0);
                return;
            }
            String ssid = settings.getSignalSn();
            int single = settings.getSignalStrength();
            // DoorLockHelper picks the icon resource from the strength value.
            int resid = DoorLockHelper.getWifiIconRes(single);
            ((BaseInfoFragment) view.get()).showSsidAndSignal(ssid, single, false, false, resid);
        }
    }

    public void refreshStatus() {
        if (isViewAttached()) {
            ((BaseInfoFragment) view.get()).showDeviceId();
            ((BaseInfoFragment) view.get()).showDeviceType();
            ((BaseInfoFragment) view.get()).showSn(settings.getSignalSn());
            ((BaseInfoFragment) view.get()).showPosition(settings.canManageGroup());
        }
    }

    public void loadSerialNumber() {
        settings.requestDeviceSn(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int rsCode, String serialNumber) {
                if (!isViewAttached()) return;
                // An empty value or the "SN_ERR" marker shows no serial; rsCode is not checked, so
                // the value alone decides.
                if (TextUtils.isEmpty(serialNumber) || "SN_ERR".equals(serialNumber)) {
                    ((BaseInfoFragment) view.get()).showSn(null);
                } else {
                    ((BaseInfoFragment) view.get()).showSn(serialNumber);
                }
            }
        });
    }
}
