/*
 * Collects a Wi-Fi network name and password and writes them to the lock through the host's
 * AddBlueLockHelper. The SSID is read from the phone's current connection when the activity is
 * created, after returning from the system Wi-Fi settings, and when location permission is
 * granted. While the fragment is resumed, a broadcast receiver for network state changes shows a
 * Wi-Fi settings dialog when the phone is off Wi-Fi and hides it when it is on. On API 26 and up,
 * a LocationHelper also lets onResume prompt to turn location on when there is no Wi-Fi. Pressing
 * next checks Wi-Fi and a non-empty SSID, saves the pair in AppSettings, shows a loading dialog
 * and sends the data; the host closes that dialog through onSendSuccess or onSendFailure.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.scan.WifiSettingsDialog;
import com.cydalin.ui.device.view.AddDevSetView;
import com.cydalin.ui.device.view.SetWifiView;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomDialog;

public class InputWifiInfoFragment extends BaseFragment implements View.OnClickListener, LocationHelper.Listener {
    private SetWifiView wifiView;
    private Button nextStepButton;
    private WifiSettingsDialog wifiDialog;
    private WifiStateReceiver wifiReceiver;
    private ProgressDialogHelper loadingDialog;
    private LocationHelper locationChecker;
    private CustomDialog gpsDialog;
    /**
     * Set in onAttach. The host must be a BaseSpotmauActivity that also implements
     * AddBlueLockHelper.HelperProvider, or the casts throw ClassCastException.
     */
    private BaseSpotmauActivity activity;
    private AddBlueLockHelper.HelperProvider host;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.host = (AddBlueLockHelper.HelperProvider)context;
        this.activity = (BaseSpotmauActivity)context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.host = (AddBlueLockHelper.HelperProvider)activity;
        this.activity = (BaseSpotmauActivity)activity;
    }

    /**
     * Only created on API 26 (O) and higher. On older versions locationChecker stays null, so
     * onResume skips the GPS prompt and onDestroy skips release.
     */
    private void initLocationCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locationChecker = new LocationHelper(activity);
            locationChecker.setListener(this);
        }
    }

    @Override
    public void onLocationPermissionChanged(boolean on) {
        // Only a grant triggers a re-read; losing permission leaves the shown SSID as it is.
        if (on) {
            refreshSsid();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_set_wifi_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wifiView = (SetWifiView)view.findViewById(R.id.view_set_wifi);
        wifiView.setOnSetWifiClickListener(new SetWifiView.SetWifiListener() {
            @Override
            public void onSsidIconClick(View v) {
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Request code 1 is not checked. onActivityResult re-reads the SSID for any
                // result, so coming back from Wi-Fi settings updates the field.
                startActivityForResult(wifiIntent, 1);
            }

            @Override
            public void onPasswordChanged(View v, Editable pwd) {
            }
        });
        nextStepButton = (Button)view.findViewById(R.id.btn_next_step);
        nextStepButton.setText(R.string.lock_add_wifi_button);
        nextStepButton.setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_wifi_hint1)).setText(ResourceUtil.getString(R.string.lock_add_wifi_hint1));

        AddDevSetView setView = (AddDevSetView)view.findViewById(R.id.asv_wifi_set_count);
        setView.setVisibility(View.VISIBLE);
        setView.updateSteps(2, 2);
        // Tapping the step view goes back through the activity's back handling.
        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        ((TipsIndexView)view.findViewById(R.id.tiv_wifi_tips)).setUpTips(ResourceUtil.getTextArray(R.array.device_blue_lock_add_wifi_tips));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created once the activity is attached; sendWifiConfig relies on it existing before next
        // can be pressed.
        loadingDialog = new ProgressDialogHelper(activity);
        // Order: the SSID is read first, then the location helper is set up, then the Wi-Fi dialog
        // is shown if the phone is not on Wi-Fi.
        refreshSsid();
        initLocationCheck();
        checkWifiOnStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshSsid();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerWifiReceiver();
        // On every resume, a Wi-Fi connection hides the Wi-Fi dialog. Without Wi-Fi, the GPS
        // prompt is shown if a location helper exists and location is off. The Wi-Fi dialog itself
        // is shown by the receiver and by checkWifiOnStart.
        if (isWifiConnected()) {
            dismissWifiDialog();
        } else if (null != locationChecker && !locationChecker.isLocationEnabled(activity)) {
            showGpsDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerWifiReceiver in onResume, so the receiver is registered only while
        // the fragment is resumed.
        unregisterWifiReceiver();
    }

    private void registerWifiReceiver() {
        // A new receiver is made on each resume. NETWORK_STATE_CHANGED_ACTION is a sticky
        // broadcast, so the current state arrives right after registering and the dialog is
        // corrected at once.
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        activity.registerReceiver(wifiReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        if (null != wifiReceiver) {
            activity.unregisterReceiver(wifiReceiver);
        }
    }

    private void onWifiStateChanged(boolean connected) {
        if (connected) {
            dismissWifiDialog();
        } else {
            showWifiDialog();
        }
    }

    /**
     * 嘗試讀取SSID
     */
    private void refreshSsid() {
        // Also called from onActivityResult and after a location permission grant, so the field
        // follows the phone's current network.
        wifiView.setSSID(NetworkUtil.getWifiSsid(activity));
    }

    /**
     * 開啟wifi設置發送成功
     */
    public void onSendSuccess() {
        hideLoading();
    }

    /**
     * 開啟wifi設置發送失敗
     */
    public void onSendFailure() {
        hideLoading();
    }

    /**
     * Guarded, so success or failure reports that come before the dialog exists, or after it has
     * closed, do nothing.
     */
    private void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next_step) {//下一步
            // Sends the SSID and password currently held by the Wi-Fi view.
            sendWifiConfig(wifiView.getSSID(), wifiView.getPwd());
        }
    }

    private void showWifiDialog() {
        if (null == wifiDialog) {
            wifiDialog = new WifiSettingsDialog();
        }

        // Prevents showing the same DialogFragment twice when the receiver reports repeated
        // disconnects.
        if (!wifiDialog.isVisible()) {
            wifiDialog.show(getFragmentManager(), "showWifiDialog");
        }
    }

    private void dismissWifiDialog() {
        if (null != wifiDialog && wifiDialog.isVisible()) {
            wifiDialog.dismiss();
        }
    }

    private void showGpsDialog() {
        if (gpsDialog == null) {
            gpsDialog = DeviceMenuHelper.createMessageDialog(ResourceUtil.getString(R.string.lock_add_wifi_gps_dialog), activity, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {

                    switch (buttonType) {
                        case leftButton:
                            dialog.cancel();
                            break;
                        case rightButton: {
                            dialog.cancel();
                            final Intent intentGpsSetting = new Intent();
                            intentGpsSetting.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intentGpsSetting);
                            break;
                        }
                    }
                }
            });
            // Not cancelable, so the prompt closes only through its two buttons; the right button
            // also opens the system location settings.
            gpsDialog.setCancelable(false);
        }

        if (!gpsDialog.isShowing()) {
            gpsDialog.show();
        }
    }

    private void sendWifiConfig(String ssid, String password) {
        // The checks run in order: no Wi-Fi gives one toast and an empty SSID another, and in both
        // cases nothing is saved or sent. An empty password is allowed.
        if (!isWifiConnected()) {
            ToastUtils.showShort(activity, R.string.start_notice_msg_open_wifi);
            return;
        }

        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.showShort(activity, R.string.add_dev_toast_ssidorpwd_empty);
            return;
        }

        // 賬號和密碼本地緩存
        saveWifiInfo(ssid, password);
        // 發送wifi
        loadingDialog.show(getResources().getString(R.string.data_sending));
        // The loading dialog stays up until the host calls onSendSuccess or onSendFailure.
        host.getHelper().writeWifiInfo(ssid, password);
    }

    /**
     * 在Fragment啟動開始檢查
     */
    private void checkWifiOnStart() {
        if (!isWifiConnected()) {
            showWifiDialog();
        }
    }

    private boolean isWifiConnected() {
        return NetworkUtil.isWifiConnected(activity);
    }

    private void saveWifiInfo(String ssid, String password) {
        // A null password is stored as an empty string, so the saved setting never holds null.
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        SettingBean wifiSettingBean = new SettingBean();
        wifiSettingBean.setSsid(ssid);
        wifiSettingBean.setPassword(password);
        AppSettings.getInstance().saveSetting(wifiSettingBean);
    }

    @Override
    public void onDestroy() {
        // Releases the helper made on API 26 and up; on older versions it was never created.
        if (locationChecker != null) {
            locationChecker.release();
        }
        super.onDestroy();
    }

    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reads the connection state again through NetworkUtil rather than from the intent
            // extras, then shows or hides the Wi-Fi dialog.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                boolean connected = isWifiConnected();
                Logs.debug("InputWifiInfoFragment", "on wifi change :" + connected);
                onWifiStateChanged(connected);
            }
        }
    }
}
