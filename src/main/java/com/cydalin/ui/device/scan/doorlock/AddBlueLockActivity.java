/*
 * Runs a three-step flow for adding a Bluetooth door lock, with a connection step, a Wi-Fi
 * credential step and a lock-setting step, each shown as a fragment in one container. Connection
 * events come from BluetoothManager and Wi-Fi results come from AddBlueLockHelper, both through
 * listener callbacks. Each callback first passes its outcome to the fragment that is showing, then
 * moves to another step with showFragment. The field currentFragment decides where results go and
 * what the back and right title buttons do. Listeners are registered in initData and removed in
 * onDestroy.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 添加蓝牙门锁.
 */

public class AddBlueLockActivity extends BaseSpotmauActivity implements BluetoothManager.ConnectionListener,
        AddBlueLockHelper.HelperProvider, AddBlueLockHelper.WifiConfigListener, BlueLockScanFragment.ScanActionListener {
    private CustomTitlebar titleBar;
    /**
     * Starts as the intent extra, but onValidated overwrites it from the connected product, so
     * back navigation follows the lock's real type rather than the one picked on the selection
     * screen.
     */
    private String lockType;
    /**
     * The fragment last passed to showFragment, or null before the first call. Callbacks compare
     * it by identity with the three step fields to decide which fragment receives a result.
     */
    private Fragment currentFragment;
    private BleScanConnectFragment bluetoothScanFragment;
    private InputWifiInfoFragment wifiConfigFragment;
    private BlueLockScanFragment lockSettingFragment;
    private AddBlueLockHelper helper;

    @Override
    public int getLayoutId() {
        return R.layout.lock_add_bluetooth_activity;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // The extra may be absent; lockType is only compared with "...".equals(lockType), so a
        // null value is harmless.
        lockType = getIntent().getStringExtra("bluetooth_lock_type");
        // Order matters: showFragment calls helper.resetRetryCount and
        // titleBar.setRightTxtVisibility, so the helper and title bar must exist before the first
        // fragment is shown.
        initHelper();
        initTitleBar();
        initFragments();
        showFragment(bluetoothScanFragment);
        // If Bluetooth is off, a toast is shown and the activity finishes; onDestroy still runs
        // releaseHelper.
        checkBluetoothEnabled();
    }

    private void checkBluetoothEnabled() {
        if (!BluetoothManager.getInstance().isEnabled()) {
            ToastUtils.showShort(this, R.string.lock_add_open_bluetooth);
            this.finish();
        }
    }

    private void initHelper() {
        BluetoothManager.getInstance().addListener(this);
        helper = new AddBlueLockHelper();
        helper.addWifiListener(this);
    }

    private void releaseHelper() {
        BluetoothManager.getInstance().removeListener(this);
        helper.removeWifiListener(this);
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(getString(R.string.lock_add_bluetooth_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                case LeftimgBtn:
                    onBackPressed();
                    break;
                case RighttvBtn:
                    // The right text reads "skip" or "complete" depending on the step. On the
                    // lock-setting step it calls goToMain, and on the Wi-Fi step it skips ahead to
                    // lock setting.
                    if (lockSettingFragment != null && currentFragment == lockSettingFragment) {
                        lockSettingFragment.goToMain();
                    } else if (wifiConfigFragment != null && currentFragment == wifiConfigFragment) {
                        showFragment(lockSettingFragment);
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    private void initFragments() {
        bluetoothScanFragment = new BleScanConnectFragment();
        wifiConfigFragment = new InputWifiInfoFragment();
        lockSettingFragment = new BlueLockScanFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. Any OK result with a non-empty "key" extra, such as the one
        // QrCodeLockSnScanActivity returns for a valid code, starts a connection with that serial.
        if (resultCode == RESULT_OK) {
            String sn = data.getStringExtra("key");
            if (!TextUtils.isEmpty(sn)) {
                bluetoothScanFragment.setSnCodeAndConnect(sn);
            }
        }
    }

    private void showFragment(Fragment fragment) {
        // Returning early for the current fragment also keeps the retry count and the title's
        // right text unchanged.
        if (currentFragment == fragment) {
            return;
        }
        // Every real step change hides the right text. Callers that need it, such as onValidated
        // and onBackPressed, set it again after this call.
        helper.resetRetryCount();
        titleBar.setRightTxtVisibility(false);
        // The retry reset and title change above still happen when the activity is finishing; only
        // the transaction is skipped.
        if (isFinishing()) {
            Logs.debug("AddBlueLockActivity", "showFragment: isFinishing=" + isFinishing());
            return;
        }

        // ADJUST_PAN on the Wi-Fi input step pans the window over the keyboard, while the other
        // steps let the layout resize.
        if (fragment == wifiConfigFragment) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            // The connection fragment is only hidden, so it stays added and keeps its state for
            // later returns. The other two are removed, and showing them again re-adds the same
            // instance with a new view.
            if (currentFragment == bluetoothScanFragment) {
                ft.hide(currentFragment);
            } else {
                ft.remove(currentFragment);
            }
        }
        currentFragment = fragment;
        // This check keeps a hidden connection fragment from being added twice.
        if (!currentFragment.isAdded()) {
            ft.add(R.id.fragment_container, currentFragment);
        }
        ft.show(currentFragment);

        // Callbacks can arrive after the state has been saved, and a plain commit would throw
        // then.
        ft.commitAllowingStateLoss();
    }

    /**
     * Fragments get the shared helper through HelperProvider. If no helper exists yet it is built
     * here, which also registers both listeners.
     */
    @Override
    public AddBlueLockHelper getHelper() {
        if (helper == null) {
            initHelper();
        }
        return helper;
    }

    @Override
    public void onScanStart() {
        Logs.debug("AddBlueLockActivity", "onConnected");
    }

    @Override
    public void onScanFinish(boolean scanFailed) {
        Logs.debug("AddBlueLockActivity", "onScanFail");
        if (currentFragment != null && currentFragment == bluetoothScanFragment) {
            bluetoothScanFragment.onConnectFailure();
        }
        if (currentFragment != bluetoothScanFragment) {
            showFragment(bluetoothScanFragment);
        }
    }

    @Override
    public void onConnectFail() {
        Logs.debug("AddBlueLockActivity", "onDisconnect");
        if (currentFragment == wifiConfigFragment && wifiConfigFragment != null) {
            wifiConfigFragment.onSendFailure();
        }
        if (currentFragment != null && currentFragment == bluetoothScanFragment) {
            bluetoothScanFragment.onConnectFailure();
        }
        if (currentFragment != bluetoothScanFragment) {
            ToastUtils.showShort(this, R.string.ble_connect_close);
        }
        showFragment(bluetoothScanFragment);
    }

    @Override
    public void onValidated() {
        Logs.debug("AddBlueLockActivity", "onValidateSuccess");
        if (currentFragment != null && currentFragment == bluetoothScanFragment) {
            bluetoothScanFragment.onConnectDone();
        }

        int productId = BluetoothManager.getInstance().getProductId();
        ProductManager.DeviceFactory factory = ProductManager.DeviceFactory.getInstance();
        DeviceBase device = factory.createDevice("AddBlueLockActivity", productId, CategoryType.DoorLock.id);
        device.config();
        if (((DoorLock) device).isBluetoothLock()) {
            lockType = "bluetooth_lock_just_bluetooth";
        } else {
            lockType = "bluetooth_lock_type_wifi";
        }
        if ("bluetooth_lock_just_bluetooth".equals(lockType)) {
            showFragment(lockSettingFragment);
        } else {
            showFragment(wifiConfigFragment);
            // This must come after showFragment, which hides the right text.
            titleBar.showTitleAndRight(getString(R.string.lock_add_bluetooth_title), getString(R.string.global_skip));
        }
    }

    @Override
    public void onValidateFail() {
        if (currentFragment != null && currentFragment == bluetoothScanFragment) {
            bluetoothScanFragment.showConnectError();
        }
    }

    @Override
    public void onGpsStateChanged(boolean gpsEnabled) {
        if (!gpsEnabled) {
            if (currentFragment != null && currentFragment == bluetoothScanFragment) {
                // Only GPS-off reports are forwarded, and only while the scan step is visible. The
                // argument is therefore always false.
                bluetoothScanFragment.showLocationDialog(gpsEnabled);
            }
        }
    }

    @Override
    public void onWifiSuccess() {
        if (wifiConfigFragment != null) {
            wifiConfigFragment.onSendSuccess();
        }
        showFragment(lockSettingFragment);
    }

    @Override
    public void onWifiFail() {
        if (wifiConfigFragment != null) {
            wifiConfigFragment.onSendFailure();
        }
    }

    @Override
    public void onModifyWifiRequested() {
        showFragment(wifiConfigFragment);
    }

    @Override
    public void onBindFailed() {
        titleBar.showTitleAndRight(getString(R.string.lock_add_bluetooth_title), getString(R.string.global_complete));
    }

    @Override
    public void onBackPressed() {
        if (currentFragment == wifiConfigFragment || (currentFragment == lockSettingFragment && "bluetooth_lock_just_bluetooth".equals(lockType))) {
            titleBar.setRightTxtVisibility(false);
            showFragment(bluetoothScanFragment);
        } else if (currentFragment == lockSettingFragment) {
            showFragment(wifiConfigFragment);
            titleBar.showTitleAndRight(getString(R.string.lock_add_bluetooth_title), getString(R.string.global_skip));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        releaseHelper();
        super.onDestroy();
    }
}
