/*
 * Door lock add screen that changes where the user goes once the lock has been added. Both leave
 * actions first check the added device's serial; with none, they show a device list holding only
 * that device. Otherwise goToMain, when this is the only door lock DeviceCenter knows, fetches
 * face ids and then either opens system settings or shows a yes/no guide dialog. handleContinue
 * instead opens the manual add list. It relies on a ManuallyAddDeviceDetailActivity host, cast on
 * attach and used for loading, the dialog and finishing.
 */
package com.cydalin.ui.device.scan.mad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.business.faceids.FaceIdsFetcher;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class DoorLockAddFragment extends DefaultIconManuallyAddFragment {
    public static final String DOOR_LOCK_TAG = "f";
    /**
     * Set in both onAttach overloads. A host of any other type makes the cast throw
     * ClassCastException.
     */
    private ManuallyAddDeviceDetailActivity activity;
    private CustomDialog guideDialog;

    @Override
    protected CharSequence[] getTips() {
        return getTipsArray();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ManuallyAddDeviceDetailActivity) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ManuallyAddDeviceDetailActivity) activity;
    }

    @Override
    protected void bindDevice(DeviceBase device) {
        super.bindDevice(device);
        // Keeps the base row bindings but shows the type row again, which the base hides.
        typeItem.setVisibility(View.VISIBLE);
    }

    @Override
    public void goToMain() {
        if(device != null) {
            // A device with an empty serial goes to a one-item device list, whether or not other
            // locks exist.
            if(TextUtils.isEmpty(device.devSn)) {
                List<DeviceBase> deviceBases = new ArrayList<>();
                deviceBases.add(device);
                ActivityLauncher.showDeviceList(getActivity(), deviceBases);
            } else if(DeviceCenter.getInstance().getDevicesByClass(DoorLock.class).size() == 1) {
                checkFaceIds();
            } else {
                super.goToMain();
            }
        } else {
            super.goToMain();
        }
    }

    @Override
    public void handleContinue() {
        if(device != null) {
            if(TextUtils.isEmpty(device.devSn)) {
                List<DeviceBase> deviceBases = new ArrayList<>();
                deviceBases.add(device);
                ActivityLauncher.showDeviceList(getActivity(), deviceBases);
            } else {
                // Unlike the base, this does not finish the host activity.
                ActivityLauncher.openManualAddDeviceList(getActivity());
            }
        } else {
            ActivityLauncher.openManualAddDeviceList(getActivity());
        }
    }

    protected String[] getTipsArray() {
        return getResources().getStringArray(R.array.device_door_lock_add_tips);
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.DoorLock;
    }

    private void checkFaceIds() {
        activity.showMessage(getString(R.string.global_loading));
        FaceIdsFetcher.fetchFaceIds(new ResultCallback() {

            @Override
            public void onResultCallback(int i, Object o) {
                // The result object is cast to a list of integer ids.
                onFaceIdsFetched(i, (List<Integer>) o);
            }

            public void onFaceIdsFetched(int code, List<Integer> ids) {
                activity.showLoading();
                // Only code 200 with a non-empty list goes to system settings. A failed fetch, a
                // null list or an empty list leads to the guide dialog.
                if(200 == code && ids != null && !ids.isEmpty()) {
                    openSystemSettingsAndFinish();
                } else {
                    showGuideDialog();
                }
            }
        });
    }

    private void showGuideDialog() {
        // The dialog is created once and reused. A missing device, or one whose category is not
        // DoorLock, goes to MainActivity directly.
        if(device != null && device.category.equals(CategoryType.DoorLock)) {
            if(guideDialog == null) {
                guideDialog = new CustomDialog(activity);
                guideDialog.setMessage(getString(R.string.doorlock_setting_guide_comment_sure_tips));
                guideDialog.setButtonTexts(R.string.global_no, R.string.global_yes);
                guideDialog.setCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                        // Left (no) opens MainActivity and right (yes) opens system settings; both
                        // finish the host activity.
                        switch (buttonType) {
                            case leftButton:
                                openMainAndFinish();
                                break;
                            case rightButton:
                                openSystemSettingsAndFinish();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            guideDialog.show();
        } else {
            openMainAndFinish();
        }
    }
    private void openMainAndFinish() {
        startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
    private void openSystemSettingsAndFinish() {
        ActivityLauncher.openSystemSettings(activity);
        activity.finish();
    }

    @Override
    protected int getIconResource(boolean light) {
        return light ? R.drawable.device_add_locker_n : R.drawable.device_add_locker_d;
    }

    @Override
    protected String getTypeKey() {
        return "lock-gateway";
    }

    @Override
    public boolean supportsSkip() {
        return true;
    }
}
