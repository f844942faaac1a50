/*
 * Runs the connect step of the lock add flow. It reads the hotspot id and encryption value from
 * its arguments and hands them to a WifiCloudLockPresenter, which configures the lock and then
 * searches for it while a scanning animation plays. When the lock is found, the presenter calls
 * onLockAdded, which shows the device, uploads the elapsed time and shows a "complete" text on the
 * title's right. That button reaches onViewClick through the activity callback, which picks the
 * next screen from the device serial and the door lock count. The presenter is created in
 * onViewCreated and released in onDestroyView.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.faceids.FaceIdsFetcher;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.ViewClickCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.scan.mad.DefaultIconManuallyAddFragment;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接锁,动画
 */

public class ConnectLockFragment extends DefaultIconManuallyAddFragment implements ViewClickCallback {

    /**
     * Created in onViewCreated, so getPresenter returns null before the view exists.
     */
    private WifiCloudLockPresenter presenter;
    private AddWifiCloudLockActivity activity;
    private long startTime;

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * Both values travel as arguments under "ap_id" and "encrypt", and onViewCreated reads them
     * back. The second value is whatever the caller passes, such as a scan result's capabilities
     * string.
     */
    public static ConnectLockFragment newInstance(String apId, String password) {
        ConnectLockFragment fragment = new ConnectLockFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ap_id", apId);
        bundle.putString("encrypt", password);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (AddWifiCloudLockActivity) getActivity();
        // This fragment handles the title's right button, which is only shown after
        // onLockAdded.
        activity.setRightButtonCallback(this);
        // Start of the add timer. onLockAdded uploads the elapsed milliseconds.
        startTime = System.currentTimeMillis();
        presenter = new WifiCloudLockPresenter(activity, this);
        // Relies on the arguments that newInstance sets, since both keys are read straight from
        // getArguments().
        presenter.connect(getArguments().getString("ap_id"), getArguments().getString("encrypt"));
        showScanning(getResources().getString(R.string.lock_add_in));
    }

    @Override
    protected CharSequence[] getTips() {
        return getAddTips();
    }

    protected String[] getAddTips() {
        return ResourceUtil.getStringArray(R.array.device_door_lock_add_tips);
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.DoorLock;
    }

    @Override
    protected void bindDevice(DeviceBase device) {
        super.bindDevice(device);
        typeItem.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleContinue() {
        // A device without a serial is shown alone in the device list. Every other case, including
        // no device at all, opens the manual add list.
        if (device != null) {
            if (TextUtils.isEmpty(device.devSn)) {
                List<DeviceBase> list = new ArrayList<>();
                list.add(device);
                ActivityLauncher.showDeviceList(getActivity(), list);
            } else {
                ActivityLauncher.openManualAddDeviceList((Context) getActivity());
            }
        } else {
            ActivityLauncher.openManualAddDeviceList((Context) getActivity());
        }
    }

    @Override
    protected String getTypeKey() {
        return null;
    }

    @Override
    protected int getIconResource(boolean withred) {
        return withred ? R.drawable.device_add_locker_n : R.drawable.device_add_locker_d;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                if (device != null) {
                    if (TextUtils.isEmpty(device.devSn)) {
                        List<DeviceBase> list = new ArrayList<>();
                        list.add(device);
                        ActivityLauncher.showDeviceList(getActivity(), list);
                    } else {
                        // The face id check runs only when exactly one door lock is registered;
                        // with zero, two or more, the user goes straight to the main screen.
                        int doorLocknum = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class)
                                .size();
                        if (doorLocknum == 1) {
                            checkFaceIds();
                        } else {
                            super.goToMain();
                        }
                    }
                } else {
                    super.goToMain();
                }
                break;
        }
    }

    public void onLockAdded(DeviceBase device) {
        showAdded(device);
        long now = System.currentTimeMillis();
        // Milliseconds since onViewCreated; for example, a start at 10,000 and a find at 55,000
        // gives 45,000.
        long use = now - startTime;
        uploadAddEvent(use);

        // The title switches to title plus right text, and clicks on that text reach onViewClick
        // through the callback installed in onViewCreated.
        CustomTitlebar titlebar = (CustomTitlebar) activity.findViewById(R.id.title_bar);
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.lock_add_wifi_lock_title),
                ResourceUtil.getString(R.string.global_complete));
    }

    private void checkFaceIds() {
        //没有face ids 需要先设置
        activity.showMessage(getString(R.string.global_loading));
        // The result data is cast to a list of integers, and onFaceIdsLoaded then decides between
        // system settings and the setup prompt.
        FaceIdsFetcher.fetchFaceIds(new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                onFaceIdsLoaded(code, (List<Integer>) data);
            }

            public void onFaceIdsLoaded(int code, List<Integer> faceIds) {
                activity.showLoading();
                // Only code 200 with a non-empty list goes to system settings. A null list, an
                // empty list or any other code leads to the setup guide prompt.
                if (200 == code && faceIds != null && !faceIds.isEmpty()) {
                    // 有face ids
                    finishToSystemSettings();
                } else {
                    promptSetupGuide();
                }
            }
        });

    }

    private void promptSetupGuide() {
        // The dialog appears only for a door lock device. "No" returns to main and "yes" opens
        // system settings, and both finish the add activity.
        if (device != null && device.category.equals(CategoryType.DoorLock)) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setMessage(getString(R.string.doorlock_setting_guide_comment_sure_tips));
            dialog.setButtonTexts(R.string.global_no, R.string.global_yes);
            dialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                    switch (type) {
                        case leftButton:
                            returnToMain();
                            break;
                        case rightButton:
                            finishToSystemSettings();
                            break;
                    }
                }
            });
            dialog.show();
        } else {
            returnToMain();
        }
    }

    private void returnToMain() {
        // Starts the main screen, then finishes the add activity so back does not lead into the
        // flow again.
        Intent intent = new Intent(activity, MainActivity.class);
        startActivity(intent);
        activity.finish();
    }

    private void finishToSystemSettings() {
        ActivityLauncher.openSystemSettings(activity);
        activity.finish();
    }

    @Override
    public void onDestroyView() {
        // Cancels the hotspot config, stops the device search and releases the location checker
        // before the view goes away.
        presenter.release();
        super.onDestroyView();
    }
}
