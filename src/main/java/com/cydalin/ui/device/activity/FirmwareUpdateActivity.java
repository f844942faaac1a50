/*
 * Shows a device's current and new firmware version and drives its download and upgrade through
 * one button. refreshUpgradeStatus sets the button's label and clickability from a button code and
 * stores that code in currentStatus. Door locks that support offline unlock go through BleManager:
 * download, Bluetooth scan and connect, then OTA with progress callbacks. Other devices get a
 * confirmation dialog, then a request through notifyDevUpgrade, and their state arrives through
 * onProgress and onStatus. initView must resolve the device before views and listeners are set up,
 * and onDestroy removes the listeners and any delayed task.
 */
package com.cydalin.ui.device.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.device.ValidationService;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.storage.DeviceDbManager;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.spotmau.service.ServiceUtils;
import com.cydalin.spotmau.upgrade.api.ProgressListener;
import com.cydalin.spotmau.upgrade.api.StatusListener;
import com.cydalin.spotmau.upgrade.bean.DevNewVerInfo;
import com.cydalin.spotmau.upgrade.bean.DevUpgradeData;
import com.cydalin.spotmau.upgrade.updater.DevUpgradeManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.action.BleManager;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.action.DeviceViewCallback;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * The activity is its own listener for the button, DeviceCenter connection changes, the upgrade
 * manager and BleManager, so registerListeners and unregisterListeners both pass this.
 */
public class FirmwareUpdateActivity extends BaseSpotmauActivity implements View.OnClickListener,
        DeviceEvents.StateListener, ProgressListener,
        StatusListener, DeviceViewCallback {
    private CustomTitlebar titleBar;

    private TextView currentVersionView;
    private TextView newVersionView;
    private TextView whatsNewView;
    private Button upgradeButton;

    /**
     * Read from the intent in hasValidDevice; when true the title bar shows no back button and
     * onBackPressed does nothing.
     */
    private boolean isForce;
    private LinearLayout updateLayout;
    private RelativeLayout progressLayout;

    private TextView loadingText;
    private TextView progressText;
    private ProgressBar loadingBar, progressBar;

    /**
     * Resolved once in hasValidDevice and dereferenced without a null check almost everywhere
     * else, which is why initView finishes before setting anything up when it cannot be found.
     */
    private DeviceBase device;
    /**
     * Set by showVersionInfo, handed to bleManager.startDownload and cleared by onCanceled.
     */
    private DevNewVerInfo newVerInfo;
    private BleManager bleManager = BleManager.getInstance();
    /**
     * Runs the delayed exit dialog from onConnectionBluetoothCallback; onDestroy clears its
     * pending tasks so the dialog cannot appear after the screen is gone.
     */
    private Handler handler = new Handler();

    /**
     * Each dialog is built on first use and reused afterwards, so its callback keeps the behaviour
     * it was created with.
     */
    private CustomDialog exitDialog,
            bleDisconnectedDialog, connectFailDialog, locationSettingsDialog;

    private DevUpgradeManager upgradeManager = DevUpgradeManager.getInstance();
    /**
     * Evaluates to "upgrade$FirmwareUpdateActivity" and tags every debug log here.
     */
    public static final String logTag = "upgrade$" + FirmwareUpdateActivity.class.getSimpleName();
    /**
     * currentStatus starts at -1, which matches no BUTTON_ code, so the door lock branch of
     * onClick ignores taps until a state is set. otaProgress holds the last value from
     * updateOtaProgress; once it is 100, BLE connection changes are ignored.
     */
    private int otaProgress, currentStatus = -1;

    /**
     * The extra keys "deviceId" and "isForce" must match the ones hasValidDevice reads back.
     */
    public static Intent createIntent(Context context, String deviceId, boolean isForce) {
        Intent intent = new Intent(context, FirmwareUpdateActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("isForce", isForce);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // 1、获取设备对象
        if (!hasValidDevice()) {
            showError(ResourceUtil.getString(R.string.global_invalid_device));
            finish();
            return;
        }

        // 2、初始化视图
        initViews();

        // 3、注册监听器
        registerListeners();

        // 4、获取设备版本信息
        loadFirmwareInfo(true);
    }

    /**
     * With discoverDevice true, as called from initView, cached upgrade info is used. With false,
     * as called from onStateChanged once the device connects, the info is queried again. Both
     * paths feed the same callback, which calls showLoading in both branches of the result.
     */
    private void loadFirmwareInfo(boolean discoverDevice) {
        showMessage(ResourceUtil.getString(R.string.firmware_upgrade_loading_reqInfo));
        ResultCallback<DevUpgradeData> onRequestInfo = new ResultCallback<DevUpgradeData>() {
            @Override
            public void onResultCallback(int error, DevUpgradeData info) {
                showLoading();
                // A null result or missing new-version info only shows the no-need-to-upgrade
                // error. The version views and the button then keep their layout defaults.
                if (info != null && info.getDevNewVerInfo() != null) {
                    showVersionInfo(info.getDevNewVerInfo());
                    handleUpgradeStatus(info);
                } else {
                    showError(ResourceUtil.getString(R.string.firmware_upgrade_no_need_upgrade));
                }
            }
        };

        if (discoverDevice)
            upgradeManager.getCachedUpgradeInfo(device.id, onRequestInfo);
        else {
            upgradeManager.queryUpgradeInfo(device.id, onRequestInfo);
        }
    }

    /**
     * Maps the upgrade status from the server to a button code: 1 and 4 give upgrading, 2
     * downloading and 3 upgrade-now. Any other value gives download, unless the device is a door
     * lock with offline unlock that is not connected over Bluetooth. For example, status 0 on such
     * a lock with Bluetooth down gives BUTTON_DISCONNECTED, labelled firmware_offline, and a tap
     * then goes to ensureConnected.
     */
    private void handleUpgradeStatus(DevUpgradeData info) {
        switch (info.getUpgradeStatus()) {
            case 1:
            case 4:
                refreshUpgradeStatus(BUTTON_UPGRADING);
                break;

            case 2:
                refreshUpgradeStatus(BUTTON_DOWNLOADING);
                break;

            case 3:
                refreshUpgradeStatus(BUTTON_UPGRADE);
                break;

            default:
                if ((device instanceof DoorLock) &&
                        ((DoorLock) device).supportsOfflineUnlock()) {
                    if(!device.isBLEConnected()) {
                        refreshUpgradeStatus(BUTTON_DISCONNECTED);
                    }else {
                        refreshUpgradeStatus(BUTTON_DOWNLOAD);
                    }
                } else {
                    refreshUpgradeStatus(BUTTON_DOWNLOAD);
                }
                break;
        }
    }

    /**
     * Returns false for a missing or empty id or for an id DeviceCenter does not know. isForce is
     * read in every case, so it is set even when the screen is about to finish.
     */
    private boolean hasValidDevice() {
        String deviceId = getIntent().getStringExtra("deviceId");
        boolean valid = false;

        if (!TextUtils.isEmpty(deviceId)) {
            device = DeviceCenter.getInstance().getDevice(deviceId);
            if (device != null) valid = true;
        }

        isForce = getIntent().getBooleanExtra("isForce", false);
        return valid;
    }

    /**
     * isForce selects the title-only bar, which fits onBackPressed ignoring back in forced mode.
     */
    private void initViews() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_settings_titlebar);
        if (isForce)
            titleBar.showTitleOnly(getString(R.string.firmware_update_title));
        else
            titleBar.showBackAndTitle(getString(R.string.firmware_update_title));

        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View btn_view) {
                switch (type) {
                    // The left image button is the only title-bar button handled; it closes the
                    // screen.
                    case LeftimgBtn:
                        exitPage();
                        break;
                }
            }
        });

        currentVersionView = (TextView) findViewById(R.id.tv_current_ver);
        newVersionView = (TextView) findViewById(R.id.tv_new_ver);
        whatsNewView = (TextView) findViewById(R.id.tv_what_new);

        updateLayout = (LinearLayout) findViewById(R.id.ll_firmware_update_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_firmware__progress_layout);
        loadingText = (TextView) findViewById(R.id.tv_firmware_loading);
        progressText = (TextView) findViewById(R.id.tv_firmware_progress);

        loadingBar = (ProgressBar) findViewById(R.id.pb_firmware_loading);
        progressBar = (ProgressBar) findViewById(R.id.pb_firmware_progress);

        upgradeButton = (Button) findViewById(R.id.btn_upgrade);
        upgradeButton.setOnClickListener(this);
    }

    private void registerListeners() {
        upgradeManager.addUpgradeListener(this);
        upgradeManager.addStatusListener(this);

        // The same door-lock check guards removal in unregisterListeners, so the BLE listener is
        // added and removed in pairs.
        if ((device instanceof DoorLock) &&
                ((DoorLock) device).supportsOfflineUnlock()) {
            bleManager.addListener(this);
        }

        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
    }

    private void unregisterListeners() {
        upgradeManager.removeUpgradeListener(this);
        upgradeManager.removeStatusListener(this);

        if ((device instanceof DoorLock) &&
                ((DoorLock) device).supportsOfflineUnlock()) {
            // Called before the listener is removed, so it runs while this screen is still
            // registered.
            bleManager.setReplyPending(true);
            bleManager.removeListener(this);
        }

        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
    }

    /**
     * The current version comes from the live device, then from the database copy, then from a
     * fallback string. Only the live value gets a "V" prefix: a live "1.2.3" shows as "V1.2.3",
     * while a cached "1.2.3" shows unchanged.
     */
    private void showVersionInfo(DevNewVerInfo newVer) {
        if (newVer == null) return;
        newVerInfo = newVer;

        String version = device.firmwareVerion;
        if (TextUtils.isEmpty(version)) {
            // 读取本地缓存信息
            DeviceBase cacheDevice = DeviceDbManager.getInstance().query(device.id);
            if (cacheDevice != null) version = cacheDevice.firmwareVerion;

            if (TextUtils.isEmpty(version)) {
                version = getString(R.string.ipc_setting_format_no_sd);
            }
        } else {
            version = "V" + version;
        }
        currentVersionView.setText(version);
        newVersionView.setText("V" + newVer.version);
        whatsNewView.setText(newVer.description);
    }

    /**
     * Button codes kept in currentStatus. They are separate from the numeric statuses the server
     * reports, which handleUpgradeStatus, onProgress and onStatus translate into these codes.
     */
    private static final int BUTTON_DOWNLOAD = 1;
    private static final int BUTTON_DOWNLOADING = 2;
    private static final int BUTTON_UPGRADING = 3;
    private static final int BUTTON_UPGRADE = 4;
    private static final int BUTTON_UPGRADE_FAIL = 5;
    private static final int BUTTON_DOWNLOAD_FAIL = 6;
    private static final int BUTTON_UPGRADE_NONEED = 7;
    private static final int BUTTON_DISCONNECTED = 8;

    /**
     * Downloading and upgrading make the button unclickable with primary text and a background
     * colour of 0. Every other code makes it clickable with the main text colour but does not set
     * the background. Example: code 5 gives a clickable button labelled firmware_upgrade_fail, and
     * currentStatus becomes 5.
     */
    private void refreshUpgradeStatus(int status) { // 刷新升级按钮状态
        if (device == null) return;

        Logs.debug(logTag, " refresh upgrade status, status : " + status);

        if (status == BUTTON_UPGRADING || status == BUTTON_DOWNLOADING) {
            upgradeButton.setClickable(false); // 升级中、下载中按钮不可点击
            upgradeButton.setTextColor(getResources().getColor(R.color.public_color_text_primary));
            upgradeButton.setBackgroundColor(0);
        } else {
            upgradeButton.setClickable(true);
            upgradeButton.setTextColor(getResources().getColor(R.color.public_color_main));
        }

        // This default label covers BUTTON_DOWNLOAD and any code the switch does not list.
        int id = R.string.firmware_download;
        switch (status) {
            case BUTTON_DOWNLOADING:
                id = R.string.firmware_downloading;
                break;
            case BUTTON_UPGRADING:
                id = R.string.firmware_updating;
                break;
            case BUTTON_UPGRADE:
                id = R.string.firmware_upgrade_now;
                break;
            case BUTTON_UPGRADE_FAIL:
                id = R.string.firmware_upgrade_fail;
                break;
            case BUTTON_DOWNLOAD_FAIL:
                id = R.string.firmware_download_fail;
                break;
            case BUTTON_UPGRADE_NONEED:
                id = R.string.firmware_check_fail;
                break;
            case BUTTON_DISCONNECTED:
                id = R.string.firmware_offline;
                break;
        }

        // onClick and onConnectionBluetoothCallback branch on this value, so it must be updated on
        // every refresh.
        currentStatus = status;
        upgradeButton.setText(id);
    }

    /**
     * An upgradeStatus of 0 on the device shows downloading, and any other value shows upgrading.
     * On error 200 the callback returns and the button keeps that state until onProgress or
     * onStatus changes it. Any other error sets the fail code. Errors 604 and 11002 add an offline
     * message and 417 and 11006 a low-power one; other errors show no message.
     */
    private void requestFirmwareUpgrade() {
        // 刷新显示状态
        if (device.upgradeStatus == 0)
            refreshUpgradeStatus(BUTTON_DOWNLOADING);
        else
            refreshUpgradeStatus(BUTTON_UPGRADING);

        // 向设备发送升级请求
        device.notifyDevUpgrade(
                "firmware",
                1, new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int error, Boolean data) {
                        if (error == 200) return;

                        refreshUpgradeStatus(BUTTON_UPGRADE_FAIL);
                        if (604 == error || 11002 == error) {
                            showError(ResourceUtil.getString(R.string.firmware_upgrade_fail_offline));
                        } else if (417 == error || 11006 == error) {
                            showError(ResourceUtil.getString(R.string.firmware_upgrade_fail_low_power));
                        }
                    }
                });
    }

    /**
     * The button is hidden while the progress layout is shown. onDownloadResult, onOtaFinished or the
     * connection callback make it visible again.
     */
    private void startDownloading() {
        refreshUpgradeStatus(BUTTON_DOWNLOADING);
        bleManager.startDownload(newVerInfo); // 启动下载

        loadingText.setText(ResourceUtil.getString(R.string.firmware_upgrade_loading_download));

        upgradeButton.setVisibility(View.GONE);
        updateLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * A scan happens on both paths. When Bluetooth is not connected it waits for the user to
     * confirm in the disconnected dialog; when it is connected it starts at once.
     */
    private void ensureConnected() {
        if (!bleManager.isConnected()) {
            showBleDisconnectedDialog();
        } else {  // 重新扫描蓝牙
            startBleScan();
        }
    }

    private void startBleScan() {
        showMessage("蓝牙扫描中...请稍候");
        // The scan request is keyed by the device serial number, not by device.id.
        bleManager.requestUpdate(device.devSn);
    }

    /**
     * Reached from the exit dialog's confirm button for door locks. The bar and text are reset to
     * 0 so an earlier download's percentage does not show before the first OTA progress arrives.
     */
    private void startUpdating() {
        refreshUpgradeStatus(BUTTON_UPGRADING);
        bleManager.startOta(device);

        updateLayout.setVisibility(View.VISIBLE);
        upgradeButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);

        loadingText.setText(ResourceUtil.getString(R.string.firmware_upgrade_loading_update));
        progressBar.setProgress(0);
        progressText.setText("0%");
    }

    /**
     * The confirm button starts the Bluetooth OTA for door locks with offline unlock and the
     * server request for every other device. The cancel button closes the screen. The dialog is
     * cancelled before either action.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = DeviceMenuHelper.createUpgradeDialog(this, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                    dialog.cancel();
                    switch (type) {
                        case rightButton:
                            if ((device instanceof DoorLock) &&
                                    ((DoorLock) device).supportsOfflineUnlock()) {
                                startUpdating();
                            } else {
                                requestFirmwareUpgrade();
                            }
                            break;
                        case leftButton:
                            finish();
                            break;
                    }
                }
            });
        }

        if (exitDialog != null) exitDialog.show();
    }

    /**
     * Only the right button starts a scan; the dialog is cancelled for every button.
     */
    private void showBleDisconnectedDialog() {
        if (bleDisconnectedDialog == null) {
            bleDisconnectedDialog = DeviceMenuHelper.
                    createBluetoothOpenDialog(this, device.getTypeName(), new CustomDialog.DialogCallback() {
                        @Override
                        public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                            switch (type) {
                                case rightButton:
                                    startBleScan();
                                    break;
                            }
                            dialog.cancel();
                        }
                    });
        }

        if (!bleDisconnectedDialog.isShowing()) {
            bleDisconnectedDialog.show();
        }
    }

    /**
     * Every button calls showLoading and cancels the dialog; only the right button scans again.
     */
    private void showConnectFailDialog() {
        if (connectFailDialog == null) {
            connectFailDialog = DeviceMenuHelper.
                    createBluetoothFailDialog(this, new CustomDialog.DialogCallback() {
                        @Override
                        public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                            showLoading();
                            dialog.cancel();
                            switch (type) {
                                case rightButton:
                                    startBleScan(); // 重新扫描
                                    break;
                                case leftButton:
                                    dialog.cancel();
                                    break;
                            }
                        }
                    });
        }

        if (!connectFailDialog.isShowing()) {
            connectFailDialog.show();
        }
    }

    /**
     * finish does not stop this method, so ValidationService is still started after the screen is
     * asked to close.
     */
    private void onUpgradeSuccess() {
        showError(ResourceUtil.getString(R.string.firmware_upgrade_success));
        showLoading();

        exitPage();
        ServiceUtils.startServiceCompat(this, new Intent(this, ValidationService.class));
    }

    private void exitPage() {
        finish();
    }

    /**
     * A value of 42 sets the text to "42%" and the bar to 42.
     */
    @Override
    public void updateDownloadProgress(int progress) {
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    /**
     * Success sets the upgrade-now code, so the next door-lock tap goes to ensureConnected.
     * Failure sets the download-fail code, whose tap starts the download again. Either way the
     * progress area is hidden and the button is shown again.
     */
    @Override
    public void onDownloadResult(boolean success) {
        if (success == true) {
            refreshUpgradeStatus(BUTTON_UPGRADE);
        } else {
            refreshUpgradeStatus(BUTTON_DOWNLOAD_FAIL);
        }

        updateLayout.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.VISIBLE);
    }

    /**
     * A device that is not visible brings up the connect-fail dialog. A visible device that did
     * not connect shows an error toast. When both are true, only showLoading runs.
     */
    @Override
    public void onScanFinished(boolean visible, boolean connectionOk) {
        showLoading();
        if (visible == false) {
            showConnectFailDialog();
        } else if (!connectionOk) {
            showError("扫描不到设备");
        }
    }

    /**
     * Once otaProgress is 100, connection changes are ignored. Otherwise the button comes back. On
     * disconnect the exit dialog is dismissed, the code becomes upgrade-now unless it is already
     * disconnected, and the connect-fail dialog opens. On connect from the disconnected code the
     * download starts. On any other connect, the exit dialog opens after 6000 ms. Example: after a
     * download the code is upgrade-now; a tap scans, the connection succeeds, and six seconds
     * later the dialog offers the OTA.
     */
    @Override
    public void onConnectionBluetoothCallback(boolean connect) {
        Logs.debug(logTag, "onConnectionBluetoothCallback: connect=" + connect);
        if (otaProgress == 100) { // 进度已完成时不处理连接变化

        } else {
            // 状态调整
            updateLayout.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.VISIBLE);
            if (!connect) {
                if (exitDialog != null && exitDialog.isShowing())
                    exitDialog.dismiss();
                showTipToast(R.string.ble_connect_close);

                // Keeping BUTTON_DISCONNECTED here means the later reconnect still takes the
                // start-download branch.
                if (currentStatus != BUTTON_DISCONNECTED)
                    refreshUpgradeStatus(BUTTON_UPGRADE);
                showConnectFailDialog();
                showLoading();
            } else {
                if (currentStatus == BUTTON_DISCONNECTED) {
                    startDownloading();
                    showLoading();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // show exit dialog
                            showExitDialog();
                            showLoading();
                        }
                    }, 6000);
                }
            }
        }
    }

    /**
     * The phone could not reach the lock over Bluetooth. Not named hideLoading, so it does not
     * replace the screen's own loading dismissal.
     */
    @Override
    public void onConnectFailed() {
        showLoading();
        ToastUtils.showShort(this, getResources().getString(R.string.connect_fail));
    }

    /**
     * 更新进度
     **/
    @Override
    public void updateOtaProgress(int progress) {
        otaProgress = progress;
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    @Override
    public void onOtaFinished(boolean success) {
        if (!success) {
            otaProgress = 0; // reset
            refreshUpgradeStatus(BUTTON_UPGRADE_FAIL);
        }

        updateLayout.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoUpgradeNeeded() {
        ToastUtils.showShort(this, "硬件版本号高，不需要升级");
        finish();
    }

    @Override
    public void onCanceled() {
        newVerInfo = null; // Clear cache
        refreshUpgradeStatus(BUTTON_UPGRADE_NONEED);
    }

    @Override
    public void onGpsStateChanged(boolean enabled) {
        if (!enabled) {
            showLoading();
            showLocationSettingsDialog();
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor monitor, DeviceConnectState state, String errorString, Querying.QueryResultType resultType) {
        if (monitor.device.id.equals(device.id)) {
            Logs.debug(logTag, " on device connect change state:" + state);
            if (state == DeviceConnectState.Connected) {
                loadFirmwareInfo(false);
            }
        }
    }

    @Override
    public void onProgress(String devId, int progress) {
        if (device.id.equals(devId)) {
            switch (progress) {
                case 1:
                case 4:
                    refreshUpgradeStatus(BUTTON_UPGRADING);
                    break;
                case 2:
                    refreshUpgradeStatus(BUTTON_DOWNLOADING);
                    break;
                case 3:
                    refreshUpgradeStatus(BUTTON_UPGRADE);
                    break;
            }
        }
    }

    @Override
    public void onStatus(String devId, int status) {
        if (device.id.equals(devId)) {
            switch (status) {
                case 0:
                    refreshUpgradeStatus(BUTTON_DOWNLOADING);
                    break;
                case 1:
                    // Status 1 gives the upgrade-now label only for an MdbDevice that is not an
                    // MdbDevice2; every other device gets upgrading.
                    if ((device instanceof MdbDevice) && !(device instanceof MdbDevice2)) {
                        refreshUpgradeStatus(BUTTON_UPGRADE);
                    } else {
                        refreshUpgradeStatus(BUTTON_UPGRADING);
                    }
                    break;
                case 2:
                    refreshUpgradeStatus(BUTTON_DOWNLOAD_FAIL);
                    break;
                case 3:
                    refreshUpgradeStatus(BUTTON_UPGRADE_NONEED);
                    break;
                case 4:
                    refreshUpgradeStatus(BUTTON_UPGRADING);
                    break;
                case 5:
                    refreshUpgradeStatus(BUTTON_UPGRADE_FAIL);
                    break;
                case 6:
                    onUpgradeSuccess();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upgrade:
                if ((device instanceof DoorLock) &&
                        ((DoorLock) device).supportsOfflineUnlock()) {
                    switch (currentStatus) {
                        case BUTTON_DOWNLOAD:
                        case BUTTON_DOWNLOAD_FAIL:
                        case BUTTON_UPGRADE_NONEED:
                            startDownloading();
                            break;

                        case BUTTON_DISCONNECTED:
                        case BUTTON_UPGRADE:
                        case BUTTON_UPGRADE_FAIL:
                            ensureConnected();
                            break;

                        default:
                            break;
                    }
                } else {
                    showExitDialog();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isForce) return;

        exitPage();
    }

    @Override
    protected void onDestroy() {
        unregisterListeners();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_firmware_update;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * The right button opens the system location settings and then falls through into the
     * leftButton case, so the dialog is cancelled whichever button is pressed.
     */
    public void showLocationSettingsDialog() {
        if (locationSettingsDialog == null) {
            locationSettingsDialog = DeviceMenuHelper.createGpsOffDialog(this,
                    new CustomDialog.DialogCallback() {
                        @Override
                        public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                            switch (type) {
                                case rightButton:
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                case leftButton:
                                    dialog.cancel();
                                    break;
                            }
                        }
                    });
        }

        if (!locationSettingsDialog.isShowing()) {
            locationSettingsDialog.show();
        }
    }

}
