/*
 * Shows and edits the settings of one camera device on a two-page ViewPager: an info page with
 * name, location, serial, firmware, SD card, Wi-Fi, reboot and delete, and a config page with the
 * run switch, continuous recording, mobile-network playback, motion sensitivity, flip and video
 * quality. initData finds the device from the intent extra "device_id" and builds both pages.
 * onCreate then caches the device's status and settings objects, and onResume registers for
 * realtime status, connection and upgrade events. Each event or finished device request writes
 * into ipcStatus or ipcSettings and calls the matching update method. refreshAll redraws every
 * row, and updateControls recomputes what is enabled from admin rights, connection and the closed
 * flag.
 */
package com.cydalin.ui.ipc.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.business.device.helper.DeviceBizHelper;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.bean.IpcInfo;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.settings.bean.NetType;
import com.cydalin.spotmau.upgrade.bean.DevNewVerInfo;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.device.action.UpgradeManager;
import com.cydalin.ui.device.activity.FirmwareUpdateActivity;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 摄像头配置首页
 */
public class IPCSettingActivity extends BaseSpotmauActivity
        implements View.OnClickListener, IDeviceSourceOperation.DeviceAddListener, DeviceEvents.StateListener, DeviceEvents.StatusListener, UpgradeManager.UpgradeListener {

    /**
     * Adapter that serves the two inflated pages, infoView at position 0 and configView at
     * position 1, so the tab handlers can address them by index.
     */
    private IPCSettingActivity.ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View infoView;
    private View configView;

    private SettingItemView nameItem;
    private SettingItemView locationItem;

    private SettingItemView snItem;
    private SettingItemView deviceIdItem;

    private SettingItemView firmwareItem;
    private SettingItemView videoFormatItem;

    private SettingItemView upgradeLogItem;
    private SettingItemView deviceLogItem;

    private Button rebootButton;
    private Button deleteButton;

    private CustomDialog formatDialog;
    private CustomDialog deleteDialog;
    private CustomDialog rebootDialog;

    private SettingItemView runSwitchItem;
    private SettingItemView recordSwitchItem;
    private SettingItemView playNetworkItem;
    private SettingItemView flipItem;

    private ImageView tabLine;
    private ImageView backIcon;
    private RadioButton leftTab;
    private RadioButton rightTab;
    private RadioGroup tabGroup;
    /**
     * Layout params of the tab indicator line, fetched again on every scroll callback and written
     * back with a new left margin.
     */
    private RelativeLayout.LayoutParams indicatorParams;

    private SettingItemView sdCardItem;
    private SettingItemView monitorSensItem;

    private SettingItemView ssidItem;
    private SettingItemView signalItem;

    /**
     * The device this screen edits, looked up in DeviceCenter by the intent's device id; it stays
     * null when the id is empty or names a device that is not an IpcDevice.
     */
    private IpcDevice ipcDevice;
    /**
     * The device's own deviceInfo object cast to IpcInfo, so writes made here after successful
     * requests land in the device's live status as well.
     */
    private IpcInfo ipcStatus;
    /**
     * The device's extraInfo, loaded from local storage if needed; toggleNetType edits it in place
     * and then persists it through ipcDevice.saveLocalData.
     */
    private IpcSetting ipcSettings;

    private String deviceId;
    /**
     * Which page opens first: 1, the default when the extra is absent, selects the info page, and
     * any other value selects the config page.
     */
    private int subpageType;

    private ProgressDialog rebootProgressDialog;
    /**
     * Seconds left in the reboot wait, set to 35 by startRebootCountdown and lowered by one on
     * each tick of rebootTicker.
     */
    private int rebootCountdown;

    private CustomDialog continueRecordDialog;
    /**
     * At least one integer digit and exactly one decimal, so 0 prints as "0.0" and 2.25 as a
     * one-decimal value.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("##0.0");

    /**
     * Handler bound to the thread that builds the activity; it schedules the one-second reboot
     * ticks and onDestroy removes any pending tick.
     */
    private Handler handler = new Handler();
    /**
     * Upgrade watcher registered and given this activity as listener in onResume and released in
     * onPause; its callbacks arrive in onUpgradeStateChanged.
     */
    private UpgradeManager ipcController = new UpgradeManager();
    /**
     * Last upgrade state code: 0 shows the plain firmware version, 2, 3 and 4 pick specific
     * progress labels, and any other non-zero value shows "updatable".
     */
    private int upgradeStatus;

    /**
     * One-second tick of the reboot wait; it re-posts itself until the countdown runs out, so a
     * full run takes 35 ticks.
     */
    private Runnable rebootTicker = new Runnable() {
        @Override
        public void run() {
            rebootCountdown--;
            // When the count reaches zero the result is judged only by whether the device is
            // remotely connected again at that moment. If it is, success is shown, otherwise
            // failure, and the dialog closes without posting another tick.
            if (rebootCountdown <= 0) {
                showError(getString(ipcDevice.isRemoteConnected() ? R.string.ipc_setting_reboot_success : R.string.ipc_setting_reboot_fail));
                rebootProgressDialog.dismiss();
            } else {
                // Otherwise the message is refreshed with the remaining seconds, for example 34
                // after the first tick, and the same runnable is queued for one second later.
                rebootProgressDialog.setMessage(String.format(Locale.getDefault(), getString(R.string.ipc_setting_reboot_tips_d), rebootCountdown));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void initData() {
        readIntentExtras();
        if (null == ipcDevice) {
            Toast.makeText(this, R.string.ipc_invalid_hint, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Tabs are wired before viewPager is assigned; this is fine because the tab listener
            // only reads viewPager when a tab is later checked.
            initTabs();

            viewPager = (ViewPager) findViewSafely(R.id.ipc_viewpager);
            initInfoView();
            initConfigView();

            // The toggle flips visually as soon as it is tapped, so the listener reads its new
            // checked state to decide the request.
            runSwitchItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkPermission() && checkOnline()) {
                        int status;
                        if (runSwitchItem.getSwitchToggleButton().isChecked()) {
                            // Checked sends 1 and unchecked sends 2. setRunStatus maps 1 to
                            // requestStandby and any other value to requestRestart.
                            status = 1;
                        } else {
                            status = 2;
                        }
                        setRunStatus(status);
                    } else {
                        // A failed check redraws the switch from ipcStatus.run_status, undoing the
                        // visual flip the tap already made.
                        updateRunStatus();
                    }
                }
            });

            // The recording switch never shows "on" on its own: turning it on goes through a
            // confirmation dialog, and only a successful setRecordType redraws it as checked.
            recordSwitchItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canOperate()) {
                        // ipcStatus holds the state before the tap, so recordType Off means the
                        // user is trying to turn recording on.
                        if (ipcStatus.recordType == IPCRecordType.Off) {
                            if (isSdCardMissing()) {
                                ToastUtils.showShort(IPCSettingActivity.this, R.string.ipc_setting_memory_card_unavailable_to_continue_record_hint);
                                // Without a card, continuous recording cannot start, so the switch
                                // is forced back off after the toast.
                                recordSwitchItem.getSwitchToggleButton().setChecked(false);
                            } else {
                                // The switch is also reset here; if the dialog is confirmed and
                                // the request succeeds, updateRecordSwitch turns it back on.
                                recordSwitchItem.getSwitchToggleButton().setChecked(false);
                                showContinueRecordDialog();
                            }
                        } else {
                            // Recording was on, so the tap turns it off at once with no
                            // confirmation.
                            setRecordType(IPCRecordType.Off);
                        }
                    } else {
                        // When canOperate fails the switch is redrawn from the stored record type
                        // to cancel the tap.
                        updateRecordSwitch();
                    }
                }
            });

            // Switching mobile-network playback is local only: it edits the saved settings, sends
            // nothing to the device, and does no online or permission check.
            playNetworkItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNetType();
                }
            });

            // The button on the SD card row starts a format after the same online, open and admin
            // checks as other device operations, and only when a card is reported.
            sdCardItem.getProgressButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canOperate()) {
                        if (isSdCardMissing()) {
                            ToastUtils.showShort(IPCSettingActivity.this, R.string.ipc_setting_memory_card_unavailable_hint);
                        } else {
                            showFormatDialog();
                        }
                    }
                }
            });

            // The pager is filled only after both pages have been inflated, because initPager
            // hands infoView and configView straight to the adapter.
            initPager();
        }
    }

    /**
     * Finds the header views, makes the back icon finish the activity, and lets a tab check move
     * the pager to page 0 or 1.
     */
    private void initTabs() {
        tabLine = (ImageView) findViewSafely(R.id.ipc_line);
        backIcon = (ImageView) findViewSafely(R.id.iv_ipc_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabGroup = (RadioGroup) findViewSafely(R.id.radio_ipc_tab);
        leftTab = (RadioButton) findViewSafely(R.id.ipc_left_tab);
        rightTab = (RadioButton) findViewSafely(R.id.ipc_right_tab);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.ipc_left_tab:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.ipc_right_tab:
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initInfoView() {
        // Inflated with no parent because the pager adapter adds the view to its container itself
        // in instantiateItem.
        infoView = LayoutInflater.from(this).inflate(R.layout.view_ipc_info, null, false);

        nameItem = (SettingItemView) infoView.findViewById(R.id.siv_setting_name);
        nameItem.setOnClickListener(this);
        locationItem = (SettingItemView) infoView.findViewById(R.id.siv_setting_position);
        locationItem.setOnClickListener(this);

        snItem = (SettingItemView) infoView.findViewById(R.id.siv_setting_device_sn);
        deviceIdItem = (SettingItemView) infoView.findViewById(R.id.siv_setting_device_id);

        firmwareItem = (SettingItemView) infoView.findViewById(R.id.siv_setting_firmware_ver);
        firmwareItem.setOnClickListener(this);
        upgradeLogItem = (SettingItemView) infoView.findViewById(R.id.siv_setting_upgrade_log);
        upgradeLogItem.setOnClickListener(this);

        sdCardItem = (SettingItemView) infoView.findViewById(R.id.siv_setting_external_sdcard);
        ssidItem = (SettingItemView) infoView.findViewById(R.id.siv_setting_ssid);
        signalItem = (SettingItemView) infoView.findViewById(R.id.siv_setting_signal);

        rebootButton = (Button) infoView.findViewById(R.id.btn_dev_reboot);
        rebootButton.setOnClickListener(this);
        deleteButton = (Button) infoView.findViewById(R.id.btn_dev_del);
        deleteButton.setOnClickListener(this);

        deviceLogItem = (SettingItemView) infoView.findViewById(R.id.siv_setting_device_log);
        deviceLogItem.setOnClickListener(this);
    }

    private void initConfigView() {
        // Only monitor sensitivity, flip and video format use the activity's onClick; the run and
        // record switches get their own listeners in initData.
        configView = LayoutInflater.from(this).inflate(R.layout.view_ipc_config, null, false);

        runSwitchItem = (SettingItemView) configView.findViewById(R.id.siv_setting_switch_ipc);

        recordSwitchItem = (SettingItemView) configView.findViewById(R.id.siv_continue_record);
        playNetworkItem = (SettingItemView) configView.findViewById(R.id.siv_play_network);

        monitorSensItem = (SettingItemView) configView.findViewById(R.id.siv_monitor_detection_sens);
        monitorSensItem.setOnClickListener(this);

        flipItem = (SettingItemView) configView.findViewById(R.id.siv_flip);
        flipItem.setOnClickListener(this);
        videoFormatItem = (SettingItemView) configView.findViewById(R.id.siv_video_format);
        videoFormatItem.setOnClickListener(this);
    }

    private void initPager() {
        // Keeps the indicator line and the radio tabs in step with the pager, both while dragging
        // and when a page settles.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
                if (indicatorParams != null) {
                    // The line slides across the free width of the tab group; for a 720-pixel
                    // group and a 360-pixel line, position 0 with offset 0.5 gives a left margin
                    // of 0.5 × 360 = 180.
                    indicatorParams.leftMargin = (int) ((position + positionOffset) * (tabGroup.getWidth() - tabLine.getWidth()));
                    tabLine.setLayoutParams(indicatorParams);

                }
            }

            @Override
            public void onPageSelected(int position) {
                // Each radio button is set explicitly, which also re-runs the tab listener and
                // asks the pager for the page it is already on.
                leftTab.setChecked(position == 0);
                rightTab.setChecked(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter = new IPCSettingActivity.ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The list order fixes the page indexes that the tab listener, onPageSelected and syncTabs
        // all rely on.
        List<View> views = new ArrayList<>();
        views.add(infoView);
        views.add(configView);
        pagerAdapter.setViews(views);
    }

    private void toggleNetType() {
        // Toggles between NetType.Wifi and NetType.All; any value other than Wifi, including All,
        // becomes Wifi. Nothing happens when no settings were loaded.
        if (ipcSettings != null) {
            String event;

            if (ipcSettings.netType == NetType.Wifi) {
                ipcSettings.netType = NetType.All;
                event = "shebei-shezhi-sxj-kai3g";
            } else {
                ipcSettings.netType = NetType.Wifi;
                event = "shebei-shezhi-sxj-guan3g";
            }
            // The change is persisted before the switch is redrawn from ipcSettings, so the switch
            // shows the stored value rather than the tap.
            ipcDevice.saveLocalData();

            updateNetType();

            // The event name records the direction: the first for switching to All, the second for
            // going back to Wifi only.
            UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-sxj", event, 1, ipcDevice.id);
        }
    }

    /**
     * Sends the record type to the device and, only after a successful reply, writes it into
     * ipcStatus and redraws the switch; the switch shows a loading state until the callback
     * arrives.
     */
    private void setRecordType(final IPCRecordType type) {
        if (null != ipcDevice) {
            String event = type == IPCRecordType.Off ? "shebei-shezhi-sxj-chixuluxiangguan" : "shebei-shezhi-sxj-chixuluxiang";
            UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-sxj", event, 1, ipcDevice.id);
            recordSwitchItem.startSwitchLoading();
            ipcDevice.setRecordType(type, new ResultCallback() {
                @Override
                public void onResultCallback(int status, Object result) {
                    // The callback result is always cast to boolean here, so the device call is
                    // expected to deliver a Boolean.
                    boolean success = (boolean) result;
                    Logs.verbose("WsIPCSetting", "requestSetAutoRecord isSuccess:" + success);
                    if (success) {
                        // The status is written only while the device still has deviceInfo, since
                        // ipcStatus is that same object.
                        if (null != ipcDevice && null != ipcDevice.deviceInfo) {
                            ipcStatus.recordType = type;
                            updateRecordSwitch();
                        }
                    } else {
                        showError(getString(R.string.ipc_setting_fail));
                    }
                    // Loading stops on both outcomes, after the switch has been redrawn on
                    // success.
                    recordSwitchItem.stopSwitchLoading();
                }
            });
        }
    }

    /**
     * Status 1 puts the camera on standby and any other value restarts it; the value is stored in
     * ipcStatus.run_status only after the device confirms.
     */
    private void setRunStatus(final int status) {
        String enevt = status == 1 ? "shebei-shezhi-sxj-guanbi" : "shebei-shezhi-sxj-kaiqi";
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-sxj", enevt, 1, ipcDevice.id);
        runSwitchItem.startSwitchLoading();

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object result) {
                boolean success = (boolean) result;
                Logs.debug("WsIPCSetting", "requestSetRunStatus status:" + code + ",isSuccess:" + success);
                // Loading ends before any redraw, and updateRunStatus runs on both outcomes so a
                // failed request returns the switch to the stored state.
                runSwitchItem.stopSwitchLoading();
                if (success) {
                    ipcStatus.run_status = status;
                    // A change in run status can change which controls are usable, so they are
                    // recomputed before the switch is redrawn.
                    updateControls();
                } else {
                    showError(getString(R.string.ipc_setting_fail));
                }
                updateRunStatus();
            }
        };

        if (status == 1) {
            ipcDevice.requestStandby(callback);
        } else {
            ipcDevice.requestRestart(callback);
        }
    }

    private void showFormatDialog() {
        // The dialog is built once and reused; its callback only formats when the right-hand (OK)
        // button is pressed.
        if (null == formatDialog) {
            formatDialog = new CustomDialog(this);
            formatDialog.setMessage(R.string.ipc_setting_format_tips);
            formatDialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
            formatDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType state, CustomDialog dialog) {
                    switch (state) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            formatSdCard();
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        formatDialog.show();
    }

    private void formatSdCard() {
        // Logs the event, shows a progress message, and asks the device to reset its storage; the
        // event upload reads ipcDevice.id before the null check below.
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-geshihua", 1, ipcDevice.id);
        showMessage(getString(R.string.ipc_setting_format_progress));
        if (null != ipcDevice) {
            ipcDevice.requestReset(new ResultCallback() {
                @Override
                public void onResultCallback(int status, Object result) {
                    boolean isSuccess = (boolean) result;
                    Logs.debug("WsIPCSetting", "format sd:isSuccess=" + isSuccess + ",status=" + status);
                    if (isSuccess) {
                        // After a successful format the card is treated as empty by setting free
                        // space equal to total, so the next redraw shows 0.0G used.
                        ipcStatus.freeSDszie = ipcStatus.totalSDSize;
                        updateSdStatus();
                        Toast.makeText(IPCSettingActivity.this, R.string.ipc_setting_format_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(IPCSettingActivity.this, R.string.ipc_setting_format_failure, Toast.LENGTH_SHORT).show();
                    }
                    // showLoading is called after either outcome, once the result toast has been
                    // shown.
                    showLoading();

                }
            });

        }
    }

    private void showContinueRecordDialog() {
        // Online and admin are checked again here, since the dialog can be reached some time after
        // the switch was tapped.
        if (!checkOnline() || !checkPermission()) {
            return;
        }
        if (null == continueRecordDialog) {
            continueRecordDialog = new CustomDialog(this);
            continueRecordDialog.setMessage(R.string.ipc_setting_continue_record_hint);
            continueRecordDialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
            continueRecordDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType state, CustomDialog dialog) {
                    switch (state) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            // Confirming asks for the Full record type; the switch turns on only
                            // if the device accepts it.
                            setRecordType(IPCRecordType.Full);
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        continueRecordDialog.show();
    }

    private void showRebootDialog() {
        // Reboot needs the device online and the user to be admin; the rebootButton click has
        // already run canOperate, which checks these too.
        if (!checkOnline() || !checkPermission()) {
            return;
        }
        if (null == rebootDialog) {
            rebootDialog = new CustomDialog(this);
            rebootDialog.setMessage(R.string.ipc_setting_reboot_dev_hint);
            rebootDialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
            rebootDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType state, CustomDialog dialog) {
                    switch (state) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            // rebootDevice is called before the dialog is dismissed, and it
                            // re-checks the admin permission itself.
                            rebootDevice();
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        rebootDialog.show();
    }

    private void rebootDevice() {
        // The countdown starts only after the device accepts the reboot command; a refused command
        // shows the failure message at once.
        if (checkPermission()) {
            UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-chongqi", 1, ipcDevice.id);
            ipcDevice.rebootDevice(new ResultCallback() {
                @Override
                public void onResultCallback(int status, Object result) {
                    boolean success = (boolean) result;
                    if (success) {
                        startRebootCountdown();
                    } else {
                        showError(getString(R.string.ipc_setting_reboot_fail));
                    }
                }
            });
        }
    }

    private void startRebootCountdown() {
        // The progress dialog is created once and cannot be cancelled by the user, so it stays up
        // until rebootTicker dismisses it.
        if (null == rebootProgressDialog) {
            rebootProgressDialog = new ProgressDialog(this);
            rebootProgressDialog.setCancelable(false);
        }

        rebootProgressDialog.setMessage(String.format(Locale.getDefault(),
                getString(R.string.ipc_setting_reboot_tips_d), 35));
        // The count and the first message both start at 35; the first tick is posted one second
        // later and lowers it to 34.
        rebootCountdown = 35;
        rebootProgressDialog.show();
        handler.postDelayed(rebootTicker, 1000);
    }

    private void showDeleteDialog() {
        // Deleting needs only admin rights; unlike reboot it does not require the device to be
        // online.
        if (!checkPermission()) {
            return;
        }
        if (null == deleteDialog) {
            deleteDialog = new CustomDialog(this);
            deleteDialog.setMessage(R.string.ipc_setting_del_dev_hint);
            deleteDialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
            deleteDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType state, CustomDialog dialog) {
                    switch (state) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            deleteDevice();
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        deleteDialog.show();
    }

    private void deleteDevice() {
        if (!checkPermission()) {
            return;
        }
        showMessage(getString(R.string.dev_deleting));
        // Unbinds the device and leaves the screen only when the reply status is 200; any other
        // status keeps the activity open with a failure toast.
        DeviceBizHelper.unbindDevice(null, ipcDevice, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object result) {
                if (status == 200) {
                    Toast.makeText(IPCSettingActivity.this, R.string.ipc_setting_del_dev_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(IPCSettingActivity.this, R.string.ipc_setting_del_dev_failure, Toast.LENGTH_SHORT).show();
                }
                showLoading();
            }
        });
    }

    private void updateName() {
        // Falls back to the hint text when there is no device or its name is empty.
        if (null != ipcDevice && !TextUtils.isEmpty(ipcDevice.name)) {
            nameItem.getContentTextView().setText(ipcDevice.name);
        } else {
            nameItem.getContentTextView().setText(R.string.name_set_hint);
        }
    }

    private void updateLocation() {
        // Reads the device's group from the scene manager and shows the name GroupHelper derives
        // for it.
        DeviceGroup group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(ipcDevice.id);
        locationItem.getContentTextView().setText(GroupHelper.GroupPermissionHelper.getGroupName(group));
    }

    private void updateDeviceId() {
        Logs.debug("WsIPCSetting", "updateDeviceId: id=" + ipcDevice.id);
        deviceIdItem.getContentTextView().setText(ipcDevice.id);
    }

    private void updateFlip() {
        // Any flip type other than FlipNone is labelled "flip all", so there are only two labels.
        boolean isFlip = null != ipcDevice && null != ipcDevice.deviceInfo && ipcStatus.flipType != IPCFlipType.FlipNone;
        flipItem.getContentTextView().setText(isFlip ? R.string.ipc_setting_flip_all : R.string.ipc_setting_flip_none);
    }

    private void updateVideoQuality() {
        // Maps the stored quality level to a label; any level without its own case is labelled
        // standard definition, the same as QualityMiddle.
        if (null != ipcDevice && null != ipcDevice.extraInfo) {
            QualityLevel quality = QualityLevel.valueOf(ipcDevice.extraInfo.qualityLevel);

            switch (quality) {
                case QualityAuto:
                    videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_auto);
                    break;
                case QualityHigh:
                    videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_hd);
                    break;
                case QualityMiddle:
                    videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_sd);
                    break;
                case QualityLow:
                    videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_ld);
                    break;
                default:
                    videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_sd);
                    break;
            }
        }
    }

    /**
     * Negative sizes are clamped to 0 before the value is divided by 1024 and given a "G" suffix.
     */
    private String formatSize(int size) {
        if (size < 0) {
            size = 0;
        }
        // For example 1536 becomes 1536 / 1024 = 1.5 and prints as "1.5G"; -10 becomes 0 and
        // prints "0.0G".
        return sizeFormat.format((float) size / 1024.0f) + "G";
    }

    private void updateSdStatus() {
        // Shows "used/total" and fills the progress bar; offline or without status, both halves
        // show the same placeholder text.
        String used;
        String total;

        if (null != ipcDevice && null != ipcDevice.deviceInfo && ipcDevice.isRemoteConnected()) {
            int totalSize = ipcStatus.totalSDSize;
            // Used space is total minus free.
            int usedSize = ipcStatus.totalSDSize - ipcStatus.freeSDszie;

            total = formatSize(totalSize);
            used = formatSize(usedSize);

            if (totalSize > 0) {
                // The percentage uses integer arithmetic before the cast, so total 1000 and used
                // 333 give 33300 / 1000 = 33, with the fraction dropped.
                float ratio = usedSize * 100 / totalSize;
                sdCardItem.getProgressBar().setProgress((int) ratio);
                // sdSizeUnknown only changes from true to false, and only once a positive total
                // size has been seen; updateControls keeps the SD row disabled until then.
                sdSizeUnknown = false;
            }

        } else {
            // With no connection the bar is left as it was; only the text is replaced.
            total = used = getString(R.string.ipc_setting_format_no_sd);
        }

        sdCardItem.getProgressTextView().setText(String.format("%s/%s", used, total));
    }

    private void updateNetType() {
        if (null != ipcSettings) {
            // The switch is checked only for NetType.All, so Wifi and any other type show it
            // unchecked.
            playNetworkItem.getSwitchToggleButton().setChecked(ipcSettings.netType == NetType.All);
        }
    }

    /**
     * Redraws every row from ipcDevice, ipcStatus, ipcSettings and upgradeStatus; it also requests
     * the serial again, so each call makes one device request.
     */
    private void refreshAll() {
        updateName();
        updateLocation();
        updateDeviceId();
        loadDeviceSn();
        updateSdStatus();
        updateFlip();
        updateVideoQuality();
        updateNetType();

        updateRecordSwitch();

        updateWifi();

        updateFirmware();

        updateRunStatus();

        updateMonitorSens();
    }

    private void loadDeviceSn() {
        // The placeholder is shown first and replaced only by a non-empty serial other than
        // "SN_ERR", so a failed or empty reply leaves the placeholder.
        snItem.getContentTextView().setText(getString(R.string.ipc_setting_format_no_sd));
        ipcDevice.reqDeviceSn(new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object result) {
                String sn = (String) result;
                if (!TextUtils.isEmpty(sn) && !"SN_ERR".equals(sn)) {
                    snItem.getContentTextView().setText(sn);
                }
            }
        });
    }

    private void updateMonitorSens() {
        // Sensitivity is shown in three bands: 3 or less is low, 4 to 7 is middle, and 8 or more
        // is high.
        if (null != ipcDevice && null != ipcDevice.deviceInfo) {
            int sens = ipcStatus.alertSens;
            if (sens <= 3) {
                monitorSensItem.getContentTextView().setText(R.string.ipc_setting_sens_low);
            } else if (sens <= 7) {
                monitorSensItem.getContentTextView().setText(R.string.ipc_setting_sens_middle);
            } else {
                monitorSensItem.getContentTextView().setText(R.string.ipc_setting_sens_high);
            }
        }
    }

    private void updateRunStatus() {
        if (null != ipcDevice && null != ipcDevice.deviceInfo) {
            int status = ipcStatus.run_status;
            // Run status 1 shows the switch checked, matching setRunStatus, which sends 1 when the
            // switch is checked.
            runSwitchItem.getSwitchToggleButton().setChecked(status == 1);
        }
    }

    private void updateFirmware() {
        if (null == ipcDevice) {
            return;
        }
        // At state 0 the row is read-only and shows the version with a "V" prefix, for example
        // "1.2.3" as "V1.2.3", or the placeholder when no version is known.
        if (upgradeStatus == 0) {
            firmwareItem.getContentTextView().setTextColor(getResources().getColor(R.color.public_color_text_explain));
            firmwareItem.setItemArrow(false);
            firmwareItem.setClickable(false);

            String firmwareVersion = ipcDevice.firmwareVerion;
            if (TextUtils.isEmpty(firmwareVersion)) {
                firmwareVersion = getString(R.string.ipc_setting_format_no_sd);
            } else {
                firmwareVersion = "V" + firmwareVersion;
            }
            firmwareItem.getContentTextView().setText(firmwareVersion);
        } else {
            firmwareItem.getContentTextView().setTextColor(getResources().getColor(R.color.public_color_main));
            // In any other state the row is highlighted, and only an admin gets the arrow and can
            // click through to the firmware screen.
            firmwareItem.setItemArrow(isFamilyAdmin());
            firmwareItem.setClickable(isFamilyAdmin());

            int hintRes;
            switch (upgradeStatus) {
                case 2:
                    hintRes = R.string.ipc_setting_downloading;
                    break;
                case 3:
                    hintRes = R.string.ipc_setting_updating;
                    break;
                case 4:
                    hintRes = R.string.ipc_setting_upgrade_wait;
                    break;
                default:
                    hintRes = R.string.ipc_setting_updatable;
                    break;
            }
            firmwareItem.getContentTextView().setText(hintRes);
        }
    }

    private void updateWifi() {
        // When the device has no status the SSID stays null, so both rows fall back to the
        // placeholder.
        String ssid = null;
        int signal = 0;
        if (null != ipcDevice && null != ipcDevice.deviceInfo) {
            ssid = ipcStatus.ipcSSID;
            signal = ipcStatus.signal;
        }
        if (TextUtils.isEmpty(ssid)) {
            ssidItem.getContentTextView().setText(R.string.ipc_setting_format_no_sd);
            signalItem.getContentTextView().setText(R.string.ipc_setting_format_no_sd);
        } else {
            ssidItem.getContentTextView().setText(ssid);
            // The signal is shown as a percent, for example 80 as "80%".
            signalItem.getContentTextView().setText(signal + "%");
        }
    }

    private void updateRecordSwitch() {
        // Defaults to Off, so the switch reads unchecked when the device has no status.
        IPCRecordType type = IPCRecordType.Off;
        if (null != ipcDevice && null != ipcDevice.deviceInfo) {
            type = ipcStatus.recordType;
        }

        recordSwitchItem.getSwitchToggleButton().setChecked(type != IPCRecordType.Off);
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String state, List<String> keyList) {
        DeviceBase device = monitor.device;
        if (device.id.equals(ipcDevice.id)) {
            Logs.debug("WsIPCSetting", "on real time state changeKeys:" + keyList + " ,jsState:" + state);
            // The raw state string is first applied to the device's status, which is the object
            // ipcStatus refers to, and only then are the rows and controls redrawn.
            ipcDevice.transformRealTimeStatus(state);
            refreshAll();
            updateControls();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIpcStatus();
    }

    private void initIpcStatus() {
        // Does nothing when no device was resolved, which also skips syncTabs.
        if (null == ipcDevice) {
            return;
        }
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        ipcSettings = loadIpcSettings();
        // This cast is the only place ipcStatus is set, so every method that reads it relies on
        // onCreate having reached this line.
        ipcStatus = (IpcInfo) ipcDevice.deviceInfo;
        // The immediate realtime query and the audio sync are sent only when the device is
        // remotely connected; the rows are redrawn when the query answers.
        if (ipcDevice.isRemoteConnected()) {
            ipcDevice.queryRealTimeStatusPayloadNow(new ResultCallback() {
                @Override
                public void onResultCallback(int status, Object result) {
                    refreshAll();
                }
            });
            ipcDevice.syncAudio(null);
        }
        syncTabs();
    }

    private void syncTabs() {
        // Shows the page requested by the intent: 1 opens the info page at index 0, anything else
        // the config page at index 1.
        boolean left = subpageType == 1;
        viewPager.setCurrentItem(left ? 0 : 1);
        leftTab.setChecked(left);
        rightTab.setChecked(!left);
    }

    private void readIntentExtras() {
        // Reads the device id and page type from the launching intent; ipcDevice is set only for a
        // non-empty id that DeviceCenter maps to an IpcDevice.
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("device_id");
            subpageType = intent.getIntExtra("subpage_type", 1);
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                if (device instanceof IpcDevice) {
                    ipcDevice = (IpcDevice) device;
                }
            }
        }
    }

    private IpcSetting loadIpcSettings() {
        // Reads the locally stored settings only when none are loaded, then returns extraInfo,
        // which can still be null if nothing was stored.
        if (null == ipcDevice.extraInfo) {
            ipcDevice.readLocalData();
        }

        return ipcDevice.extraInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        ipcController.register();
        ipcController.addListener(this);
        refreshAll();
        updateControls();
        // Asks the upgrade watcher for the current state of this device; the answer arrives
        // through onUpgradeStateChanged.
        refreshState();
        loadDeviceSn();
    }

    @Override
    protected void onPause() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        ipcController.unregister();
        ipcController.removeListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending reboot tick so the runnable does not touch the dialog after the
        // activity is gone.
        handler.removeCallbacks(rebootTicker);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    if (null != ipcDevice && null != ipcDevice.deviceInfo) {
                        upgradeStatus = data.getIntExtra("upgradeStatus", upgradeStatus);
                        updateFirmware();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDeviceAdded(DeviceBase device) {
        if (ipcDevice != null && ipcDevice.id.equals(device.id)) {
            refreshAll();
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor monitor, DeviceConnectState connState, String devId, Querying.QueryResultType resultType) {
        if (monitor.device.id.equals(ipcDevice.id)) {
            updateControls();
            if (connState == DeviceConnectState.Connected) {
                refreshState();
            }
        }
    }

    private boolean canOperate() {
        // The checks run in order and stop at the first one that fails, so only one toast is
        // shown: offline, then closed, then not admin.
        return checkOnline() && checkNotClosed() && checkPermission();
    }

    private boolean checkOnline() {
        // Shows the offline toast and returns false when there is no device or it is not remotely
        // connected.
        if (!isConnected()) {
            Toast.makeText(this, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkPermission() {
        // Only the family head passes; everyone else gets a toast and false.
        if (!isFamilyAdmin()) {
            Toast.makeText(this, R.string.operate_only_header, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public boolean checkNotClosed() {
        // Shows the closed toast and returns false when isDeviceClosed reports true.
        if (isDeviceClosed()) {
            Toast.makeText(this, R.string.device_close, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isFamilyAdmin() {
        return FamilyManager.isFamilyHead();
    }

    private boolean isConnected() {
        return null != ipcDevice && ipcDevice.isRemoteConnected();
    }

    private boolean isDeviceClosed() {
        // The closed flag is read from ipcDevice.isLive(), and it is false when there is no
        // device.
        return null != ipcDevice && ipcDevice.isLive();
    }

    private void updateControls() {
        // Recomputes which rows are clickable or dimmed from three flags: admin, connected, and
        // the isDeviceClosed result.
        boolean isAdmin = isFamilyAdmin();
        boolean isConnected = isConnected();
        boolean isClose = isDeviceClosed();

        nameItem.setItemArrow(isAdmin);
        nameItem.setClickable(isAdmin);
        locationItem.setItemArrow(isAdmin);
        locationItem.setClickable(isAdmin);

        // The run switch needs admin and a connection but not an open device, since it is the
        // control that changes the run state.
        runSwitchItem.setItemEnabledWithAlpha(true, isAdmin && isConnected);
        recordSwitchItem.setItemEnabledWithAlpha(true, isAdmin && isConnected && !isClose);

        sdCardItem.getProgressButton().setVisibility(isAdmin ? View.VISIBLE : View.INVISIBLE);
        // The format button is hidden for non-admins but keeps its space, and the row is enabled
        // only once a card size has been seen.
        sdCardItem.setItemEnabledWithAlpha(true, isConnected && !isClose && !sdSizeUnknown);

        monitorSensItem.setItemArrow(isAdmin);
        monitorSensItem.setItemEnabledWithAlpha(isAdmin, isConnected && !isClose);

        flipItem.setItemArrow(isAdmin);
        flipItem.setItemEnabledWithAlpha(isAdmin, isConnected && !isClose);

        if (null != videoFormatItem) {
            videoFormatItem.setItemEnabledWithAlpha(true, isConnected() && !isDeviceClosed());
        }

        // Reboot and delete are removed from the layout for non-admins; for admins the reboot text
        // is dimmed when the device is offline or closed.
        rebootButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        if (isAdmin) {
            rebootButton.setTextColor(getResources().getColor(isConnected && !isClose ? R.color.public_color_main :
                    R.color.public_color_text_offline));
        }
    }

    private void refreshState() {
        // Asks the upgrade watcher to check this device; it assumes ipcDevice is not null.
        ipcController.checkUpgradeStatus(ipcDevice);
    }

    /**
     * Starts true so the SD card row stays disabled until updateSdStatus has seen a positive total
     * size.
     */
    private boolean sdSizeUnknown = true;


    private boolean isSdCardMissing() {
        // A card counts as missing only when status exists and reports a total of zero or less;
        // with no status this returns false.
        return null != ipcDevice && null != ipcDevice.deviceInfo && ipcStatus.totalSDSize <= 0;
    }

    @Override
    public void onUpgradeStateChanged(String deviceId, int status, DevNewVerInfo verInfo) {
        if (ipcDevice.id.equals(deviceId)) {
            upgradeStatus = status;
            updateFirmware();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.siv_setting_firmware_ver:
                // Opened with request code 1000 so onActivityResult can read back the upgrade
                // state.
                startActivityForResult(FirmwareUpdateActivity.createIntent(this, ipcDevice.id, false), 1000);
                break;
            case R.id.siv_setting_upgrade_log:
                ActivityLauncher.openUpgradeLog(this, ipcDevice.id);
                break;
            case R.id.siv_setting_name:
                if (null != ipcDevice) {
                    ActivityLauncher.openModifyDeviceName((Activity) this, (DeviceBase) ipcDevice);
                }
                break;
            case R.id.siv_setting_position:
                if (ipcDevice != null && checkPermission()) {
                    ActivityLauncher.openDeviceZoneSetting(this, ipcDevice.id);
                }
                break;
            case R.id.siv_flip:
                if (canOperate()) {
                    // The selection screens get the id read from the intent, which equals
                    // ipcDevice.id because the device was looked up by it.
                    startActivity(SettingSelectActviity.createIntent(this, 7, deviceId));
                    UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-huamian", 1, ipcDevice.id);
                }
                break;
            case R.id.siv_monitor_detection_sens:
                if (canOperate()) {
                    startActivity(SettingSelectActviity.createIntent(this, 4, deviceId));
                    UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-lingmin", 1, ipcDevice.id);
                }
                break;
            case R.id.btn_dev_reboot:
                if (canOperate()) {
                    showRebootDialog();
                }
                break;
            case R.id.btn_dev_del:
                // No online check is made here; showDeleteDialog checks only the admin permission.
                showDeleteDialog();
                break;

            case R.id.siv_setting_device_log:
                // Opens the device web page for this device id with no permission or online check.
                ActivityLauncher.openDeviceWebPage(this, ipcDevice.id);
                break;
            case R.id.siv_video_format:
                if (checkOnline() && checkNotClosed()) {
                    // Video format can be changed by any user; it only needs the device online and
                    // open.
                    startActivity(SettingSelectActviity.createIntent(this, 0, deviceId));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_setting;
    }

    /**
     * Pager adapter over a fixed list of already inflated views; the same view objects are added
     * and removed as pages come and go rather than being created again.
     */
    class ViewPagerAdapter extends PagerAdapter {

        List<View> views;

        public void setViews(List<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports no pages until setViews has been called.
            return null == views ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity is enough to
            // match them.
            return view == object;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view but keeps it in the list, so the next instantiateItem for that
            // position adds the same instance back.
            container.removeView(views.get(position));
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
