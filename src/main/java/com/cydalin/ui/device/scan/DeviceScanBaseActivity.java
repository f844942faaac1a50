/*
 * Gates device scanning behind three checks in order: coarse location permission, then a Wi-Fi
 * connection, then a saved SSID that matches the current network; subclasses get onScanReady once
 * the chain finishes. startWifiCheck starts the chain. The permission step asks through an
 * explanation dialog and then the runtime request. The Wi-Fi step shows the guide dialog and sets
 * scanPending while offline. The SSID step either calls onScanReady or opens the SSID dialog,
 * which on Android 8.0 and later is preceded by a location-services prompt when location is off. A
 * network-state receiver registered in onResume and removed in onPause, together with onResume
 * itself, hides the guide and resumes a pending scan once Wi-Fi connects. Bind responses with
 * status 514 show a warning dialog.
 */
package com.cydalin.ui.device.scan;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydalin.business.device.listener.DeviceBindCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomDialogSetSsid;

/**
 * 引入概念：一级引导（输入SSID）/二级引导（切换WIFI）
 * <ol>一级引导：如果没有配置过SSID或者配置的SSID跟当前连接的SSID不同，则显示一级引导
 * <li>Android 8.0以上如果定位未打开，先提示打开定位，提示关闭后再显示一级引导</li>
 * <li>由用户确认或手动输入SSID，并保存该SSID和密码</li>
 * <li>可以点击一级引导中的选择网络按钮去切换wifi，返回后会更新显示的SSID</li>
 * </ol>
 * <ol>二级引导: 如果当前wifi未连接，显示二级引导；wifi连接后隐藏
 * </ol>
 * 获取SSID前检查定位权限（ACCESS_COARSE_LOCATION），Android 8.0以上还检查定位是否打开
 */
public abstract class DeviceScanBaseActivity extends BaseSpotmauActivity
        implements DeviceBindCallback, LocationHelper.Listener {

    public static final String TAG = "b";
    /**
     * 弹出二级引导的广播
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        /**
         * Does nothing without location permission. The first network-state broadcast after
         * registration is skipped, and later ones only pass on real changes compared with
         * wifiConnected.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!hasLocationPermission()){
                return;
            }
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // NETWORK_STATE_CHANGED_ACTION is sticky, so registering delivers the current
                // state at once; onResume already checks that state itself.
                if (ignoreNextWifiChange){
                    ignoreNextWifiChange = false;
                    return;
                }
                boolean connected = isWifiConnected();
                // Null means no state has been recorded yet, so the first reading always goes
                // through.
                if (wifiConnected != null && wifiConnected == connected){
                    return;
                }
                wifiConnected = connected;
                Logs.debug(TAG,"on wifi change :" + connected);
                onWifiStateChanged(connected);
            }
        }
    }


    /**
     * wifi是否已连接标志
     */
    private Boolean wifiConnected;

    /**
     * Set again on every registration so that each sticky delivery is skipped.
     */
    private boolean ignoreNextWifiChange=true;

    private WifiStateReceiver wifiReceiver;

    public boolean isWifiConnected() {
        return NetworkUtil.isWifiConnected(this);
    }

    /**
     * 二级引导
     */
    private WifiSettingsDialog wifiDialog;

    /**
     * 显示二级引导，已显示时不重复显示
     */
    public void showWifiDialog() {
        // A single WifiSettingsDialog is reused, and it is shown only if it is not already
        // visible.
        if (wifiDialog == null) {
            wifiDialog = new WifiSettingsDialog();
        }
        if (!wifiDialog.isVisible()) {
            wifiDialog.show(getSupportFragmentManager(), "showWifiDialog");
        }
    }



    /**
     * Created only on Android 8.0 and later, so it stays null below that and the location-services
     * prompt is skipped.
     */
    private LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLocationHelper();
    }

    /**
     * 初始化定位工具
     */
    public void initLocationHelper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && locationHelper == null) {
            locationHelper = new LocationHelper(activity);
            locationHelper.setListener((LocationHelper.Listener) this);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the helper before the activity is torn down.
        if (locationHelper != null) {
            locationHelper.release();
            locationHelper = null;
        }
        super.onDestroy();
    }

    /**
     * 隐藏二级引导覆盖层
     */
    public void hideWifiDialog() {
        if (wifiDialog != null) {
            wifiDialog.dismiss();
        }
    }

    /**
     * Called when the checks end, including after the user cancels the SSID dialog.
     */
    protected abstract void onScanReady();

    /**
     * dialog回调借口
     */
    public interface WifiConfigCallback {
        void onConfirm(String ssid, String pwd);

        void onCancel(); //未指定也要执行后续流程
    }

    private CustomDialog locationDialog;

    /**
     * 显示一级引导，如果定位未打开，先提示打开定位
     */
    public void onResponse(final WifiConfigCallback callback) {
        // Creates the helper if needed. Below Android 8.0 the helper is null, so the SSID dialog
        // opens directly.
        initLocationHelper();
        if(locationHelper != null && !locationHelper.isLocationEnabled(DeviceScanBaseActivity.this)) {
            showLocationDialog(callback);
        }
        else{
            showSsidDialog(callback);
        }
    }

    private CustomDialogSetSsid ssidDialog;

    private void showSsidDialog(final WifiConfigCallback callback) {
        // The dialog is reused, but its listener is replaced on each call so that it uses the
        // latest callback.
        if (ssidDialog == null) {
            ssidDialog = new CustomDialogSetSsid(DeviceScanBaseActivity.this);
        }
        ssidDialog.setButtonListener(new CustomDialogSetSsid.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomDialogSetSsid.ButtonType buttonType, CustomDialogSetSsid dialog) {
                switch (buttonType) {
                    // Cancel still reports onCancel, and checkSsidThenScan treats that as ready to
                    // scan.
                    case leftButton: {//取消
                        ssidDialog.dismiss();
                        if (callback != null){
                            callback.onCancel();
                        }
                        break;
                    }
                    case ssidButton: {//设置wifi
                        // Opens the system Wi-Fi settings with request 2001 while the dialog stays
                        // open; onActivityResult then refreshes the SSID it shows.
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 2001);
                        break;
                    }
                    case rightButton: { //保存wifi配置
                        String ssid = ssidDialog.getSsidText();
                        String pwd = ssidDialog.getPasswordText();
                        // An empty SSID shows a toast and keeps the dialog open with nothing
                        // saved; an empty password is allowed.
                        if (TextUtils.isEmpty(ssid)){
                            ToastUtils.showShort(DeviceScanBaseActivity.this, R.string.add_dev_toast_ssidorpwd_empty);
                            return;
                        }
                        // The config is saved before the callback runs, so isSsidConfigured
                        // already sees it.
                        saveWifiConfig(ssid, pwd);
                        if (callback != null){
                            callback.onConfirm(ssid, pwd);
                        }
                        ssidDialog.dismiss();
                        break;
                    }
                }
            }
        });
        // Not cancelable, so only its buttons close it.
        ssidDialog.setCancelable(false);
        String name = NetworkUtil.getWifiSsid(DeviceScanBaseActivity.this);
        ssidDialog.setSsidText(name);
        ssidDialog.show();
    }

    /**
     * 判断设置的ssid是否跟当前连接网络相同
     */
    public boolean isSsidConfigured(){
        // True only when a saved SSID exists and exactly equals the current one; for example, a
        // saved "Home" against a current "Home5G" gives false.
        SettingBean b = AppSettings.getInstance().getSetting();
        return b != null && ! TextUtils.isEmpty(b.getSsid()) && b.getSsid().equals(NetworkUtil.getWifiSsid(DeviceScanBaseActivity.this));
    }

    /**
     * 保存wifi配置
     */
    private void saveWifiConfig(final String ssid,final String pwd){
        // A null password is stored as an empty string.
        String pwd2 = TextUtils.isEmpty(pwd) ? "" : pwd;
        SettingBean setting = new SettingBean();
        setting.setSsid(ssid);
        setting.setPassword(pwd2);
        AppSettings.getInstance().saveSetting(setting);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ssidDialog is set here, because only its Wi-Fi button launches request 2001.
        if (requestCode == 2001){
            String ssid = NetworkUtil.getWifiSsid(DeviceScanBaseActivity.this);
            ssidDialog.setSsidText(ssid);
        }
    }

    /**
     * Subclasses that return false skip the SSID step and go straight to onScanReady.
     */
    protected boolean needsLocationCheck() {
        return true;
    }

    /**
     * 判断用户是否通过定位权限
     */
    public boolean hasLocationPermission() {
        // Below Android 6.0 permissions are granted at install, so this is always true there.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 回调接口
     */
    public interface PermissionCallback {

        void onGranted();

    }

    /**
     * Holds only the latest callback; each request overwrites it.
     */
    private PermissionCallback permissionCallback;

    private CustomDialog permissionDialog;

    /**
     * The explanation dialog is built once. Refusing finishes the activity, and approving starts
     * the system request with code 1, which onRequestPermissionsResult handles.
     */
    public void requestLocationPermission(PermissionCallback callback) {
        this.permissionCallback = callback;
        if (permissionDialog == null) {
            permissionDialog = new CustomDialog(this);
            permissionDialog.setTitle(R.string.global_title_important_warning);
            permissionDialog.setMessage(R.string.adddevice_ipc_permission);
            permissionDialog.setButtonTexts(R.string.global_permission_refuse, R.string.global_permission_approval);
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setTitleColor(R.color.public_color_main);
        }
        permissionDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton: { //拒绝
                        dialog.cancel();
                        finishWithPermissionDenied();
                        break;
                    }
                    case rightButton: { //批准

                        dialog.cancel();
                        ActivityCompat.requestPermissions(DeviceScanBaseActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        break;
                    }
                }
            }
        });
        permissionDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, for example from an interrupted request, counts as denied and
        // also finishes the activity.
        if (requestCode == 1) {
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                permissionCallback.onGranted();
            } else {
                finishWithPermissionDenied();
            }
        }
    }

    public void finishWithPermissionDenied() {
        Toast.makeText(this, R.string.adddevice_ipc_permission_refuse, Toast.LENGTH_SHORT).show();
        this.finish();
    }

    /**
     * Connecting hides the guide and resumes a waiting scan; disconnecting shows the guide again.
     */
    public void onWifiStateChanged(boolean connected) {
        if (connected) {
            hideWifiDialog();//隐藏二级引导
            continuePendingScan();
        } else {
            showWifiDialog();//显示二级引导
        }
    }

    /**
     * 注册wifi变化广播
     */
    public void registerWifiReceiver() {
        // A new receiver is created on each registration; this is paired with
        // unregisterWifiReceiver in onPause.
        wifiReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
        ignoreNextWifiChange = true;//忽略注册后收到的第一个广播
    }

    public void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }

    public void startWifiCheck(){
        // Entry point of the check chain; the caller does not need to know about permission or
        // Wi-Fi state.
        checkPermissionThenWifi();
    }

    private void checkPermissionThenWifi(){
        if (hasLocationPermission()){
            checkWifiThenScan();
        }else{
            requestLocationPermission(new PermissionCallback() {
                @Override
                public void onGranted() {
                    checkWifiThenScan();
                }
            });
        }
    }

    /**
     * Set when the Wi-Fi step is waiting for a connection before the SSID check.
     */
    private boolean scanPending;

    /**
     * 检测wifi状态后搜索
     */
    private void checkWifiThenScan(){
        // When Wi-Fi is not connected, this path waits after showing the guide. A later connection,
        // seen by the broadcast or in onResume, hides the guide and continues with the SSID check.
        if (isWifiConnected()){
            // Already connected, so the SSID check runs now.
            checkSsidThenScan();
        }else{
            // The flag is cleared by continuePendingScan, so the SSID check runs at most once per
            // wait, even if both onResume and the broadcast see the connection.
            scanPending = true;
            showWifiDialog();
        }
    }

    /**
     * Runs the SSID check only when the Wi-Fi step left one waiting, so a connection change with
     * no scan in progress starts nothing.
     */
    private void continuePendingScan(){
        if (scanPending){
            scanPending = false;
            checkSsidThenScan();
        }
    }

    /**
     * 检测wifi SSID后搜索
     */
    private void checkSsidThenScan(){
        // Both confirming and cancelling the SSID dialog lead to onScanReady, so the dialog only
        // prompts and never blocks the scan.
        if ( (isSsidConfigured() || ! needsLocationCheck())){
            onScanReady();
        }else{
            onResponse(new WifiConfigCallback() {
                @Override
                public void onConfirm(String ssid, String pwd) {
                    onScanReady();
                }
                @Override
                public void onCancel() {
                    onScanReady();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts are missed while paused, and the first one after registering is skipped, so
        // the current state is checked directly here.
        registerWifiReceiver();
        if (isWifiConnected()){
            hideWifiDialog();
            continuePendingScan();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters before pausing, matching the registration in onResume.
        unregisterWifiReceiver();
        super.onPause();
    }

    @Override
    public void onResponse(ApiResponse<ResultInfo> response) {
        // Only status 514 is handled here; other responses and null are ignored.
        if (response != null && (514 == response.status)){
            showBindWarning();
        }
    }

    private CustomDialog bindWarnDialog;

    /**
     * 如果设备已经被绑定（status 514），提示该设备已经被绑定
     */
    private void showBindWarning() {
        // Built once and reused; both buttons only close it.
        if (bindWarnDialog == null) {
            bindWarnDialog = new CustomDialog(this);
            bindWarnDialog.setMessage(R.string.add_dev_bind_before_warn);
            bindWarnDialog.setButtonTexts(getString(R.string.btn_cancle), getString(R.string.btn_ok));
            bindWarnDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    dialog.cancel();
                }
            });
        }
        bindWarnDialog.show();
    }

    @Override
    public void onLocationPermissionChanged(boolean connected) {
        // When the helper reports true and the SSID dialog is open, the SSID it shows is read
        // again.
        if (connected && ssidDialog != null && ssidDialog.isShowing()){
            String name = NetworkUtil.getWifiSsid(DeviceScanBaseActivity.this);
            ssidDialog.setSsidText(name);
        }
    }

    private void showLocationDialog(final WifiConfigCallback callback){
        // Built once. The left button only closes it, and the right button also opens the system
        // location settings.
        if (locationDialog==null) {
            String message = ResourceUtil.getString(R.string.lock_add_wifi_gps_dialog);
            locationDialog=DeviceMenuHelper.createMessageDialog(message, activity, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        case leftButton: {
                            dialog.cancel();
                            break;
                        }
                        case rightButton: {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });
            locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Closing the prompt in any way, including with Back since it is cancelable,
                    // opens the SSID dialog next.
                    if(callback != null) {
                        //定位提示关闭后，弹出一级引导
                        showSsidDialog(callback);
                    }
                }
            });
            locationDialog.setCancelable(true);
        }
        // Not shown a second time while it is already on screen.
        if (!locationDialog.isShowing()){
            locationDialog.show();
        }
    }
}
