/*
 * Base screen for a device's settings. It resolves the device from the intent's "device_id" extra
 * and lays out subclass-supplied setting items in a three-column grid. Once the first layout pass
 * has measured the screen, it appends a footer with reboot and delete buttons. A reboot goes from
 * a confirm dialog to a request, then to a one-second countdown posted on a Handler that reports
 * the result when it reaches zero. Permission helpers gate both buttons by family-head status,
 * device group and device category, and while resumed the screen follows firmware upgrade progress
 * and refreshes the grid for its own device.
 */
package com.cydalin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.upgrade.api.ProgressListener;
import com.cydalin.spotmau.upgrade.updater.DevUpgradeManager;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.FooterWrapperAdapter;

import java.util.List;
import java.util.Locale;

/**
 * 设备设置界面基类
 */
public abstract class BaseDeviceSettingActivity extends BaseSpotmauActivity implements ProgressListener {

    /**
     * Filled from getSettingItems in initData just before createAdapter is called, so a subclass
     * adapter can already read it there.
     */
    public List<SettingItem> settingItems;

    /**
     * Same object as this, set in onCreate and used as the Context for toasts, dialogs and
     * strings.
     */
    public Activity activity2;
    public String deviceId;
    public DeviceBase device;
    public Button rebootButton;
    private Button deleteButton;
    private RecyclerView settingRecyclerView;
    private FooterWrapperAdapter settingAdapter;
    private CustomTitlebar titleBar;

    private Handler handler = new Handler();
    /**
     * Seconds left in the reboot countdown; written only by startRebootCountdown and
     * rebootCountdownTask.
     */
    private int rebootCountdown;
    /**
     * Non-null only when the resolved device is a DoorLock; the door-lock query methods return
     * false otherwise.
     */
    private DoorLock doorLock;
    /**
     * Built on the first reboot request and reused afterwards, so its message is fixed by the
     * device type seen at that first call.
     */
    private CustomDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so activity2 is already non-null while the superclass's
        // creation code runs.
        activity2 = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initListener() {
        loadDeviceFromIntent();
        // A null device here covers a missing intent, an empty id or an id DeviceCenter does not
        // know; the activity closes instead of showing settings.
        if (device == null) {
            Toast.makeText(this, R.string.ipc_invalid_hint, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    private void loadDeviceFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        deviceId = intent.getStringExtra("device_id");
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        device = DeviceCenter.getInstance().getDevice(deviceId);
        Logs.debug("BaseDeviceSettingGridActivity", "device:" + device + " , mDevId : " + deviceId);
        if (device == null) {
            showTipToast(R.string.global_invalid_device);
            finish();
            return;
        }

        if (device instanceof DoorLock) {
            this.doorLock = (DoorLock) device;
        }
    }

    @Override
    public void initData() {
        initTitleBar();
        settingRecyclerView = (RecyclerView) findViewById(R.id.setting_itemt_list);
        // With change animations off, the notifyDataSetChanged refreshes (for example from upgrade
        // progress) redraw items without the change cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) settingRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        settingRecyclerView.setLayoutManager(layoutManager);
        settingItems = getSettingItems();
        RecyclerView.Adapter adapter = createAdapter();
        settingAdapter = new FooterWrapperAdapter(adapter);
        // Ordinary items take one of the three columns; the footer takes all three, so it sits
        // alone on a full-width row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return settingAdapter.isFooter(position) ? 3 : 1;
            }
        });

        settingRecyclerView.setAdapter(settingAdapter);

        // The footer needs the measured height of view_setting_guide, which is only known after
        // layout; the listener removes itself first so the footer is added only once.
        settingRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        settingRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        addFooterButtons();
                    }
                }
        );
    }

    private void addFooterButtons() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_grid_setting_footer, settingRecyclerView, false);
        rebootButton = (Button) footerView.findViewById(R.id.btn_dev_reboot);
        deleteButton = (Button) footerView.findViewById(R.id.mdb_btn_dev_del);

        rebootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDeviceAvailable() && checkDevicePermission()) {
                    showRebootDialog();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDeviceDetail();
            }
        });

        // The delete button follows hasPermission (default zone or family head); the reboot button
        // follows the subclass's canReboot.
        deleteButton.setVisibility(hasPermission() ? View.VISIBLE : View.GONE);
        rebootButton.setVisibility(canReboot() ? View.VISIBLE : View.GONE);

        // Footer height is two bottom-button heights, plus one square button for each visible
        // button, plus one extra margin when reboot is shown.
        int footerHeight = ResourceUtil.getDimen(R.dimen.public_bottom_btn_height) * 2;
        if (hasPermission()) {
            footerHeight += ResourceUtil.getDimen(R.dimen.style_btn_square_height);
        }
        if (canReboot()) {
            footerHeight += ResourceUtil.getDimen(R.dimen.style_btn_square_height)
                    + ResourceUtil.getDimen(R.dimen.public_btn_square_margin);
        }

        // The leftover space becomes top padding so the buttons sit at the bottom. For example,
        // guide height 1000, bottom-button height 50, square height 40, margin 10, both buttons
        // shown: footerHeight = 100 + 40 + 50 = 190 and paddingTop = 810, giving top padding 860
        // and bottom padding 50, which fills the 1000. When the footer is taller than the guide,
        // the footer keeps its layout padding.
        int paddingTop = findViewById(R.id.view_setting_guide).getHeight() - footerHeight;
        if (paddingTop > 0) {
            footerView.setPadding(0, ResourceUtil.getDimen(R.dimen.public_bottom_btn_height) + paddingTop, 0,
                    ResourceUtil.getDimen(R.dimen.public_bottom_btn_height));
        }

        settingAdapter.addFooterView(footerView);
        // Full refresh so the grid picks up the new footer row.
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * 检测设备可用
     */
    private boolean checkDeviceAvailable() {
        // Offline is reported before power saving, and only IpcDevice instances are tested for
        // sleep; each failure shows its own toast and returns false.
        if (device == null) return false;

        if (!device.isRemoteConnected()) {
            Toast.makeText(activity2, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (device instanceof IpcDevice && ((IpcDevice) device).isSleep()) {
            Toast.makeText(activity2, R.string.device_power_saving, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void initTitleBar() {
        String errMsg = getTitleText();

        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.setTitleText(errMsg);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnType, View v) {
                // Only the left image button is handled; it closes the screen.
                switch (btnType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void openDeviceDetail() {
        // Deleting is limited to the family head. MdbDevice goes through its own confirm-delete
        // flow and every other device through the generic delete.
        if (!checkOperatePermission()) {
            return;
        }
        if (this.device instanceof MdbDevice) {
            DeviceMenuHelper.confirmDeleteMdb(activity2, this.device, true);
        } else {
            DeviceMenuHelper.deleteDevice(activity2, this.device, true);
        }
    }

    private boolean checkDevicePermission() {
        // CBox needs the family head, the IPC and MDB categories use per-device group permission,
        // and every other device uses hasPermission. The CBox test runs first, so a CBox is never
        // judged by category.
        if (device instanceof CBox) {
            return checkOwnerPermission();
        } else if (device.category.equals(CategoryType.IPC)) {
            return checkDeviceAuth();
        } else if (device.category.equals(CategoryType.MDB)) {
            return checkDeviceAuth();
        } else {
            return checkGroupPermission();
        }
    }

    public void showRebootDialog() {
        // Defaults to the camera text. MdbDevice2 is tested before MdbDevice, so an instance
        // matching both gets the native message.
        int messageId = R.string.ipcv3_setting_reboot_dev_hint;
        if (this.device instanceof CameraDevice) {
            messageId = R.string.ipcv3_setting_reboot_dev_hint;
        } else if (this.device instanceof MdbDevice2) {
            messageId = R.string.mdb_native_setting_reboot_dev_hint;
        } else if (this.device instanceof MdbDevice) {
            messageId = R.string.mdb_setting_reboot_dev_hint;
        }

        if (confirmDialog == null) {
            confirmDialog = new CustomDialog(activity2);
            confirmDialog.setMessage(messageId);
            confirmDialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
            confirmDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog dialog) {
                    switch (btnType) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            // The reboot is requested before the dialog closes; the left button
                            // only dismisses.
                            doReboot();
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        confirmDialog.show();
    }

    private void doReboot() {
        // The rebooting message is shown for every device, but only an IpcDevice is actually sent
        // the reboot request.
        showMessage(getString(R.string.ipc_rebooting));

        if (device instanceof IpcDevice) {
            device.rebootDevice(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int resultCode, Boolean resultBean) {
                    // The result code is ignored; only the Boolean decides between failure and
                    // countdown.
                    handleRebootResult(resultBean);
                }
            });
        }
    }

    private void handleRebootResult(boolean result) {
        if (!result) {
            // Failure removes any countdown tick still queued before showing the error.
            cancelRebootCountdown();
            showError(activity2.getString(R.string.ipc_setting_reboot_fail));
        } else {
            startRebootCountdown();
        }
    }

    private void startRebootCountdown() {
        String text = String.format(Locale.getDefault(), activity2.getString(R.string.setting_reboot_tips_d),
                getRebootCountdownSeconds());
        showMessage(text);

        // The first tick is posted one second later; rebootCountdownTask runs the count down from
        // here.
        rebootCountdown = getRebootCountdownSeconds();
        handler.postDelayed(rebootCountdownTask, 1000);
    }

    /**
     * Each tick subtracts one and reposts itself until the count is zero or below. With a subclass
     * returning 60, the start message says 60, ticks show 59 down to 1, and the 60th tick, about a
     * minute in, reports the outcome. With the default 0, the first tick drops the count to -1 and
     * reports after one second. For CameraDevice and MdbDevice the outcome is whether the device
     * is connected again at that moment; other types get no result text.
     */
    private Runnable rebootCountdownTask = new Runnable() {
        @Override
        public void run() {
            rebootCountdown--;
            if (rebootCountdown <= 0) {
                if (device instanceof CameraDevice) {
                    CameraDevice cameraDevice = (CameraDevice) device;
                    showError(activity2.getString(cameraDevice.isRemoteConnected() ? R.string
                            .ipc_setting_reboot_success : R.string.ipc_setting_reboot_fail));
                } else if (device instanceof MdbDevice) {
                    MdbDevice mdbDevice = (MdbDevice) device;
                    showError(activity2.getString(mdbDevice.isRemoteConnected() ? R.string
                            .ipc_setting_reboot_success : R.string.ipc_setting_reboot_fail));
                }
                showLoading();
            } else {
                String text = String.format(Locale.getDefault(), activity2.getString(R.string.setting_reboot_tips_d),
                        rebootCountdown);
                showMessage(text);
                handler.postDelayed(rebootCountdownTask, 1000);
            }
        }
    };

    private void cancelRebootCountdown() {
        showLoading();
        handler.removeCallbacks(rebootCountdownTask);
    }

    /**
     * Subclasses override this to set the countdown length; the base value 0 ends the countdown on
     * its first tick.
     */
    protected int getRebootCountdownSeconds() {
        return 0;
    }

    /**
     * Family head only, refusing with the operate-only-header toast.
     */
    public boolean checkOperatePermission() {
        if (isFamilyAdmin()) {
            return true;
        } else {
            Toast.makeText(this, R.string.operate_only_header, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public boolean checkGroupPermission() {
        if (hasPermission()) {
            return true;
        } else {
            Toast.makeText(activity2, R.string.device_no_permission, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Same rule as checkOperatePermission, but refuses with the generic no-permission toast.
     */
    public boolean checkOwnerPermission() {
        if (isFamilyAdmin()) {
            return true;
        } else {
            Toast.makeText(activity2, R.string.device_no_permission, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public boolean checkDeviceAuth() {
        // Delegates to GroupPermissionHelper for this device and toasts on refusal.
        if (isGroupPermitted()) {
            return true;
        } else {
            Toast.makeText(activity2, R.string.device_no_permission, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public boolean isFamilyAdmin() {
        return FamilyManager.isFamilyHead();
    }

    public boolean isGroupPermitted() {
        return GroupPermissionHelper.hasDevicePermission(this.device);
    }

    public boolean isDeviceShared() {
        // Shared here means the device's group is the default zone, as reported by the scene
        // manager.
        DeviceGroup group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
        return ComponentLocator.getDeviceSceneManager().isDefaultZone(group);
    }

    public boolean hasPermission() {
        // True for any user when the device is in the default zone, otherwise only for the family
        // head.
        return isDeviceShared() || isFamilyAdmin();
    }

    public boolean isBluetoothDoorLock() {
        // Each door-lock query is false when the device is not a DoorLock.
        return doorLock != null && doorLock.isBluetoothLock();
    }

    public boolean isWifiDoorLock() {
        return doorLock != null && doorLock.isWifiLock();
    }

    public boolean isDoorLockUnlockDisabled() {
        return doorLock != null && doorLock.isUnlockDisabled();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending countdown tick so it cannot run against a destroyed activity.
        handler.removeCallbacks(rebootCountdownTask);
        super.onDestroy();
    }

    protected void refreshAdapter() {
        // Null until initData builds the adapter.
        if (settingAdapter != null)
            settingAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAdapter();
        // The upgrade listener is registered only while resumed and removed in onPause, so
        // progress refreshes only reach a visible screen.
        DevUpgradeManager.getInstance().addUpgradeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DevUpgradeManager.getInstance().removeUpgradeListener(this);
    }


    @Override
    public void onProgress(String deviceId, int percent) {
        // Progress arrives for every device being upgraded; only this screen's device triggers a
        // redraw.
        if (this.deviceId.equals(deviceId))
            refreshAdapter();
    }

    /**
     * Called once in initData; the result is kept in settingItems.
     */
    public abstract List<SettingItem> getSettingItems();

    /**
     * Called right after settingItems is filled. The adapter is wrapped by FooterWrapperAdapter,
     * so its positions come before the footer's.
     */
    public abstract RecyclerView.Adapter createAdapter();

    @Override
    public int getLayoutId() {
        // This layout must contain title_bar, setting_itemt_list and view_setting_guide, which are
        // all looked up by id.
        return R.layout.activity_mdb_setting_layout;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public abstract String getTitleText();

    /**
     * Decides the reboot button's visibility and whether its height counts toward the footer.
     */
    public abstract boolean canReboot();

    /**
     * Holds a display title and an integer code for one grid entry.
     */
    public static class SettingItem {
        private String title;
        private int code;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }
}
