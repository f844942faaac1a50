/*
 * Runs the manual add flow for one device category by combining a category-specific content
 * fragment with a device matcher that searches for a matching device. The "category" extra chooses
 * the fragment and filter, defaulting to CentralBox, and "TARGET_TYPE" is passed to the fragment
 * and decides the title once a device is found. Matching starts in onScanReady, is stopped on
 * pause, destroy and Wi-Fi loss, and restarts on resume or reconnect until a device is bound.
 * After that, the deviceAdded flag blocks any further matching, and a door lock also blocks the
 * back key.
 */
package com.cydalin.ui.device.scan.mad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.device.ap.DeviceMatcher;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.device.scan.DeviceScanBaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class ManuallyAddDeviceDetailActivity extends DeviceScanBaseActivity {

    public static final String TAG3 = "ManuallyAddDeviceDetailActivity";

    /**
     * May be null when the intent carries no target type; it is compared against category only
     * after a device is added.
     */
    private CategoryType targetType;
    private CategoryType category;
    private BaseManuallyAddFragment contentFragment;

    private CustomTitlebar titlebar;

    private DeviceMatcher deviceFinder;
    /**
     * Once true it never resets, and it stops the filter, onScanReady, onResume and the Wi-Fi
     * reconnect from matching again.
     */
    private boolean deviceAdded;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public static Intent createIntent(Context context, CategoryType category, CategoryType targetType) {
        Intent intent = new Intent(context, ManuallyAddDeviceDetailActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("TARGET_TYPE", targetType);
        return intent;
    }

    @Override
    protected boolean needsLocationCheck() {
        // Delegates to the fragment, so it relies on createContentFragment having already run in
        // initData.
        return contentFragment.supportsSkip();
    }

    @Override
    public void initData() {
        category = (CategoryType) getIntent().getSerializableExtra("category");
        targetType = (CategoryType) getIntent().getSerializableExtra("TARGET_TYPE");
        if (category == null) {
            category = CategoryType.CentralBox;
        }

        deviceFinder = new DeviceMatcher(this);

        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // Before a device is found in the IPC category, the right button opens the
                        // QR-code add screen; in every other case it hands off to the fragment's
                        // goToMain.
                        if (!deviceAdded && CategoryType.IPC.equals(category)) {
                            startActivityForResult(new Intent(ManuallyAddDeviceDetailActivity.this, ManuallyQrCodeAddActivity.class), 1010);
                        } else {
                            contentFragment.goToMain();
                        }
                        break;
                }
            }
        });

        updateTitle();
        createContentFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the QR-code add screen started with request code 1010 returns
        // RESULT_OK.
        if (1010 == requestCode && RESULT_OK == resultCode) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createContentFragment() {
        // Categories without a dedicated fragment, including CentralBox itself and MDB, fall
        // through to CentralBoxAddFragment.
        switch (category) {
            case SmokeSensor:
                contentFragment = new SmokeAddFragment();
                break;
            case WaterSensor:
                contentFragment = new WaterAddFragment();
                break;
            case GasSensor:
                contentFragment = new GasSensorAddFragment();
                break;
            case DoorLock:
            case DoorLockYW:
                contentFragment = new DoorLockAddFragment();
                break;
            case SensorDoorContact:
                contentFragment = new DoorContactAddFragment();
                break;
            case SensorInfrared:
                contentFragment = new InfraredAddFragment();
                break;
            case Switcher:
                contentFragment = new SwitcherAddFragment();
                break;
            case Outlet:
                contentFragment = new OutletAddFragment();
                break;
            case Curtain:
                contentFragment = new CurtainAddFragment();
                break;
            case IPC:
                contentFragment = new IpcAddFragment();
                break;
            default:
                contentFragment = new CentralBoxAddFragment();
                break;
        }

        Bundle bundle = new Bundle();
        // The fragment receives only the target type; the category is implied by the fragment
        // class chosen above.
        bundle.putSerializable("TARGET_TYPE", targetType);
        contentFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.layout_mad_container, contentFragment);
        ft.commit();
    }

    @Override
    public void onError(Exception error) {
        Logs.debug(TAG3, "onFindFinish");
    }

    @Override
    public void onElapsed(long durationMillis) {
        if (contentFragment != null) {
            // The duration is forwarded only after the fragment exists; before initData it is
            // dropped.
            contentFragment.uploadAddEvent(durationMillis);
        }
    }

    @Override
    public void onDeviceBound(DeviceBase device, boolean bound, ApiResponse<ResultInfo> apiResponse) {
        // Reacts only to a device of the same category arriving with bound false. deviceAdded is
        // set before stopping so that the filter and onScanReady reject anything that arrives
        // afterwards.
        if (device != null && device.category == category  && !bound) {
            deviceAdded = true;
            stopFinder();
            handleAdded(device);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manually_add_device_detail;
    }

    @Override
    public void onScanReady() {
        if (deviceFinder == null || deviceAdded) {
            return;
        }

        // The filter reads deviceAdded each time it runs, so candidates still queued after a
        // successful add are rejected.
        deviceFinder.setFilter(new DeviceMatcher.DeviceFilter() {
            @Override
            public boolean accept(DeviceBase device) {
                return device != null && device.category == category && !deviceAdded;
            }
        });

        SettingBean wifi = AppSettings.getInstance().getSetting();
        deviceFinder.setWifiConfig(wifi);
        // Searches with every find type, using the Wi-Fi settings currently stored in AppSettings
        // and a limit of 3600000.
        deviceFinder.startFind(3600000L, IDeviceFind.FindType.All);

        showFindingTip();
    }

    public void stopFinder() {
        if (deviceFinder == null)
            return;

        deviceFinder.stop();
    }

    private void showFindingTip() {
        contentFragment.showScanning(getResources().getString(R.string.add_dev_device_finding));
    }

    /**
     * Turned false only when the added device is a DoorLock, which blocks the back key and changes
     * the completed title's buttons.
     */
    private boolean finishable = true;
    private void handleAdded(DeviceBase device) {
        if (device instanceof DoorLock) {
            finishable = false;
        }

        updateTitle();
        contentFragment.showAdded(device);
    }

    /**
     * Example: a Switcher is added through the central-box route, with category CentralBox and
     * target Switcher. The found box differs from the target, so the title shows only back and the
     * name, and the flow can continue; when category equals the target, a Complete button is
     * shown.
     */
    private void updateTitle() {
        String categoryName = ProductManager.DeviceFactory.getInstance().getCategoryName(category.id);
        if (!deviceAdded) {
            // The add_dev_mad_title_s format takes the category name as its single argument; IPC
            // also gets the QR-code add button on the right.
            String title = String.format(getString(R.string.add_dev_mad_title_s), categoryName);
            if (CategoryType.IPC.equals(category)) {
                titlebar.showTitleAndRight(title, getString(R.string.add_dev_ipc_qrcode_add));
            } else {
                titlebar.showBackAndTitle(title);
            }

        } else {
            if (!category.equals(targetType)) {
                titlebar.showBackAndTitle(categoryName);
            } else {
                if (finishable) {
                    titlebar.showTitleAndRight(categoryName, getString(R.string.global_complete));
                } else {
                    titlebar.showBackTitleAndRight(categoryName, getString(R.string.global_complete));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!finishable) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        stopFinder();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!deviceAdded) {
            // Matching restarts on every resume until a device is added, because onPause stopped
            // it.
            resumeMatching();
        }
    }

    @Override
    protected void onDestroy() {
        stopFinder();
        super.onDestroy();
    }

    private void resumeMatching() {
        // Any search still running is stopped first, so the Wi-Fi check starts a fresh search
        // rather than running alongside the old one.
        if (deviceFinder != null && deviceFinder.isRunning()) {
            stopFinder();
        }

        startWifiCheck();
    }

    public void registerWifiCallback() {
        onResponse(new WifiConfigCallback() {
            @Override
            public void onCancel() {
                // Cancelling the Wi-Fi dialog still starts scanning, using the settings already
                // stored; confirming runs the Wi-Fi check again.
                onScanReady();
            }

            @Override
            public void onConfirm(String wifi, String wifiPasswd) {
                startWifiCheck();
            }
        });
    }

    @Override
    public void onWifiStateChanged(boolean connected) {
        super.onWifiStateChanged(connected);

        if (connected) {
            // Reconnecting resumes the search only when the finder is idle and nothing has been
            // added; losing Wi-Fi always stops it.
            if (deviceFinder != null && !deviceFinder.isRunning() && !deviceAdded) {
                onScanReady();
            }
        } else {
            stopFinder();
        }
    }
}
