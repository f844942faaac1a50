/*
 * Drives the alarm-settings screen for an MdbDevice, which has a stay-alarm switch, stay-time and
 * alarm-capture value rows, and a tamper switch. initViews builds a DeviceSettingPresenter around
 * a HoverAlertPresenter if none was injected, starts it and wires the rows. User actions go to the
 * presenter, which reports device state back through showMode, showSwitch, showVolume and
 * showVolumeLevel. Each action first asks presenter.canOperateWithFull(); when it refuses, a
 * tapped switch is flipped back. Switch loading starts on the tap and is stopped by showMode or
 * showVolumeLevel.
 */
package com.cydalin.ui.mdb.config;

import android.os.Bundle;
import android.view.View;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.mdb.contract.DeviceView;
import com.cydalin.ui.mdb.contract.RingStatusView;
import com.cydalin.ui.mdb.presenter.HoverAlertPresenter;
import com.cydalin.ui.mdb.presenter2.DeviceSettingPresenter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

/**
 * 报警设置
 */
public class MotionDetectionFragment extends MdbConfigBaseFragment implements View.OnClickListener, RingStatusView {

    private SettingItemView tamperCallPoliceView;
    DeviceSettingPresenter presenter;
    private SettingItemView stayCallPoliceView;
    private SettingItemView callPolicePhotoView;
    private SettingItemView stayTimeView;

    /**
     * Passes the device id through the fragment arguments under the key "deviceId".
     */
    public static MotionDetectionFragment newInstance(String deviceId) {
        MotionDetectionFragment fragment = new MotionDetectionFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Keeps a typed reference next to the base-class one; the cast throws if a different
     * DeviceView implementation is passed.
     */
    @Override
    public void setPresenter(DeviceView presenter) {
        super.setPresenter(presenter);
        this.presenter = (DeviceSettingPresenter) presenter;
    }

    @Override
    public void initViews(View v) {
        // A presenter set earlier through setPresenter is reused; otherwise one is built for the
        // device with this fragment's deviceId.
        if(presenter == null) {
            presenter = new DeviceSettingPresenter(this, new HoverAlertPresenter((MdbDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        // Registers the presenter with the base class too, so both hold the same instance before
        // it starts.
        setPresenter(presenter);
        presenter.start();
        stayCallPoliceView = (SettingItemView) v.findViewById(R.id.mdb_siv_stay_call_police);

        //停留报警时间
        stayTimeView = (SettingItemView) v.findViewById(R.id.mdb_siv_stay_time);
        stayTimeView.setOnClickListener(this);

        //报警抓拍
        callPolicePhotoView = (SettingItemView) v.findViewById(R.id.mdb_siv_call_police_photo);
        callPolicePhotoView.setOnClickListener(this);

        //移动报警
        tamperCallPoliceView = (SettingItemView) v.findViewById(R.id.mdb_siv_tamper_call_police);
        // The toggle has already flipped by the time onClick runs, so isChecked() is the requested
        // state: checked sends 1 and unchecked sends 0.
        tamperCallPoliceView.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter.canOperateWithFull()) {
                    int status = tamperCallPoliceView.getSwitchToggleButton().isChecked() ? 1 : 0;
                    Logs.debug("MotionDetectionFragment", "tamperCallPolice status:" + status);
                    tamperCallPoliceView.startSwitchLoading();

                    presenter.changeChildLock(status);
                } else {
                    // Reverts the flip that the tap already made.
                    tamperCallPoliceView.getSwitchToggleButton().setChecked(!tamperCallPoliceView.getSwitchToggleButton().isChecked());
                }
            }
        });
        //监测设置
        stayCallPoliceView.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean canChange = presenter.canOperateWithFull();
                int status = 0;
                if (canChange) {
                    // The new mode comes from the presenter's current mode, not from the toggle:
                    // mode 1 sends 0 and any other mode sends 1.
                    int mode = presenter.getSettingMode();
                    status = mode == 1 ? 0 : 1;
                    // Turning on from mode 0 while the preview width is 0 asks for confirmation
                    // first. If the user confirms, the dialog sends changeMode(1) itself.
                    if(mode == 0 && deviceInfo.getPreviewWidth() == 0){
                        showDetectionDialog(2);
                    }else {
                        stayCallPoliceView.startSwitchLoading();
                        presenter.changeMode(status);
                    }

                } else {
                    stayCallPoliceView.getSwitchToggleButton().setChecked(!stayCallPoliceView.getSwitchToggleButton().isChecked());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both rows open the host activity's select dialog with a row-specific code and the device
        // id, and the cast requires the host to be MdbCommentSelectActivity.
        switch (v.getId()) {
            case R.id.mdb_siv_stay_time:
                if (presenter.canOperateWithFull()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 18, deviceId);
                }
                break;
            case R.id.mdb_siv_call_police_photo:
                if (presenter.canOperateWithFull()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 4, deviceId);
                }
                break;
        }
    }


    @Override
    public void showMode(int mode, boolean supportStayCallPolice, boolean isChild) {
        // Mode 1 means on. The stay-time and capture rows receive isOn and isOn &&
        // supportStayCallPolice, so turning stay alarm off passes false for both.
        boolean isOn = mode == 1 ? true : false;
        stayCallPoliceView.stopSwitchLoading();
        stayCallPoliceView.getSwitchToggleButton().setChecked(isOn);
        stayCallPoliceView.setItemEnabledWithAlpha(true, supportStayCallPolice);
        stayTimeView.setItemEnabledWithAlpha(isOn, isOn && supportStayCallPolice);
        callPolicePhotoView.setItemEnabledWithAlpha(isOn, isOn && supportStayCallPolice);
        stayCallPoliceView.setSynVisible(isChild);
    }


    @Override
    public void showSwitch(int seconds, boolean supportStayTime, boolean isChild) {
        // Loading is dismissed only while the activity is still active.
        if (activity.isActive()) {
            dismissLoading();
        }
        // A value under a minute shows the fixed short-stay text. Otherwise the row shows whole
        // minutes by integer division, so 90 s shows 1 and 150 s shows 2.
        if (seconds < 60) {
            stayTimeView.getContentTextView().setText(getString(R.string.mdb_stay_time_more_than_30s));

        } else {
            int minutes = seconds / 60;
            stayTimeView.getContentTextView().setText(getString(R.string.mdb_stay_time_num, minutes));
        }
        stayTimeView.setSynVisible(isChild);
    }


    @Override
    public void showVolume(int mode, boolean isChild) {
        // Modes 0 to 7 each pick their own text; any other mode falls back to the same text as
        // mode 1.
        switch (mode) {
            case 0: // 自动拍照
                callPolicePhotoView.getContentTextView().setText(R.string.mdb_visitor_ring_auto_photo);
                break;
            case 1: //拍照 5张
                callPolicePhotoView.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_five);
                break;
            case 2: //拍照 10张
                callPolicePhotoView.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_ten);
                break;
            case 3: //拍照 15张
                callPolicePhotoView.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_15);
                break;
            case 4: //拍照 30张
                callPolicePhotoView.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_30);
                break;
            case 5: //录像 45秒
                callPolicePhotoView.getContentTextView().setText(R.string.mdb_setting_detectsens_act_record45);
                break;
            case 6: //录像 60秒
                callPolicePhotoView.getContentTextView().setText(R.string.mdb_setting_detectsens_act_record60);
                break;
            case 7: //无操作
                callPolicePhotoView.getContentTextView().setText(R.string.mdb_stay_police_no_operate);
                break;
            default:
                callPolicePhotoView.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_five);
                break;
        }
        callPolicePhotoView.setSynVisible(isChild);
    }

    @Override
    public void showVolumeLevel(int mode, boolean mSupportTamperCallPolice, boolean isChild) {
        tamperCallPoliceView.setItemEnabledWithAlpha(true, mSupportTamperCallPolice);
        // Mode 0 is off and any other value is on; loading stops only after the new state is set.
        tamperCallPoliceView.getSwitchToggleButton().setChecked(mode == 0 ? false : true);
        tamperCallPoliceView.stopSwitchLoading();
        tamperCallPoliceView.setSynVisible(isChild);
    }

    /**
     * Option 1 asks to turn on notification and option 2 asks to turn on stay alarm; this file
     * calls it only with 2. The dialog is set non-cancelable and cannot be closed by touching
     * outside, so a button press resolves the pending switch.
     */
    private void showDetectionDialog(final int option) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setCancelable(false);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtonTexts(R.string.str_gobal_cancel, R.string.btn_ok);
        if (option == 1) {
            dialog.setMessage(ResourceUtil.getString(R.string.open_monitor_detection_tips));
        } else if (option == 2) {
            dialog.setMessage(ResourceUtil.getString(R.string.open_detection));
        }
        dialog.setMessageGravityStart();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                // The right button confirms and starts loading before sending the request. Any
                // other button resets the switch from the presenter's mode, which undoes the tap.
                if (type == CustomDialog.ButtonType.rightButton) {
                    stayCallPoliceView.startSwitchLoading();
                    if (option == 1) {
                        presenter.changeNotification(1);
                    } else if (option == 2) {
                        presenter.changeMode(1);
                    }
                } else {
                    stayCallPoliceView.getSwitchToggleButton().setChecked(presenter.getSettingMode() == 1);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.mdb_alarm_fragment;
    }


}
