/*
 * Hosts one MdbDevice settings page as a fragment in fl_info_content, picked by the
 * "mdb_setting_item_type" extra, and shows item-select dialogs whose result codes go to that
 * fragment's presenter. initData parses the intent, picks the fragment, which also sets the title
 * text, and only then builds the title bar that reads it. While the screen is resumed it listens
 * to DeviceCenter, and events for this device call updateAllInfo.
 */
package com.cydalin.ui.mdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.doorlock.DoorLockAttachment;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.mdb.config.BaseInfoFragment;
import com.cydalin.ui.mdb.config.CloudStoreInfoFragment;
import com.cydalin.ui.mdb.config.MdbConfigBaseFragment;
import com.cydalin.ui.mdb.config.MdbConfigFragment;
import com.cydalin.ui.mdb.config.MotionDetectionFragment;
import com.cydalin.ui.mdb.config.MotionDetectionFragment2;
import com.cydalin.ui.mdb.config.RingCallFragment;
import com.cydalin.ui.mdb.dialog.CallIntervalSelectDialog;
import com.cydalin.ui.mdb.dialog.CallTypeSelectDialog;
import com.cydalin.ui.mdb.dialog.DetectSensitivityDialog;
import com.cydalin.ui.mdb.dialog.LeaveMessageDurationDialog;
import com.cydalin.ui.mdb.dialog.MdbBaseItemSelectDialog;
import com.cydalin.ui.mdb.dialog.MonitorDetectionNoticeDialog;
import com.cydalin.ui.mdb.dialog.MonitorDetectionStatusDialog;
import com.cydalin.ui.mdb.dialog.RecordTimeDialog;
import com.cydalin.ui.mdb.dialog.StayPoliceDialog;
import com.cydalin.ui.mdb.dialog.TalkSexSetting;
import com.cydalin.ui.mdb.dialog.VideoQualitySetting;
import com.cydalin.ui.mdb.dialog.VisitorRingSetting;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class MdbCommentSelectActivity extends BaseSpotmauActivity implements IDeviceSourceOperation.DeviceAddListener,
        DeviceEvents.StatusListener, MdbBaseItemSelectDialog.OnResultListener{

    private MdbConfigBaseFragment fragment;
    private MdbDevice device;
    private DoorLockAttachment deviceHelper;
    private String deviceId ,titleText;

    /**
     * Defaults to 1, the same default used when reading the extra, so a missing extra opens the
     * ring call page.
     */
    private int itemType = 1;


    private CustomTitlebar titleBar;

    @Override
    public int getLayoutId() {
        return R.layout.mdb_comment_setting;
    }

    @Override
    public void initData() {
        //1.参数解析，获得设备实例
        parseIntent();

        // device is null when the id is missing or empty or does not resolve to an MdbDevice.
        if (device == null) {
            Toast.makeText(this, R.string.ipc_invalid_hint, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Must run before initTitleBar, because it sets titleText.
        initFragment();
        initTitleBar();
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(titleText);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType){
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }


        });
    }

    private void initFragment() {
        // Codes 1, 2, 3, 5, 7 and 8 match the values SettingGridAdapter sends. Any other code, for
        // example 4, leaves fragment and titleText null, so no page is added and the title is
        // empty.
        switch (itemType){
            case 1://来电设置
                titleText = getString(R.string.visitor_filter_item_ring);
                fragment = RingCallFragment.newInstance(device.id);
                break;
            case 2://移动侦测
                titleText = getString(R.string.visitor_filter_item_motion);
                fragment = MotionDetectionFragment2.newInstance(device.id);
                break;
            case 3://报警设置
                titleText = getString(R.string.mdb_alarm_setting);
              fragment = MotionDetectionFragment.newInstance(device.id);
                break;
            case 5:
                titleText = getString(R.string.mdb_dev_store);
                fragment = CloudStoreInfoFragment.newInstance(device.id);

                break;
            case 7:
                titleText = getString(R.string.mdb_confi_manager);
                fragment = MdbConfigFragment.newInstance(device.id);
                break;
            case 8://基础信息
                titleText = getString(R.string.onekey_edit_inf);
                fragment = BaseInfoFragment.newInstance(device.id);

                break;
        }


        // After the activity is recreated, the fragment manager has already restored the fragment.
        MdbConfigBaseFragment restored = (MdbConfigBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_info_content);
        // A restored fragment replaces the one built above, so the page is not added a second time
        // after recreation.
        if (restored != null) {
            fragment = restored;
        } else if(fragment!=null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_info_content,fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logs.debug("MdbCommentSelectActivity", "onResume: ...");
        updateAllInfo();

        // Registering in onResume and removing in onPause means device events arrive only while
        // the screen is in the foreground.
        registerListener();

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener();
    }

    private void registerListener() {
        DeviceCenter.getInstance().addSourceListener(this);
    }

    private void unregisterListener() {
        DeviceCenter.getInstance().removeSourceListener(this);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("device_id");
            // Falls back to 1, the ring call page, when the extra is absent.
            itemType = intent.getIntExtra("mdb_setting_item_type",1);
            // An empty id skips the lookup and leaves device null, which initData then rejects.
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                Logs.debug("MdbCommentSelectActivity", "device:" + device);
                if (device instanceof MdbDevice) {
                    this.device = (MdbDevice) device;
                    deviceHelper = new DoorLockAttachment(this.device);
                }
            }
        }
    }

    public void updateAllInfo(){
        Logs.debug("MdbCommentSelectActivity", "updateAllInfo ...");
       //TODO 更新所需数据
    }

    @Override
    public void onDeviceAdded(DeviceBase deviceBase) {
        Logs.debug("MdbCommentSelectActivity", "onDeviceChanged device:" + deviceBase);
        // Events for other devices are ignored; devices are matched by id.
        if (device != null && device.id.equals(deviceBase.id)) {
            updateAllInfo();
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor target, String jsState, List<String> changeKeys) {
        Logs.debug("MdbCommentSelectActivity", "onRealTimeStateUpdated ... target.dev.id:" + target.device.id);
        if (device != null && target.device.id.equals(device.id)){
            Logs.debug("MdbCommentSelectActivity", "on real time state changeKeys:" + changeKeys + " ,jsState:" + jsState);
            updateAllInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug("MdbCommentSelectActivity", "onActivityResult ...requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Only RESULT_OK results are read, and both cases use data, so an OK result is expected to
        // carry it. Request 1006 only logs the returned attach name.
        if(resultCode == RESULT_OK) {
            switch(requestCode){
                case 1006:
                    Logs.debug("MdbCommentSelectActivity", "onActivityResult: updateAttachDoorLockName=" + data.getStringExtra("attachName"));
                    break;
                case 4103:
                    ArrayList list = (ArrayList) data.getSerializableExtra("family_member_list");
                    break;

            }
        }
    }


    /**
     * Builds the dialog for the given code, passes deviceId as the "deviceId" argument and
     * registers this activity through setOnDismissListener, so onResult receives its code. Codes
     * with no dialog return silently.
     */
    public void showSelectDialog(BaseSpotmauActivity activity, int way, String deviceId) {
        MdbBaseItemSelectDialog dialog = createDialog(way);
        if (dialog == null) {
            return;
        }

        Bundle b = new Bundle();
        b.putString("deviceId", deviceId);
        dialog.setArguments(b);

        dialog.setOnDismissListener(this);
        dialog.show(activity.getSupportFragmentManager(), "select_dialog");
    }

    /**
     * Maps codes to dialog classes; any unlisted code, such as 2 or 12, returns null.
     */
    private MdbBaseItemSelectDialog createDialog(int way) {
        MdbBaseItemSelectDialog dialog = null;

        switch (way) {
            case 0:
                dialog = new VideoQualitySetting();
                break;
            case 1:
                dialog = new VisitorRingSetting();
                break;
            case 4:
                dialog = new StayPoliceDialog();
                break;
            case 10:
                dialog = new CallIntervalSelectDialog();
                break;
            case 11:
                dialog = new DetectSensitivityDialog();
                break;
            case 13:
                dialog = new MonitorDetectionNoticeDialog();
                break;
            case 14:
                dialog = new CallTypeSelectDialog();
                break;
            case 15:
                dialog = new MonitorDetectionStatusDialog();
                break;
            case 17:
                dialog = new LeaveMessageDurationDialog();
                break;

            case 18:
                dialog = new RecordTimeDialog();
                break;

            case 19:
                dialog = new TalkSexSetting();
                break;

            default:
                break;
        }

        return dialog;
    }


    @Override
    public void onResult(int resultCode, boolean isClear) {
        // Relies on fragment being set; with an unmapped item type it is null here.
        fragment.getBasePresenter().onEventCode(resultCode);
     }

    @Override
    public BasePresenter getPresenter() {
        // This screen has no presenter of its own, so it returns null.
        return null;
    }

}
