/*
 * Motion detection settings screen for an MdbDevice. A switch turns detection on or off, and items
 * for frequency, action and, when supported, sensitivity open selection dialogs in the host
 * MdbCommentSelectActivity. A CameraSettingsPresenter, either given through setPresenter or built
 * in initViews around a MotionPresenter for the device, sends device state back through the
 * MotionView setters. Those setters fill in the item texts and decide which items are enabled. A
 * switch change is confirmed in a dialog before presenter.toggleEnabled sends it; cancelling puts
 * the switch back.
 */
package com.cydalin.ui.mdb.config;

import android.os.Bundle;
import android.view.View;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.mdb.contract.DeviceView;
import com.cydalin.ui.mdb.contract.MotionView;
import com.cydalin.ui.mdb.presenter.MotionPresenter;
import com.cydalin.ui.mdb.presenter2.CameraSettingsPresenter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

public class MotionDetectionFragment2 extends MdbConfigBaseFragment implements View.OnClickListener, MotionView {

    public static MotionDetectionFragment2 newInstance(String devId) {
        MotionDetectionFragment2 fragment = new MotionDetectionFragment2();
        Bundle args = new Bundle();
        args.putString("deviceId", devId);
        fragment.setArguments(args);
        return fragment;
    }

    private SettingItemView monitorSwitch;
    private SettingItemView frequencyItem;
    private SettingItemView actionItem;
    private SettingItemView sensItem;

    /**
     * Every click handler asks canOperateWithFull before acting. A presenter is built in initViews
     * when none was set earlier.
     */
    CameraSettingsPresenter presenter;
    /**
     * When true, onResume goes back once and clears the flag.
     */
    boolean pendingBack;

    @Override
    public void setPresenter(DeviceView presenter) {
        super.setPresenter(presenter);
        this.presenter = (CameraSettingsPresenter) presenter;
    }

    @Override
    public void initViews(View view) {
        // Builds a presenter only if none was set before the view exists. It is then passed
        // through setPresenter so the base class receives it as well.
        if(presenter == null) {
            presenter = new CameraSettingsPresenter(this, new MotionPresenter((MdbDevice)DeviceCenter.getInstance().getDevice(deviceId)));
        }
        setPresenter(presenter);

        if(presenter == null) {
            pendingBack = true;
        } else {
            presenter.start();
        }

        monitorSwitch = (SettingItemView) view.findViewById(R.id.mdb_siv_monitor_detection);
        frequencyItem = (SettingItemView) view.findViewById(R.id.mdb_siv_monitor_detection_frequency);
        frequencyItem.setOnClickListener(this);

        actionItem = (SettingItemView) view.findViewById(R.id.mdb_siv_monitor_detection_action);
        actionItem.setOnClickListener(this);
        sensItem = (SettingItemView) view.findViewById(R.id.siv_monitor_detection_sens);
        // Only devices with isMdscSupported make the sensitivity item visible and clickable. On
        // other devices it keeps its layout visibility and gets no listener.
        if(deviceInfo.isMdscSupported()) {
            sensItem.setVisibility(View.VISIBLE);
            sensItem.setOnClickListener(this);
        }

        // The toggle has already flipped when this runs, so checked means the user asked to enable
        // and unchecked means disable. When canOperateWithFull is false, the tap is undone at
        // once.
        monitorSwitch.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!presenter.canOperateWithFull()) {
                    monitorSwitch.getSwitchToggleButton().setChecked(!monitorSwitch.getSwitchToggleButton().isChecked());
                    return;
                }
                if (monitorSwitch.getSwitchToggleButton().isChecked()) {
                    showEnableDialog();
                } else {
                    showDisableDialog();
                }
            }
        });

        // Exactly one of the two tip texts shows, chosen by hasEmptyFeature.
        view.findViewById(R.id.ctv_close_detection_tips).setVisibility(deviceInfo.hasEmptyFeature() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ctv_close_ipc_mdb_detection_tips).setVisibility(deviceInfo.hasEmptyFeature() ? View.VISIBLE : View.GONE);
    }



    @Override
    public void onResume() {
        super.onResume();
        if(pendingBack) {
            getActivity().onBackPressed();
            pendingBack = false;
        }
    }

    private void showEnableDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setCancelable(false);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtonTexts(R.string.str_gobal_cancel, R.string.btn_ok);
        dialog.setMessage(ResourceUtil.getString(R.string.open_detection_power_tips));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog customDialog) {
                if (type == CustomDialog.ButtonType.rightButton) {
                    onDialogConfirmed();
                } else {
                    // Cancel undoes the user's tap by setting the switch back to off.
                    monitorSwitch.getSwitchToggleButton().setChecked(false);
                }
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDisableDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setCancelable(false);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtonTexts(R.string.str_gobal_cancel, R.string.btn_ok);
        // Devices with hasEmptyFeature get a different closing message.
        dialog.setMessage(ResourceUtil.getString(deviceInfo.hasEmptyFeature() ? R.string.close_detection_ipc_mdb : R.string.close_detection));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog customDialog) {
                if (type == CustomDialog.ButtonType.rightButton) {
                    onDialogConfirmed();
                } else {
                    // Cancel undoes the user's tap by setting the switch back to on.
                    monitorSwitch.getSwitchToggleButton().setChecked(true);
                }
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * canOperateWithFull is checked again at confirm time. On success the switch shows loading
     * until setMotionDetectState stops it; otherwise the toggle is flipped back.
     */
    private void onDialogConfirmed() {
        if (presenter.canOperateWithFull()) {
            monitorSwitch.startSwitchLoading();
            presenter.toggleEnabled();
        } else {
            monitorSwitch.getSwitchToggleButton().setChecked(!monitorSwitch.getSwitchToggleButton().isChecked());
        }
    }

    @Override
    public void onClick(View v) {
        // Codes 11, 13 and 15 choose which selection dialog the activity shows. The cast requires
        // the host to be an MdbCommentSelectActivity. Taps do nothing when canOperateWithFull is
        // false.
        switch (v.getId()) {
            case R.id.mdb_siv_monitor_detection_action: // 动静检测视频或录制
                if (presenter.canOperateWithFull()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 11, deviceId);
                }
                break;
            case R.id.mdb_siv_monitor_detection_frequency: // 动静检测频率
                if (presenter.canOperateWithFull()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 13, deviceId);
                }
                break;
            case R.id.siv_monitor_detection_sens: // 感测灵敏度
                if (presenter.canOperateWithFull()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 15, deviceId);
                    UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-zhencelmd", 1, deviceId);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mdb_motion_detection_fragment;
    }

    @Override
    public void setMotionDetectState(int val, boolean visible, boolean enabled, boolean syncVisible) {
        monitorSwitch.setSynVisible(syncVisible);
        monitorSwitch.stopSwitchLoading();
        monitorSwitch.setItemEnabledWithAlpha(visible, enabled);
        // A negative val counts as 0 (off). The switch shows on for any positive val, but the
        // dependent items get val == 1 as their first flag and need enabled as well for the
        // second. For example, val 2 turns the switch on while frequency, action and sensitivity
        // get false for both.
        val = val >= 0 ? val : 0;
        Logs.debug("MotionDetectionFragment", "updateMonitorDetect , act : " + val);
        monitorSwitch.getSwitchToggleButton().setChecked(val > 0);
        frequencyItem.setItemEnabledWithAlpha(val == 1, enabled && val == 1);
        actionItem.setItemEnabledWithAlpha(val == 1, enabled && val == 1);

        if (deviceInfo.isMdscSupported()) {
            sensItem.setItemEnabledWithAlpha(val == 1, enabled && val == 1);
        }
    }

    @Override
    public void setMotionInterval(int val, boolean visible) {
        // Devices with supportsFeatureV200 have labels for 30, 60, 120, 180, 240 and 300, and
        // unknown values show the 60 label. Other devices only tell 60 apart from everything else.
        if(deviceInfo.supportsFeatureV200()) {
            switch (val) {
                case 30:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_30s));
                    break;
                case 60:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high));
                    break;
                case 120:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_low));
                    break;
                case 180:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_3));
                    break;
                case 240:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_4));
                    break;
                case 300:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_5));
                    break;
                default:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high));
                    break;
            }
        } else {
            if(val == 60) {
                frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high2));
            } else {
                frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_low2));
            }
        }
        frequencyItem.setSynVisible(visible);
    }

    @Override
    public void setPicVideoState(int snapAction, int recordAction, boolean visible) {
        actionItem.setSynVisible(visible);
        // Both zero shows no action. A zero video length with a nonzero photo flag shows photo.
        // Any nonzero video length wins over the photo flag, and lengths other than 5, 10, 15, 30,
        // 45 and 60 display as 5.
        if (recordAction == 0 && snapAction == 0) {
            actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_null));
        } else {
            if(recordAction == 0) {
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_picture));
            } else {
                switch (recordAction) {
                    case 5:
                        actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record5));
                        break;
                    case 10:
                        actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record10));
                        break;
                    case 15:
                        actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record15));
                        break;
                    case 30:
                        actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record30));
                        break;
                    case 45:
                        actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record45));
                        break;
                    case 60:
                        actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record60));
                        break;
                    default:
                        actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record5));
                        break;
                }
            }
        }
    }

    @Override
    public void setSensitivity(int val, boolean visible) {
        // Levels 1 to 3 show low, middle and high; any other value displays as low.
        switch (val) {
            case 1:
                sensItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_low));
                break;
            case 2:
                sensItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_middle));
                break;
            case 3:
                sensItem.getContentTextView().setText(getString(R.string.mdb_stay_alarm_sense_high));
                break;
            default:
                sensItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_low));
                break;
        }

        sensItem.setSynVisible(visible);
    }

}
