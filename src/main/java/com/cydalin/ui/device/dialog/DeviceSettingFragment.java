/*
 * Shows and edits the settings of one device, whose id arrives as the "deviceId" argument.
 * onCreate looks the device up in DeviceCenter, builds a DevSettingController as presenter and
 * subscribes to device-added and connection-state events until onDestroy. bindViews fills the
 * rows, shows or hides them by device type, and starts an UpgradePresenterImpl that drives the
 * firmware row through the show* callbacks; that presenter is resumed and paused with the
 * fragment. onStart refreshes name, zone and curtain text, requests the serial number and applies
 * permission rules. Clicks are routed by view id to launchers and dialogs, some gated by online
 * and permission checks.
 */
package com.cydalin.ui.device.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.dev.sensor.bean.GasSensor;
import com.cydalin.spotmau.dev.sensor.bean.SmokeSensor;
import com.cydalin.spotmau.dev.sensor.bean.WaterSensor;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.DevSettingController;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.activity.FirmwareUpdateActivity;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.ipc.setting.upgrade.UpgradeContract;
import com.cydalin.ui.ipc.setting.upgrade.UpgradeModel;
import com.cydalin.ui.ipc.setting.upgrade.UpgradePresenterImpl;
import com.cydalin.ui.smartDoor.dialog.SystemCheckDialogFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.util.Locale;

/**
 * 正式设备设置Fragment
 */
public class DeviceSettingFragment extends BaseFragment implements View.OnClickListener ,IDeviceSourceOperation.DeviceAddListener, DeviceEvents.StateListener, UpgradeContract.UpgradeView {

    public static final String TAG = "upgrade$" + DeviceSettingFragment.class.getSimpleName();

    private SettingItemView nameView;
    private SettingItemView positionView;
    private SettingItemView deviceIdView;
    private SettingItemView snView;
    private SettingItemView upgradeLogView;
    private SettingItemView firmwareView;
    private SettingItemView typeView;
    private SettingItemView curtainView;
    private SettingItemView cboxView;
    private SettingItemView devLogView;
    private Button rebootButton;
    private Button deleteButton;
    private View upgradeHintView;

    /**
     * Set in onCreate and replaced by onDeviceAdded when DeviceCenter reports an object with the
     * same id; bindViews, refreshInfo and the click handlers all read it.
     */
    private DeviceBase device;
    private BaseSpotmauActivity activity;
    private CustomDialog rebootDialog;
    /**
     * Built by onVisible around the device field as it is at that moment; its permission checks
     * decide which rows and buttons are editable.
     */
    private DevSettingController controller;
    /**
     * Created only in bindViews, so it stays null until the view exists; onResume, onPause and
     * onDestroy check for null before using it.
     */
    protected UpgradeContract.UpgradePresenter upgradePresenter;

    @Override
    public void onVisible() {
        controller = new DevSettingController(this, device);
    }

    @Override
    public BasePresenter getPresenter() {
        return controller;
    }

    public static DeviceSettingFragment newInstance(String deviceId) {
        // The id is passed through the arguments Bundle rather than a field, so it is still there
        // when the fragment is re-created from saved state.
        DeviceSettingFragment settingFragment = new DeviceSettingFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        settingFragment.setArguments(args);
        return settingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both steps must run before onCreateView, because bindViews dereferences device and
        // activity and updateButtons uses the controller. The cast assumes the host is a
        // BaseSpotmauActivity.
        activity = (BaseSpotmauActivity)getActivity();
        String deviceId = getArguments().getString("deviceId");
        device = DeviceCenter.getInstance().getDevice(deviceId);
        onVisible();
        // Listeners added here are removed in onDestroy, so events arrive for the fragment's whole
        // life, including while no view exists.
        registerListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setting, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        // The ID and type rows are filled once here. Name, zone and curtain text are left to
        // refreshInfo, which onStart calls.
        view.findViewById(R.id.tv_setting_title).setVisibility(View.VISIBLE);

        nameView = view.findViewById(R.id.siv_setting_name);
        nameView.setOnClickListener(this);

        positionView = view.findViewById(R.id.siv_setting_position);
        positionView.setOnClickListener(this);
        deviceIdView = view.findViewById(R.id.siv_setting_device_id);
        deviceIdView.getContentTextView().setText(device.id);
        snView = view.findViewById(R.id.siv_setting_device_sn);

        firmwareView = view.findViewById(R.id.siv_setting_firmware_ver);
        firmwareView.setOnClickListener(this);
        upgradeLogView = view.findViewById(R.id.siv_setting_upgrade_log);
        upgradeLogView.setOnClickListener(this);
        devLogView = view.findViewById(R.id.siv_setting_dev_log);
        devLogView.setOnClickListener(this);

        typeView = view.findViewById(R.id.siv_setting_type);
        typeView.getContentTextView().setText(device.getTypeName());

        curtainView = view.findViewById(R.id.siv_setting_curtain_open);
        curtainView.setOnClickListener(this);
        cboxView = view.findViewById(R.id.siv_setting_cbox_check);
        cboxView.setOnClickListener(this);
        deleteButton = view.findViewById(R.id.btn_setting_del);
        deleteButton.setOnClickListener(this);
        rebootButton = view.findViewById(R.id.btn_setting_reboot);
        rebootButton.setOnClickListener(this);

        upgradeHintView = view.findViewById(R.id.rl_setting_upgrade_hint);  //固件新版本提示
        // Runs only after every row has been found, since it changes the visibility of several of
        // them.
        updateVisibilityByType();

        //绑定固件升级信息
        upgradePresenter = new UpgradePresenterImpl(this, new UpgradeModel(device));
        // Started last because the presenter reports through the show* methods, which write to
        // firmwareView; that row must already be bound.
        upgradePresenter.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (upgradePresenter != null){
            upgradePresenter.resume();
        }
    }

    @Override
    public void onPause() {
        if (upgradePresenter != null){
            upgradePresenter.pause();
        }
        super.onPause();
    }

    /**
     * 根据设备类型更新视图显示
     */
    private void updateVisibilityByType() {
        // Only switches rows on or off where a rule matches. Any row no rule touches keeps its
        // visibility from the layout. A CBox shows the self-check row and hides the zone row.
        if(device instanceof CBox) {
            cboxView.setVisibility(View.VISIBLE);
            positionView.setVisibility(View.GONE);
        }

        // A smart door device gets the same self-check row, which testCBox answers with a
        // system-check dialog.
        if (device instanceof SmartDoorDevice) {
            cboxView.setVisibility(View.VISIBLE);
        }

        // Door locks show the type row instead of the firmware and upgrade-log rows.
        if (device instanceof DoorLock || device instanceof SmartDoorDevice){
            upgradeLogView.setVisibility(View.GONE);
            firmwareView.setVisibility(View.GONE);
            typeView.setVisibility(View.VISIBLE);
        }

        if (isSensorDevice()){
            typeView.setVisibility(View.VISIBLE);
        }

        // Only a curtain whose rollCurtain flag is false has an opening direction, so only it gets
        // the curtain row; refreshInfo fills its text under the same condition.
        if(device instanceof Curtain && !((Curtain)device).rollCurtain) {
            curtainView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isSensorDevice(){
        // True only for smoke, gas and water sensors; updateVisibilityByType uses it to show the
        // type row.
        return device instanceof SmokeSensor || device instanceof GasSensor || device instanceof WaterSensor;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a name or zone changed in a launched screen shows up when the
        // user comes back.
        refreshInfo();
        requestDeviceSn();

        refreshConnectionState();

        updateButtons();
    }



    @Override
    public void onDestroy() {
        // Unregistering first stops DeviceCenter callbacks from reaching the fragment while the
        // upgrade presenter is being torn down.
        unregisterListeners();
        if (upgradePresenter != null){
            upgradePresenter.destroy();
        }
        super.onDestroy();
    }

    private void registerListeners() {
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener)this);
        DeviceCenter.getInstance().addOnConnectionChangeListener((DeviceEvents.StateListener) this);
    }

    private void unregisterListeners() {
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceAddListener)this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener((DeviceEvents.StateListener) this);
    }

    private void refreshInfo() {
        // The zone text comes from the group that the scene manager links to the device id;
        // GroupHelper turns that group into a display name.
        DeviceGroup group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
        positionView.getContentTextView().setText(GroupHelper.getGroupName(group));
        nameView.getContentTextView().setText(device.name);

        if(device instanceof Curtain && !((Curtain)device).rollCurtain) {
            // Maps the three curtain types to their labels. Any other type leaves the row's text
            // unchanged.
            switch(((Curtain) device).getCurtainType()) {
                case LeftOpen:
                    curtainView.getContentTextView().setText(ResourceUtil.getString(R.string.dev_inf_curtain_left));
                    break;
                case RightOpen:
                    curtainView.getContentTextView().setText(ResourceUtil.getString(R.string.dev_inf_curtain_right));
                    break;
                case LROpen:
                    curtainView.getContentTextView().setText(ResourceUtil.getString(R.string.dev_inf_curtain_lrall));
                    break;
                default:break;
            }
        }
    }

    private boolean checkOnline(boolean showToast) {
        // Treats a missing device as offline. The toast is optional, so callers that only need the
        // answer can stay silent.
        boolean bOnline = device != null && device.isRemoteConnected();
        if (!bOnline && showToast){
            activity.showTipToast(R.string.device_offline);
        }
        return bOnline;
    }

    private void updateButtons() {
        // Both flags come from the controller. A CBox has a fixed name and shows delete only to
        // family members. Other devices have an editable zone for family members and an editable
        // curtain row for users with control permission.
        boolean isFamilyMember = controller.isFamilyMember();
        boolean hasControlPermission = controller.hasControlPermission();
        if (device instanceof CBox){
            nameView.setItemArrow(false);
            nameView.setClickable(false);

            cboxView.setVisibility(View.VISIBLE);
            // The check row is forced visible again here, in addition to updateVisibilityByType,
            // and the reboot button is shown only on this branch.
            deleteButton.setVisibility(isFamilyMember ? View.VISIBLE : View.GONE);
            rebootButton.setVisibility(View.VISIBLE);
        }else {
            //siv_setting_position 设备位置修改
            positionView.setItemArrow(isFamilyMember);
            positionView.setClickable(isFamilyMember);

            curtainView.setItemArrow(hasControlPermission);
            curtainView.setClickable(hasControlPermission);

            // 门锁、智能门锁不显示删除按钮，无控制权限也不显示
            deleteButton.setVisibility(hasControlPermission &&
                    !(device instanceof DoorLock) &&
                    !(device instanceof SmartDoorDevice) ?
                    View.VISIBLE : View.GONE);
        }
    }


    private void requestDeviceSn() {
        // The result arrives through a callback, so the serial-number row stays as the layout left
        // it until the device replies.
        device.reqDeviceSn(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int resultCode, String sn) {
                // A non-200 code, an empty value or the literal "SN_ERR" all show the placeholder
                // dash instead of a serial number.
                if (resultCode != 200 || TextUtils.isEmpty(sn) || sn.equals("SN_ERR")){
                    sn = "— —";
                }
                snView.getContentTextView().setText(sn);
            }
        });
    }

    private void testCBox() {
        // A smart door device gets the system-check dialog and a CBox gets the CBoxDialogFragment
        // for its id; any other type only shows an invalid-device toast.
        if (device instanceof SmartDoorDevice) {
            new SystemCheckDialogFragment((SmartDoorDevice) device).show(getFragmentManager(), "testSmartDoorDialog");
        } else if (!(device instanceof CBox)){
            activity.showTipToast(R.string.global_invalid_device);
        } else {
            CBoxDialogFragment dialog = CBoxDialogFragment.newInstance(device.id);
            dialog.show(getFragmentManager(), "testCBoxDialog");
        }
    }

    private void showRebootDialog() {
        if (device != null && device instanceof CBox) {
            // The dialog is built on the first call and then kept and shown again.
            if (rebootDialog == null) {
                rebootDialog = DeviceMenuHelper.createRebootDialog(activity, new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                        switch (type) {
                            // There is no break after the reboot call, so confirming runs
                            // rebootDevice and then falls into the cancel step. The left button
                            // only cancels.
                            case rightButton:
                                controller.rebootDevice();
                            case leftButton:
                                dialog.cancel();
                                break;
                        }
                    }
                });
            }
            rebootDialog.show();
        } else {
            activity.showTipToast(R.string.global_invalid_device);
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor monitor, DeviceConnectState newState, String stateMsg, Querying.QueryResultType errorInfo) {
        // DeviceCenter sends state changes for every device, so events are filtered to this
        // fragment's device id.
        if (monitor.device.id.equals(this.device.id)){
            refreshConnectionState();
        }
    }

    @Override
    public void onDeviceAdded(DeviceBase dev) {
        // When a device with the same id is added, the new object replaces the held one and the
        // name, zone and curtain texts are re-read from it.
        if (dev != null && dev.id.equals(device.id)){
            this.device = dev;
            refreshInfo();
        }
    }

    @Override
    public void onClick(View view) {
        // Reboot and self-check first require the device to be online (a toast is shown if not)
        // and then require the family head. Name, zone and firmware rows rely on the controller's
        // checks. Logs, upgrade log and delete open without any check here.
        switch (view.getId()) {
            case R.id.siv_setting_name: {
                // A CBox name cannot be opened for editing, which matches updateButtons making
                // that row unclickable.
                if (device != null && !(device instanceof CBox) && controller.checkGroupPermission()) {
                    ActivityLauncher.openModifyDeviceName((Activity)activity, device);
                }
                break;
            }
            case R.id.siv_setting_position:
                if (device != null && controller.checkDevicePermission()){
                    ActivityLauncher.openDeviceZoneSetting(activity, device.id);
                }
                break;
            case R.id.siv_setting_firmware_ver:
                if (controller.checkDevicePermission()){
                    startActivity(FirmwareUpdateActivity.createIntent(activity, device.id, false));
                }
                break;
            case R.id.siv_setting_upgrade_log:
                ActivityLauncher.openUpgradeLog(activity, device.id);
                break;
            case R.id.siv_setting_dev_log:
                ActivityLauncher.openDeviceWebPage(activity, device.id);
                break;
            case R.id.btn_setting_del:
                // Row visibility was already limited in updateButtons, so this handler does not
                // check permission again.
                DeviceMenuHelper.deleteDevice(activity, device, true);
                break;
            case R.id.btn_setting_reboot:
                if (!checkOnline(true)) {
                    return;
                }
                if (checkPermission()){
                    showRebootDialog();
                }
                break;
            case R.id.siv_setting_cbox_check:
                if (!checkOnline(true)) {
                    return;
                }
                if (checkPermission()) {
                    testCBox();
                }
                break;
            case R.id.siv_setting_curtain_open: {
                // Records a curtain-setting behaviour event for this device id before opening the
                // curtain type screen.
                UsageLogger.uploadBehaviorEvent("shebei-shezhi",
                        "shebei-shezhi-cl",
                        "shebei-shezhi-cl",
                        1,
                        device.id);
                ActivityLauncher.openCurtainSetType(activity, device.id);
                break;
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    public boolean checkPermission() {
        // Passes only for the family head; anyone else sees a no-permission toast and gets false.
        if (hasFamilyPermission()) return true;
        Toast.makeText(activity, R.string.device_no_permission, Toast.LENGTH_SHORT).show();
        return false;
    }

    public boolean hasFamilyPermission() {
        return FamilyManager.isFamilyHead();
    }

    @Override
    public void showUpdatable(String ver, boolean bVisible) {
        firmwareView.getContentTextView().setTextColor(getResources().getColor(bVisible ? R.color.public_color_main : R.color.public_color_text_support));
        firmwareView.getContentTextView().setText(String.format(Locale.getDefault(), getString(R.string.common_upgrade_updatable), ver));
        firmwareView.setItemArrow(bVisible);
        firmwareView.setClickable(bVisible);
    }

    @Override
    public void showDownloading(boolean bVisible) {
        // Same pattern as showUpdatable, with the downloading text and no version.
        firmwareView.getContentTextView().setText(R.string.ipc_setting_downloading);
        firmwareView.setItemArrow(bVisible);
        firmwareView.setClickable(bVisible);
        firmwareView.getContentTextView().setTextColor(getResources().getColor(bVisible ? R.color.public_color_main : R.color.public_color_text_support));
    }

    @Override
    public void showUpgradeWait(boolean bVisible) {
        firmwareView.getContentTextView().setTextColor(getResources().getColor(bVisible ? R.color.public_color_main : R.color.public_color_text_support));
        firmwareView.getContentTextView().setText(R.string.ipc_setting_upgrade_wait);
        firmwareView.setItemArrow(bVisible);
        firmwareView.setClickable(bVisible);
    }

    @Override
    public void showUpdating(boolean bVisible) {
        firmwareView.getContentTextView().setTextColor(getResources().getColor(bVisible ? R.color.public_color_main : R.color.public_color_text_support));
        firmwareView.getContentTextView().setText(R.string.ipc_setting_updating);
        firmwareView.setItemArrow(bVisible);
        firmwareView.setClickable(bVisible);
    }

    @Override
    public void showCurrentVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            version = getString(R.string.str_global_empty_txt);
        } else {
            version = "V" + version;
        }
        firmwareView.getContentTextView().setTextColor(getResources().getColor(R.color.public_color_text_support));
        firmwareView.getContentTextView().setText(version);
        firmwareView.setItemArrow(false);
        firmwareView.setClickable(false);
    }

    private void refreshConnectionState() {
    }

}
