/*
 * Screen for an IP camera's motion detection, where the user picks a sensitivity level and what
 * the camera does on motion: nothing, a picture, or a 5, 10 or 15 second recording. Each tap
 * builds a list of Attribute values and sends it with device.reqSetAttrs, and resultCallback hides
 * the loading state and toasts success or failure. Check marks are not set on click;
 * refreshSelections redraws them from the device's current values at the end of initData and
 * whenever DeviceCenter reports a status change for this device. The listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.cydalin.ui.ipc.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外感应选择
 */
public class DetectionSensitivitySelectActivity extends BaseSpotmauActivity implements View.OnClickListener, DeviceEvents.StatusListener {

    private CustomTitlebar titleBar;
    private SettingItemView lowSensitivityItem;
    private SettingItemView middleSensitivityItem;
    private SettingItemView highSensitivityItem;


    /**
     * Resolved once by loadDevice; initData finishes the activity when it stays null, and the
     * click, refresh and status methods all dereference it.
     */
    private IpcDevice device;

    private SettingItemView noneActionItem;
    private SettingItemView pictureActionItem;
    private SettingItemView record5ActionItem;
    private SettingItemView record10ActionItem;
    private SettingItemView record15ActionItem;



    /**
     * Shared by every request from onClick; it does not redraw the checks itself, which is left to
     * onStatusChanged.
     */
    private ResultCallback<Boolean> resultCallback = new ResultCallback<Boolean>() {

        @Override
        public void onResultCallback(int code, Boolean result) {
            handleResult(code, result);
        }

        public void handleResult(int code, Boolean result) {
            hideLoading();
            if (result) {
                ToastUtils.showShort(DetectionSensitivitySelectActivity.this, R.string.zone_setting_suc);
            } else {
                ToastUtils.showShort(DetectionSensitivitySelectActivity.this, R.string.ipc_setting_fail);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_detection_sensitivity_select;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

        // 1.加载设备
        loadDevice();
        // 2.未加载到数据
        if (device == null) {
            finish();
            // Returning here skips every findViewById below, so no listener is ever bound without
            // a device.
            return;
        }

        // 3.标题栏
        titleBar = findViewById(R.id.tb_settings_titlebar);
        titleBar.showBackAndTitle(getString(R.string.ipc_setting_detection_pir));
        this.titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                finish();
            }
        });

        // 4.灵敏度菜单项
        lowSensitivityItem = findViewById(R.id.siv_sens_low);
        middleSensitivityItem = findViewById(R.id.siv_sens_middle);
        highSensitivityItem = findViewById(R.id.siv_sens_high);
        lowSensitivityItem.setOnClickListener(this);
        middleSensitivityItem.setOnClickListener(this);
        highSensitivityItem.setOnClickListener(this);

        // 5.联动项
        noneActionItem = findViewById(R.id.siv_act_none);
        pictureActionItem = findViewById(R.id.siv_act_picture);
        record5ActionItem = findViewById(R.id.siv_act_reocred5);
        record10ActionItem = findViewById(R.id.siv_act_reocred10);
        record15ActionItem = findViewById(R.id.siv_act_reocred15);
        noneActionItem.setOnClickListener(this);
        pictureActionItem.setOnClickListener(this);
        record5ActionItem.setOnClickListener(this);
        record10ActionItem.setOnClickListener(this);
        record15ActionItem.setOnClickListener(this);

        // 6.刷新选择状态
        refreshSelections();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops DeviceCenter from calling onStatusChanged on
        // a destroyed activity and from keeping a reference to it.
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        super.onDestroy();
    }

    private void loadDevice() {
        String deviceId = getIntent().getStringExtra("device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
            // instanceof is false for null, so an id that is unknown or names a non-IPC device
            // leaves device null.
            if (deviceBase != null && deviceBase instanceof IpcDevice) {
                device = (IpcDevice) deviceBase;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Filled per case below; each sending branch writes a fresh list, and the early returns
        // send nothing.
        List<Attribute> srcAttrs = new ArrayList<>();
        switch (view.getId()) {
            // 灵敏度项触发
            case R.id.siv_sens_low:
                // Low, middle and high map to device values 2, 5 and 8; refreshSensitivityChecks
                // checks low only for 2, middle only for 5, and high for anything else.
                srcAttrs.add(new Attribute("motion_detect_sens", 2));// 灵敏度
                reportSensitivityChoice(0);// 上报行为事件
                showMessage(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(srcAttrs, resultCallback);// 发送属性请求
                break;

            case R.id.siv_sens_middle:
                srcAttrs.add(new Attribute("motion_detect_sens", 5));// 灵敏度
                reportSensitivityChoice(1);// 上报行为事件
                showMessage(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(srcAttrs, resultCallback);// 发送属性请求
                break;

            case R.id.siv_sens_high:
                srcAttrs.add(new Attribute("motion_detect_sens", 8));// 灵敏度
                reportSensitivityChoice(2);// 上报行为事件
                showMessage(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(srcAttrs, resultCallback);// 发送属性请求
                break;

            // 联动项触发
            case R.id.siv_act_none:
                // Turning actions off keeps motion_detect at 1 and zeroes both picture and video;
                // unlike the other action items, it needs no SD card and is sent even when already
                // selected.
                srcAttrs.add(new Attribute("motion_detect", 1));
                srcAttrs.add(new Attribute("motion_detect_pic", 0));
                srcAttrs.add(new Attribute("motion_detect_video", 0));
                showMessage(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(srcAttrs, resultCallback);
                break;

            case R.id.siv_act_picture:
                // Picture and recording actions need storage; isSdCardAbsent treats a volume of 0
                // or less as no card, and the method stops here before any request.
                if (isSdCardAbsent()) {
                    ToastUtils.showShort(this, "该功能需要安装SD卡");
                    return;
                }
                // Tapping the item that is already active sends nothing, judged from the device's
                // motion_detect_pic attribute.
                if (getPictureMotionValue() == 1) {
                    return;
                }
                srcAttrs.add(new Attribute("motion_detect", 1));
                // Picture and video are written together so that choosing one always clears the
                // other.
                srcAttrs.add(new Attribute("motion_detect_pic", 1));
                srcAttrs.add(new Attribute("motion_detect_video", 0));
                showMessage(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(srcAttrs, resultCallback);
                break;

            case R.id.siv_act_reocred5:
                if (isSdCardAbsent()) {
                    ToastUtils.showShort(this, "该功能需要安装SD卡");
                    return;
                }
                // Same skip as above, compared with motion_detect_video: a stored 5 means no
                // request.
                if (getVideoMotionValue() == 5) {
                    return;
                }
                srcAttrs.add(new Attribute("motion_detect", 1));
                srcAttrs.add(new Attribute("motion_detect_video", 5));
                srcAttrs.add(new Attribute("motion_detect_pic", 0));
                showMessage(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(srcAttrs, resultCallback);
                break;

            case R.id.siv_act_reocred10:
                if (isSdCardAbsent()) {
                    ToastUtils.showShort(this, "该功能需要安装SD卡");
                    return;
                }
                if (getVideoMotionValue() == 10) {
                    return;
                }
                srcAttrs.add(new Attribute("motion_detect", 1));
                srcAttrs.add(new Attribute("motion_detect_video", 10));
                srcAttrs.add(new Attribute("motion_detect_pic", 0));
                showMessage(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(srcAttrs, resultCallback);
                break;

            case R.id.siv_act_reocred15:
                if (isSdCardAbsent()) {
                    ToastUtils.showShort(this, "该功能需要安装SD卡");
                    return;
                }
                if (getVideoMotionValue() == 15) {
                    return;
                }
                srcAttrs.add(new Attribute("motion_detect", 1));
                srcAttrs.add(new Attribute("motion_detect_video", 15));
                srcAttrs.add(new Attribute("motion_detect_pic", 0));
                showMessage(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(srcAttrs, resultCallback);
                break;

            default:
                // For any other clicked view the list is still empty, so an empty attribute set is
                // sent.
                showMessage(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(srcAttrs, resultCallback);
                break;
        }
    }

    /**
     * Logs the sensitivity choice as a behavior event tied to the device id; index 0 is low, 1 is
     * middle, and any other value is high.
     */
    private void reportSensitivityChoice(int index) {
        String behavior;
        switch (index) {
            case 0:
                behavior = "shebei-shezhi-sxj-lingmindi";
                break;
            case 1:
                behavior = "shebei-shezhi-sxj-lingminzhong";
                break;
            default:
                behavior = "shebei-shezhi-sxj-lingmingao";
                break;
        }
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-sxj", behavior, 1, device.id);
    }


    private void refreshSelections() {

        refreshSensitivityChecks();
        refreshActionChecks();
    }

    /**
     * A volume of 0 or below counts as no SD card, and positive values as present.
     */
    public boolean isSdCardAbsent() {
        return device.getVolume() <= 0;
    }

    private void refreshSensitivityChecks() {
        // The sensitivity is read through getBitrate and compared with the numbers onClick writes
        // to motion_detect_sens. For example, 5 checks only the middle item, while 8, 0 or any
        // unknown value checks high, so exactly one item is always checked.
        int value = device.getBitrate();
        if (value == 2) {
            lowSensitivityItem.setCheck(true);
            middleSensitivityItem.setCheck(false);
            highSensitivityItem.setCheck(false);
        } else if (value == 5) {
            lowSensitivityItem.setCheck(false);
            middleSensitivityItem.setCheck(true);
            highSensitivityItem.setCheck(false);
        } else {
            lowSensitivityItem.setCheck(false);
            middleSensitivityItem.setCheck(false);
            highSensitivityItem.setCheck(true);
        }
    }

    private void refreshActionChecks() {
        int motionSchedule = device.getPreviewWidth();
        int picValue = device.getPreviewHeight();
        int videoValue = device.getSampleRate();
        // None is checked alone when the schedule value is 0 or both picture and video are 0; for
        // example, schedule 1, picture 0 and video 0 checks only none.
        if (motionSchedule == 0 || (picValue == 0 && videoValue == 0)) {
            noneActionItem.setCheck(true);
            pictureActionItem.setCheck(false);
            record5ActionItem.setCheck(false);
            record10ActionItem.setCheck(false);
            record15ActionItem.setCheck(false);
            return;
        }

        // Otherwise each item is checked on its own. Schedule 1, picture 0 and video 10 checks
        // only the 10-second item, and a video value such as 20 with picture 0 leaves every item
        // unchecked.
        noneActionItem.setCheck(false);
        if (picValue == 1) {
            pictureActionItem.setCheck(true);
        } else {
            pictureActionItem.setCheck(false);
        }

        if (videoValue == 5) {
            record5ActionItem.setCheck(true);
        } else {
            record5ActionItem.setCheck(false);
        }

        if (videoValue == 10) {
            record10ActionItem.setCheck(true);
        } else {
            record10ActionItem.setCheck(false);
        }

        if (videoValue == 15) {
            record15ActionItem.setCheck(true);
        } else {
            record15ActionItem.setCheck(false);
        }
    }

    /**
     * Missing attributes read as 0, so an unknown picture state never matches 1 and a picture tap
     * still sends its request.
     */
    private int getPictureMotionValue() {
        Integer intAttr = device.getAttrIntValue("motion_detect_pic");

        return intAttr == null ? 0 : intAttr.intValue();
    }

    /**
     * Missing attributes read as 0, which never equals 5, 10 or 15, so a recording tap then always
     * sends.
     */
    public int getVideoMotionValue() {
        Integer intAttr = device.getAttrIntValue("motion_detect_video");

        return intAttr == null ? 0 : intAttr.intValue();

    }

    @Override
    public void onStatusChanged(DeviceMonitor deviceMonitor, String attriKey, List<String> sceneIDs) {
        // Only events for this activity's device redraw the checks; a null monitor, device or id
        // is ignored, and any attribute change on the matching device triggers a full refresh.
        if (deviceMonitor != null && deviceMonitor.device != null && deviceMonitor.device.id != null
                && deviceMonitor.device.id.equals(device.id)) {
            refreshSelections();
        }
    }
}
