/*
 * Collects the Wi-Fi name and password that a cloud lock will be set up with. The fragment fills
 * the SSID field from the current connection and keeps it up to date from Wi-Fi broadcasts or
 * location-state callbacks. Below Android O the receiver is registered at once. On O and above it
 * is registered only after a granted permission result, and a GPS prompt appears while location is
 * off. Next requires an SSID and confirms an empty password through a dialog. It then saves both
 * values through AppSettings and replaces itself with WifiSelectFragment. onDestroyView undoes the
 * receiver, dialog and helper setup.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.base.BaseFragment;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.view.AddDevSetView;
import com.cydalin.ui.device.view.SetWifiView;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

public class CloudLockSetWifiFragment extends BaseFragment implements View.OnClickListener, LocationHelper.Listener {
    /**
     * Set in onCreateView and used for receiver registration, dialogs, toasts and SSID lookups, so
     * the host must be a BaseSpotmauActivity or the cast throws.
     */
    private BaseSpotmauActivity hostActivity;

    private CustomTitlebar titlebar;
    private SetWifiView setWifiView;
    private Button nextButton;
    /**
     * Created only on Android O and above, so it stays null on older systems; onDestroyView checks
     * for that.
     */
    private LocationHelper wifiPermissionHelper;
    /**
     * Non-null only while registered; unregisterWifiReceiver relies on this to avoid unregistering
     * twice, which would throw.
     */
    private WifiStateReceiver wifiStateReceiver;

    private CustomDialog gpsDialog;//Gps提示
    private CustomDialog passwordEmptyDialog;//密码为空提示

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; the fragment drives its views directly.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = (BaseSpotmauActivity) getActivity();
        return inflater.inflate(R.layout.view_set_wifi_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // initViews runs first so setWifiView exists before any LocationHelper callback reaches
        // onWifiSsidChanged.
        checkWifiPermission();
    }

    /**
     * Andriod O及以上的系统先检查定位，否则直接监听Wifi状态
     */
    private void checkWifiPermission() {
        // On O and above the receiver is not registered here; onRequestPermissionsResult registers
        // it once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wifiPermissionHelper = new LocationHelper(hostActivity);
            wifiPermissionHelper.setListener(this);
            if (!wifiPermissionHelper.isLocationEnabled(hostActivity)) {
                showGpsDialog();
            }
        } else {
            registerWifiReceiver();
        }
    }

    public void initViews(View view) {
        initTitlebar();

        TipsIndexView tipsView = (TipsIndexView) view.findViewById(R.id.tiv_wifi_tips);
        tipsView.setUpTips(ResourceUtil.getStringArray(R.array.device_lock_add_wifi_tips));
        TextView wifiHint1 = (TextView) view.findViewById(R.id.tv_wifi_hint1);
        TextView wifiHint2 = (TextView) view.findViewById(R.id.tv_wifi_hint2);
        wifiHint1.setText(ResourceUtil.getString(R.string.lock_add_wifi_hint1));
        wifiHint2.setText(ResourceUtil.getString(R.string.lock_add_wifi_hint2));

        AddDevSetView setCount = (AddDevSetView) view.findViewById(R.id.asv_wifi_set_count);
        setCount.setVisibility(View.VISIBLE);
        // Tapping the step counter pops back to the previous fragment in the stack.
        setCount.updateSteps(3, 3);
        setCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        setWifiView = (SetWifiView) view.findViewById(R.id.view_set_wifi);
        setWifiView.setOnSetWifiClickListener(new SetWifiView.SetWifiListener() {
            @Override
            public void onSsidIconClick(View setWifiView) {
                //跳转到wifi设置页
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // When the user returns from system settings, the receiver or
                // onLocationPermissionChanged refreshes the SSID field.
                startActivity(intent);
            }

            @Override
            public void onPasswordChanged(View setWifiView, Editable s) {

            }
        });
        nextButton = (Button) view.findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);
        nextButton.setText(ResourceUtil.getString(R.string.add_dev_next_step));

        // Seeds the field with the current SSID; if it comes back empty, Next shows a toast until
        // a connection is picked up.
        onWifiSsidChanged(NetworkUtil.getWifiSsid(hostActivity));
    }

    /**
     * 更新wifi ssid
     *
     * @param ssid wifi ssid
     */
    private void onWifiSsidChanged(String ssid) {
        setWifiView.setSSID(ssid);
    }

    private void registerWifiReceiver() {
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This Wi-Fi broadcast is sticky, so registering delivers the last network state right
        // away and the SSID refreshes without waiting for a change.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on the host activity rather than the fragment, so onDestroyView must
        // unregister it or the activity keeps a receiver tied to a dead view.
        hostActivity.registerReceiver(wifiStateReceiver, intentFilter);
    }

    private void unregisterWifiReceiver() {
        if (wifiStateReceiver != null) {
            hostActivity.unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }

    private void saveWifiConfig(String ssid, String password) {
        // Normalises a null password to an empty string so the saved setting never holds null;
        // empty and null end up the same.
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        // A fresh bean carrying only the SSID and password is handed to the AppSettings singleton.
        SettingBean settingBean = new SettingBean();
        settingBean.setSsid(ssid);
        settingBean.setPassword(password);
        AppSettings.getInstance().saveSetting(settingBean);
    }

    private void initTitlebar() {
        // The title bar lives in the host's layout, not the fragment's, so this cast requires
        // AddWifiCloudLockActivity as host; the view is looked up once and cached.
        AddWifiCloudLockActivity activity = (AddWifiCloudLockActivity) getActivity();
        if (titlebar == null) {
            titlebar = (CustomTitlebar) activity.findViewById(R.id.title_bar);
        }
        titlebar.showTitle(ResourceUtil.getString(R.string.lock_add_wifi_lock_title2));
    }

    /**
     * 显示Gps提示
     */
    private void showGpsDialog() {
        // Built lazily and reused across calls; onDestroyView nulls it, so a recreated view builds
        // a new one.
        if (gpsDialog == null) {
            gpsDialog = DeviceMenuHelper.createMessageDialog(ResourceUtil.getString(R.string.lock_add_wifi_gps_dialog), hostActivity, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog customDialog) {
                    switch (buttontype) {
                        // Left button gives up on this step and returns to the previous fragment.
                        case leftButton: {
                            customDialog.cancel();
                            getFragmentManager().popBackStack();
                            break;
                        }

                        // Right button opens system location settings; once location is on,
                        // LocationHelper reports it through onLocationPermissionChanged.
                        case rightButton: {
                            customDialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });
            // Not cancelable, so the user has to choose one of the two buttons.
            gpsDialog.setCancelable(false);
        }
        if (!gpsDialog.isShowing()) {
            gpsDialog.show();
        }
    }

    /**
     * 当用户手动设置密码为空时提示
     */
    private void showNoPasswordDialog() {
        if (passwordEmptyDialog == null) {
            passwordEmptyDialog = DeviceMenuHelper.createWifiEmptyDialog(hostActivity, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog customDialog) {
                    // Cancelled for every button; only the right button carries on with an empty
                    // password, and any other leaves the user here to type one.
                    customDialog.cancel();
                    switch (buttontype) {
                        case rightButton: {//配网
                            goToNextStep();
                            break;
                        }
                    }
                }
            });
        }

        if (!passwordEmptyDialog.isShowing()) {
            passwordEmptyDialog.show();
        }
    }

    private void goToNextStep() {
        // Values are read at the moment of proceeding, so the password may be empty when this
        // comes from the empty-password dialog.
        saveWifiConfig(setWifiView.getSSID(), setWifiView.getPwd());
        WifiSelectFragment nextFragment = new WifiSelectFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Added to the back stack so Back from WifiSelectFragment returns to this form.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.fragment_container, nextFragment);
        // Allows commit after instance state is saved, for example when a dialog callback fires
        // late; the transaction may then be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next_step: {
                // Checks run in order: an empty SSID shows a toast whatever the password; SSID
                // "Home" with an empty password opens the dialog; both filled proceeds directly.
                if (TextUtils.isEmpty(setWifiView.getSSID())) {
                    hostActivity.showTipToast(R.string.add_dev_toast_ssidorpwd_empty);
                } else if (TextUtils.isEmpty(setWifiView.getPwd())) {
                    showNoPasswordDialog();
                } else {
                    goToNextStep();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Receiver and GPS dialog are released before super so nothing outlives the view;
        // gpsDialog is nulled so showGpsDialog rebuilds it next time.
        unregisterWifiReceiver();
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
        }
        gpsDialog = null;
        if (wifiPermissionHelper != null) {
            wifiPermissionHelper.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1101 is handled. An empty or denied result closes the host activity. A
        // granted result registers the receiver.
        if (requestCode == 1101) {
            if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                hostActivity.showTipToast(R.string.lock_add_wifi_permissions_err);
                hostActivity.finish();
            } else {
                registerWifiReceiver();
            }
        }
    }

    @Override
    public void onLocationPermissionChanged(boolean bEnable) {
        if (bEnable) {
            // With location now on, the SSID is re-read and any open GPS prompt is closed; when
            // location is off, the prompt is shown again.
            onWifiSsidChanged(NetworkUtil.getWifiSsid(hostActivity));
            if (gpsDialog != null && gpsDialog.isShowing()) {
                gpsDialog.cancel();
            }
        } else {
            showGpsDialog();
        }
    }

    /**
     * Inner, non-static class, because it reads hostActivity and updates the outer fragment's SSID
     * field.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelable != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelable;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    // Only a connected Wi-Fi state updates the field; disconnects and other
                    // network types leave the last SSID shown.
                    if (isConnected && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        String ssid = networkInfo.getExtraInfo();
                        // Falls back to NetworkUtil when the broadcast carries no extra info.
                        if (TextUtils.isEmpty(ssid)) {
                            ssid = NetworkUtil.getConnectedSsid(hostActivity);
                        }
                        // Skips placeholder values containing "unknown" and strips quotes, so a
                        // value of "\"Home\"" with quotes becomes Home.
                        if (!TextUtils.isEmpty(ssid) && !ssid.contains("unknown")) {
                            ssid = ssid.replace("\"", "");
                            onWifiSsidChanged(ssid);
                        }
                    }
                }
            }
        }
    }
}
