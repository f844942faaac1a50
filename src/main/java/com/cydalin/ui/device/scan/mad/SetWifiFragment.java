/*
 * Collects the Wi-Fi SSID and password for the setup flow, saves them to AppSettings and advances
 * the host ManuallyQrCodeAddActivity. While resumed it listens for network state broadcasts to
 * keep the shown SSID current, and when Wi-Fi is not connected it shows a dialog asking to
 * connect. The SSID comes from the current connection and is refreshed on view creation, on each
 * broadcast and on return from the system Wi-Fi settings. Pressing next requires an SSID, asks for
 * confirmation when the password is empty, and then saves and moves on.
 */
package com.cydalin.ui.device.scan.mad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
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
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.scan.WifiSettingsDialog;
import com.cydalin.ui.device.view.SetWifiView;
import com.cydalin.ui.view.CustomDialog;

public class SetWifiFragment extends BaseFragment {

    private SetWifiView wifiView;
    private Button nextButton;
    /**
     * Created lazily and then reused, so a single connect-Wi-Fi dialog instance serves every
     * resume.
     */
    private WifiSettingsDialog scanDialog;
    /**
     * The empty-password confirmation dialog, also created on first need and reused.
     */
    private CustomDialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_set_wifi_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvHint1 = (TextView) view.findViewById(R.id.tv_wifi_hint1);
        tvHint1.setText(R.string.add_dev_input_net_info);
        TextView tvHint2 = (TextView) view.findViewById(R.id.tv_wifi_hint2);
        tvHint2.setText(R.string.add_dev_input_net_info_tips);
        nextButton = (Button) view.findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.add_dev_next_step);
        // The listener reads wifiView, which is assigned a few lines below; this works because
        // clicks cannot arrive before onViewCreated returns.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(wifiView.getSSID())) {
                    ToastUtils.showShort(getActivity(), R.string.add_dev_toast_ssidorpwd_empty);
                    return;
                }
                if (TextUtils.isEmpty(wifiView.getPwd())) {  //弹出输入密码为空框
                    showPasswordDialog();
                } else {
                    connectWifi();
                }
            }
        });
        wifiView = (SetWifiView)view.findViewById(R.id.view_set_wifi);
        wifiView.setOnSetWifiClickListener(new SetWifiView.SetWifiListener() {
            @Override
            public void onSsidIconClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Request code 2001 must match the check in onActivityResult, which refreshes the
                // SSID after the user comes back from the settings screen.
                startActivityForResult(intent, 2001);
            }

            @Override
            public void onPasswordChanged(View password, Editable sequence) {
            }
        });
        refreshSsid();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored; coming back by any route re-reads the SSID.
        if (requestCode == 2001) {
            refreshSsid();
        }
    }

    private void refreshSsid() {
        String ssid = NetworkUtil.getCurrentSsid(getActivity());
        wifiView.setSSID(ssid);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause pairs with the registration in onResume, so the
        // receiver is active only while the fragment is resumed.
        unregisterWifiReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerWifiReceiver();
        // Checked on every resume, so coming back with Wi-Fi connected closes an open connect
        // dialog, and coming back without it reopens one.
        checkWifiState();
    }

    private void checkWifiState() {
        boolean isConnectedWifi = NetworkUtil.isWifiConnected(getActivity());
        if (isConnectedWifi) {
            if (scanDialog != null)
                scanDialog.dismiss();
        } else {
            showWifiDialog();
        }
    }

    // 弹出连接wifi弹窗
    private void showWifiDialog() {
        if (scanDialog == null) {
            scanDialog = new WifiSettingsDialog();
        }
        // Showing is skipped when the dialog is already visible, so repeated resumes do not stack
        // it.
        if (!scanDialog.isVisible()) {
            scanDialog.show(getFragmentManager(), "showWifiDialog");
        }
    }

    //弹出输入密码为空弹窗
    private void showPasswordDialog() {
        if (dialog == null) {
            dialog = DeviceMenuHelper.createWifiEmptyDialog(getActivity(), new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog mDialog) {
                    // Any button closes the dialog; only the right button goes on to save and
                    // advance, and other buttons leave the user on this screen.
                    mDialog.cancel();
                    switch (buttonType) {
                        case rightButton:
                            connectWifi();
                            break;
                    }
                }
            });
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 保存Wi-Fi配置并进入下一步
     */
    private void connectWifi() {
        saveWifiConfig(wifiView.getSSID(), wifiView.getPwd());
        if (getActivity() instanceof ManuallyQrCodeAddActivity) {
            ((ManuallyQrCodeAddActivity) getActivity()).nextStep();
        }
    }

    /**
     * 注册wifi广播监听
     */
    public void registerWifiReceiver() {
        // A new receiver is made on each registration and replaces the field, which
        // unregisterWifiReceiver then removes.
        wifiReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(wifiReceiver, intentFilter);
    }


    /**
     * 反注册wifi广播
     */
    public void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            getActivity().unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * 保存Wi-Fi配置至本地
     *
     * @param ssid     需要设置的wifi
     * @param password 需要设置的wifi密码
     */
    private void saveWifiConfig(String ssid, String password) {
        // A null or empty password is stored as an empty string, and a new SettingBean carries
        // only the SSID and password into saveSetting.
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        //保存本次输入的密码到本地
        SettingBean settings = new SettingBean();
        settings.setSsid(ssid);
        settings.setPassword(password);
        AppSettings.getInstance().saveSetting(settings);
    }

    private WifiStateReceiver wifiReceiver;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                refreshSsid();
            }
        }
    }
}
