/*
 * Base for device settings fragments. onCreate reads the "deviceId" argument, looks the device up
 * in DeviceCenter and closes the host activity if there is none. onCreateView inflates the
 * subclass layout, and onViewCreated passes that view to initViews. The DeviceView presenter is
 * refreshed on every onResume and destroyed in onDestroy, so setPresenter must have run by then or
 * those calls throw. View callbacks are passed on to the host BaseSpotmauActivity.
 */
package com.cydalin.ui.mdb.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.mdb.contract.BaseView;
import com.cydalin.ui.mdb.contract.DeviceView;

public abstract class MdbConfigBaseFragment extends BaseFragment implements BaseView {

    /**
     * Package-private, so subclasses in this package read the looked-up device directly.
     */
    MdbDevice deviceInfo;
    protected String deviceId;
    protected DeviceView basePresenter;
    protected BaseSpotmauActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initArguments() {
        // The key matches the one newInstance in the subclass writes into the arguments bundle.
        deviceId = getArguments().getString("deviceId");
        deviceInfo = (MdbDevice) DeviceCenter.getInstance().getDevice(deviceId);
        activity = (BaseSpotmauActivity) getActivity();
        if (deviceInfo == null) {
            showToast(R.string.global_invalid_device);
            activity.finish();
            return;
        }
    }

    public void setPresenter(DeviceView basePresenter) {
        this.basePresenter = basePresenter;
    }

    @Override
    public BasePresenter getPresenter() {
        // The presenter is held in basePresenter and exposed through getBasePresenter.
        return null;
    }

    @Override
    public void showToast(int string) {
        activity.showError(getString(string));
    }

    @Override
    public void showSettingResult(int status) {
        // Only status 200 counts as success; any other code shows the failure tip.
        activity.showTipToast(status == 200 ? R.string.zone_setting_suc : R.string.zone_setting_fail);
    }

    @Override
    public void showSnackbar(int string) {
        activity.showMessage(getString(string));
    }

    @Override
    public void dismissLoading() {
        activity.showLoading();
    }

    public DeviceView getBasePresenter() {
        return basePresenter;
    }


    @Override
    public void onResume() {
        super.onResume();
        basePresenter.refreshAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        basePresenter.destroy();
    }

    public abstract void initViews(View view);

    public abstract int getLayoutId();
}
