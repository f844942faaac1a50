/*
 * Collects the Wi-Fi network name and password for a no-touch device add, saves them to
 * AppSettings and opens the QR code screen, which reads those saved values to draw its code.
 * initData reads the extras, fills the SSID from the current connection, and registers a receiver
 * that rewrites the SSID whenever Wi-Fi connects. On API 26 and later a LocationHelper also
 * refills it when it reports true. onResume prompts first for Wi-Fi, at most once, then for
 * location services, and the next button checks for an empty SSID or password before saving. The
 * screen finishes when the QR screen returns RESULT_OK for request 101.
 */
package com.cydalin.ui.device.scan.mdb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.scan.WifiSettingsDialog;
import com.cydalin.ui.device.view.SetWifiView;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 无接触添加MDB设备时设置wifi信息的界面
 */
public class AddMdbNoTouchSettingActivity extends BaseSpotmauActivity implements View.OnClickListener, LocationHelper.Listener {

    private SetWifiView wifiView;
    private WifiStateReceiver wifiReceiver;
    private LocationHelper locationHelper;
    /* wifi设置提醒 */
    private WifiSettingsDialog wifiDialog;
    /* gps提醒 */
    private CustomDialog gpsDialog;
    /* wifi密码为空提醒 */
    private CustomDialog noPasswordDialog;
    /* 是否需要弹出设置wifi提醒 */
    private boolean needWifiDialog = true;
    /**
     * True (the default when the extra is absent) shows the second hint and is passed on to the QR
     * screen, where it turns on the device search and scan button.
     */
    private boolean fromType;
    /**
     * Optional id of an existing device, read from the deviceId extra and looked up in
     * DeviceCenter at the end of initData.
     */
    private String deviceId;
    private MdbDevice2 ipcDevice;
    /**
     * Same category extra as the QR screen, defaulting to the MDB id; it picks doorbell or MDB
     * texts and is forwarded by saveAndNext.
     */
    private int categoryId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_add_setwifi;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Extras are read first because fromType and categoryId decide the hints and tips set
        // below.
        readIntentExtras();

        // locationHelper is non-null only on API 26 and later, which onResume and onDestroy check.
        initLocationHelper();

        // 初始化标题栏
        CustomTitlebar titlebar = (CustomTitlebar) findViewSafely(R.id.tb_wifi_title);
        titlebar.setTitleText(ResourceUtil.getString(R.string.lock_setwifi_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
                    // The back arrow only finishes; the receiver and location helper are released
                    // in onDestroy.
                    finish();
                }
            }
        });

        // 初始化wifi的UI显示
        wifiView = (SetWifiView) findViewById(R.id.view_set_wifi);
        wifiView.setOnSetWifiClickListener(new SetWifiView.SetWifiListener() {
            @Override
            public void onSsidIconClick(View v) {
                // 打开系统的Wifi设置界面
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onPasswordChanged(View v, Editable s) {

            }
        });

        Button nextButton = (Button) findViewSafely(R.id.btn_next_step);
        nextButton.setOnClickListener(this);

        TextView hint1 = (TextView) findViewSafely(R.id.tv_wifi_hint1);
        TextView hint2 = findViewSafely(R.id.tv_wifi_hint2);
        // The second hint is shown only in the add flow.
        hint2.setVisibility(fromType ? View.VISIBLE : View.GONE);

        TipsIndexView tipsView = (TipsIndexView) findViewById(R.id.tiv_wifi_tips);
        if (!isDoorbell()) {
            hint1.setText(ResourceUtil.formatString(R.string.mdb_add_setting_wifi_hint1, ResourceUtil.getString(R.string.mdb_add_setting_type_mdb)));
            hint2.setText(ResourceUtil.getString(R.string.mdb_add_setting_wifi_hint2));
            tipsView.setUpTips(ResourceUtil.getStringArray(R.array.device_mdb_add_wifi_tips));
        } else {
            hint1.setText(ResourceUtil.formatString(R.string.mdb_add_setting_wifi_hint1, ResourceUtil.getString(R.string.mdb_add_setting_type_doorbell)));
            hint2.setText(ResourceUtil.getString(R.string.mdb_add_setting_wifi_hint2));
            tipsView.setUpTips(ResourceUtil.getStringArray(R.array.device_doorbell_add_wifi_tips));
        }

        // This must run after wifiView is assigned above, since fillWifiSsid writes the current SSID
        // into it.
        fillWifiSsid();
        // 注册wifi广播
        registerWifiReceiver();

        // Looks up the device only when a deviceId extra was given; ipcDevice stays null when the
        // id isn't found or the device is not an MdbDevice2.
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
            if (device instanceof MdbDevice2) {
                ipcDevice = (MdbDevice2) device;
            }
        }

    }

    private void readIntentExtras() {
        // When the intent is null the fields keep their Java defaults (false, null, 0) instead of
        // the extra defaults of true and the MDB id.
        if (getIntent() != null) {
            fromType = getIntent().getBooleanExtra("from_type", true);
            deviceId = getIntent().getStringExtra("deviceId");
            categoryId = getIntent().getIntExtra("category_id", CategoryType.MDB.id);
        }
    }

    // 初始化位置辅助工具类，仅在Build.VERSION.SDK_INT >= 26时初始化
    private void initLocationHelper() {
        if (Build.VERSION.SDK_INT >= 26) {
            locationHelper = new LocationHelper(activity);
            locationHelper.setListener(this);
        }
    }

    // 自动填充wifi信息
    private void fillWifiSsid() {
        // Also called from onLocationPermissionChanged when the helper reports true.
        wifiView.setSSID(NetworkUtil.getWifiSsid(this));
    }

    // 注册广播接收器
    private void registerWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Only NETWORK_STATE_CHANGED_ACTION is listened for; the receiver stays registered from
        // initData until onDestroy.
        registerReceiver(wifiReceiver, intentFilter);
    }

    // 反注册广播接收器
    private void unregisterWifiReceiver() {
        // Nulling the field after unregistering stops a second call from unregistering again,
        // which Android rejects with IllegalArgumentException.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    private void saveWifiConfig(String ssid, String password) {
        // A null or empty password is saved as "", which the QR screen then places on its second
        // line.
        password = TextUtils.isEmpty(password) ? "" : password;
        // A new bean with only the SSID and password is saved; the QR screen and its device search
        // both read it back through AppSettings.getSetting.
        SettingBean bean = new SettingBean();
        bean.setSsid(ssid);
        bean.setPassword(password);
        AppSettings.getInstance().saveSetting(bean);
    }

    // 显示wifi设置提醒
    private void showWifiDialog() {
        // The dialog is created once and reused; the isVisible check avoids showing the same
        // fragment twice.
        if (wifiDialog == null) {
            wifiDialog = new WifiSettingsDialog();
        }
        if (!wifiDialog.isVisible()) {
            wifiDialog.show(getSupportFragmentManager(), "showWifiDialog");
        }
        // Cleared after the first display so onResume asks for Wi-Fi at most once; later resumes
        // go on to the location check.
        needWifiDialog = false;
    }

    // 显示GPS提醒
    private void showGpsDialog() {
        if (gpsDialog == null) {
            gpsDialog = DeviceMenuHelper.createMessageDialog(
                    ResourceUtil.getString(R.string.lock_add_wifi_gps_dialog),
                    activity,
                    new CustomDialog.DialogCallback() {
                        @Override
                        public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                            switch (type) {
                                case leftButton: {
                                    dialog.cancel();
                                    break;
                                }
                                // The right button closes the dialog and opens the system location
                                // settings; the left one only closes it.
                                case rightButton: {
                                    dialog.cancel();
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                                break;
                            }
                        }
                    }
            );
            // Not cancelable, so it closes only through one of its two buttons.
            gpsDialog.setCancelable(false);
        }
        if (!gpsDialog.isShowing()) {
            gpsDialog.show();
        }
    }

    // 显示密码为空提醒
    private void showNoPasswordDialog() {
        if (noPasswordDialog == null) {
            noPasswordDialog = DeviceMenuHelper.createWifiEmptyDialog(this, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog mboxobject) {
                    // The dialog closes for either button; only the right button continues with
                    // the empty password.
                    mboxobject.cancel();
                    switch (buttontype) {
                        case leftButton:
                            break;
                        case rightButton: {
                            saveAndNext();
                            break;
                        }
                    }
                }
            });
        }
        if (!noPasswordDialog.isShowing()) {
            noPasswordDialog.show();
        }
    }

    // 是否门铃
    private boolean isDoorbell() {
        return categoryId == CategoryType.Doorbell.id || categoryId == CategoryType.DoorbellYW.id;
    }

    private void saveAndNext() {
        // When reached from onClick the SSID is non-empty; when reached through the no-password
        // dialog the password is empty.
        saveWifiConfig(wifiView.getSSID(), wifiView.getPwd());

        // 101 is the request code onActivityResult checks; the QR screen returns RESULT_OK after a
        // device binds or a scan succeeds.
        ActivityLauncher.openAddMdbNoTouchQrCode(this, categoryId, fromType, 101);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                // An empty SSID stops here with a toast; an empty password only asks for
                // confirmation, so the user can still go on without one.
                if (TextUtils.isEmpty(wifiView.getSSID())) {
                    showTipToast(R.string.add_dev_toast_ssidorpwd_empty);
                    return;
                }
                if (TextUtils.isEmpty(wifiView.getPwd())) {
                    showNoPasswordDialog();
                } else {
                    saveAndNext();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // 未连接wifi时提醒设置wifi，否则检查定位是否开启
        if (needWifiDialog && !NetworkUtil.isWifiConnected(this)) {
            // Wi-Fi is checked first, and the location dialog appears only when the Wi-Fi prompt
            // isn't shown on this resume and only where locationHelper exists. For example, a
            // first resume without Wi-Fi shows the Wi-Fi prompt, and a later resume with location
            // services off shows the GPS dialog.
            showWifiDialog();
        } else if (locationHelper != null && !locationHelper.isLocationEnabled(this)) {
            showGpsDialog();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 反注册广播
        unregisterWifiReceiver();
        if (locationHelper != null) {
            // Null below API 26, hence the check.
            locationHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 101) {
            // A successful result from the QR screen closes this screen too, so the flow doesn't
            // come back to the Wi-Fi form.
            finish();
        }
    }

    @Override
    public void onLocationPermissionChanged(boolean connected) {
        // Only a true report refills the SSID; false leaves the field as it is.
        if (connected) {
            fillWifiSsid();
        }
    }

    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    // Reacts only to a CONNECTED state on a TYPE_WIFI network; disconnects and
                    // other network types leave the field unchanged.
                    if (isConnected && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // wifi已连接，如果wifi设置提醒弹出，则收起之
                        if (wifiDialog != null && wifiDialog.isVisible()) {
                            // The Wi-Fi prompt is dismissed as soon as a Wi-Fi connection appears.
                            wifiDialog.dismiss();
                        }
                        // wifi连接回调，判断wifi的ssid是否包含unknown，如果不包含，则显示出来
                        String ssid = networkInfo.getExtraInfo();
                        // getExtraInfo is tried first, with NetworkUtil.getConnectedSsid as
                        // fallback when it is null or empty.
                        if (TextUtils.isEmpty(ssid)) {
                            ssid = NetworkUtil.getConnectedSsid(activity);
                        }
                        // Values containing "unknown", such as Android's <unknown ssid>
                        // placeholder, are skipped; double quotes are stripped, so "\"Home\""
                        // becomes Home.
                        if (!TextUtils.isEmpty(ssid) && !ssid.contains("unknown")) {
                            wifiView.setSSID(ssid.replace("\"", ""));
                        }
                    }
                }
            }

        }
    }
}
