/*
 * Shows a QR code that holds the saved Wi-Fi SSID and password, so a device can read its network
 * settings from the phone screen. In the add flow it also searches for the device. initData reads
 * the category and flow extras, draws the code and fills category-specific tips. When the
 * from_type extra is true, it creates the DeviceMatcher and starts a search. The search filter and
 * onDeviceBound share the found flag and categoryId: the filter accepts only this category's
 * devices while found is false, and onDeviceBound sets found, opens the found screen and closes
 * this one with RESULT_OK. Opening the camera scanner pauses the search, and any result other than
 * a successful scan resumes it.
 */
package com.cydalin.ui.device.scan.mdb;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.device.ap.DeviceMatcher;
import com.cydalin.business.device.listener.DeviceBindCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.action.DeviceHelpUrl;
import com.cydalin.ui.device.scan.QrCodeScanActivity;
import com.cydalin.ui.device.scan.mad.MadDeviceFoundActivity;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.support.ScreenUtils;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 添加MDB设备时显示配网二维码的界面
 */
public class AddMdbNoTouchQrCodeActivity extends BaseSpotmauActivity implements View.OnClickListener, DeviceBindCallback {

    /**
     * Category of the device being added, read from the category_id extra with the MDB id as
     * fallback; the filter, the bind check, the doorbell test and the help link all use it.
     */
    private int categoryId;
    /**
     * True (also the default when the extra is absent) selects the add flow with search and scan
     * button; false only shows the code with the Wi-Fi setup tips and never creates finder.
     */
    private boolean fromType;
    private ImageView qrCodeView;
    private Button scanButton;
    /* 查找设备帮助类 */
    private DeviceMatcher finder;
    /* 是否已找到设备 */
    private boolean found;
    /* 二维码是否放大显示 */
    private boolean enlarged;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_add_qrcode;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        categoryId = getIntent().getIntExtra("category_id", CategoryType.MDB.id);
        fromType = getIntent().getBooleanExtra("from_type", true);
        // 初始化标题栏
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_qrcode_title);
        titlebar.setTitleText(ResourceUtil.getString(R.string.mdb_add_qrcode_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        // The search is stopped before finish(), as it also is on the back key and
                        // in onDestroy.
                        stopDeviceSearch();
                        finish();
                        break;
                }
            }
        });
        // 帮助按钮
        Button helpButton = (Button) findViewById(R.id.btn_mdb_qrcode_help);
        // 初始化扫描按钮
        scanButton = (Button) findViewById(R.id.btn_mdb_qrcode_scan);
        // 初始化监听
        helpButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        // 二维码的属性以及显示设置
        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
        qrCodeView.setOnClickListener(this);

        // qrCodeView must be assigned before this call, since refreshQrCode writes the bitmap into
        // it.
        refreshQrCode();

        // mdb添加的说明
        TextView hintView = (TextView) findViewById(R.id.tv_add_qrcode_hint);
        TipsIndexView tipsView = (TipsIndexView) findViewById(R.id.tiv_mdb_qrcode_tips);
        tipsView.setPadding(0, 0, 0, 0);
        String[] tips;
        if (!isDoorbell()) {
            hintView.setText(ResourceUtil.getString(R.string.mdb_add_qrcode_hint));
            if (fromType) {
                tips = ResourceUtil.getStringArray(R.array.device_mdb_add_qr_code_tips);
                // Only the add flow for non-doorbell categories makes the scan button visible
                // here; in the other branches it keeps the visibility the layout gives it.
                scanButton.setVisibility(View.VISIBLE);
            } else {
                tips = ResourceUtil.getStringArray(R.array.device_mdb_setwifi_qr_code_tips);
            }
        } else {
            hintView.setText(ResourceUtil.getString(R.string.mdb_add_qrcode_hint_doorbell));
            tips = ResourceUtil.getStringArray(R.array.device_doorbell_add_qr_code_tips);
            if (fromType) {
                // The doorbell tips array needs at least three entries with a format placeholder
                // in the third, which gets the add or Wi-Fi text depending on fromType; a shorter
                // array throws ArrayIndexOutOfBoundsException.
                tips[2] = String.format(tips[2], ResourceUtil.getString(R.string.mdb_add_qrcode_hint_tips_add_doorbell));
            } else {
                tips[2] = String.format(tips[2], ResourceUtil.getString(R.string.mdb_add_qrcode_hint_tips_wifi_doorbell));
            }
        }
        tipsView.setUpTips(tips);
        if (fromType) {
            // 开启设备查找
            finder = new DeviceMatcher(this);
            startDeviceSearch();
        }
    }


    // 刷新二维码，用以显示
    private void refreshQrCode() {
        // 二维码包含SSID、PWD、后缀
        SettingBean bean = AppSettings.getInstance().getSetting();
        // 生成二维码内容
        String url = bean.getSsid() + "\n" + bean.getPassword() + "\nyw";
        // 显示二维码
        int size = (int) (ScreenUtils.getScreenWidth() * (enlarged ? 0.9 : 0.64));
        // The content is three lines: the SSID, the password and a fixed last line, e.g. SSID Home
        // and password abc123 give "Home\nabc123\nyw". Size is screen width times a fraction,
        // truncated to int: on a 1080 px wide screen 1080 × 0.64 = 691.2 gives 691 px, and 1080 ×
        // 0.9 gives 972 px when enlarged.
        Bitmap bitmap = com.cydalin.google.zxing.qrcode.util.QrCodeBitmapUtil.createQrCode(url, size, size);
        // If the bitmap can't be built, the view keeps its previous image and background.
        if (bitmap != null) {
            qrCodeView.setBackgroundResource(R.drawable.transparent);
            qrCodeView.setImageBitmap(bitmap);
        }
    }

    // 启动设备搜索
    private void startDeviceSearch() {
        // Returns early when no matcher exists (fromType false) or a device was already found, so
        // onActivityResult can call this unconditionally.
        if (finder == null || found) {
            return;
        }
        // The filter is replaced on every start; it reads categoryId and found at call time, so
        // once found is set every later match is rejected.
        finder.setFilter(new DeviceMatcher.DeviceFilter() {
            @Override
            public boolean accept(DeviceBase device) {
                return device != null && device.category.id == categoryId && !found;
            }
        });
        SettingBean bean = AppSettings.getInstance().getSetting();
        // 设置wifi信息
        finder.setWifiConfig(bean);
        // 60 × 60 × 1000 = 3,600,000 ms, one hour, passed together with the V4 find type.
        finder.startFind(60 * 60 * 1000, IDeviceFind.FindType.V4);
    }

    // 停止设备搜索
    private void stopDeviceSearch() {
        if (finder == null) {
            return;
        }
        finder.stop();
    }

    // 跳转到帮助页面
    private void showHelp() {
        // The help page is chosen by the CategoryType looked up from categoryId.
        ActivityLauncher.openHelpPage(this, DeviceHelpUrl.helpCenter(CategoryType.valueOf(categoryId)));
    }

    // 进入二维码识别页面
    private void startQrScan() {
        // The search is stopped while the camera scanner is open; onActivityResult restarts it
        // unless the scan succeeded.
        stopDeviceSearch();
        Intent intent = new Intent(this, QrCodeScanActivity.class);
        // The scanner always gets the MDB category, even when categoryId is a doorbell.
        intent.putExtra("category", CategoryType.MDB);
        // 设置为mdb二维码扫描模式
        intent.putExtra("mark", true);
        // 101 is the request code onActivityResult checks for a successful scan.
        startActivityForResult(intent, 101);
    }

    // 是否门铃
    private boolean isDoorbell() {
        return categoryId == CategoryType.Doorbell.id || categoryId == CategoryType.DoorbellYW.id;
    }

    /**
     * 设备绑定结果回调
     */
    @Override
    public void onDeviceBound(DeviceBase device, boolean manual, ApiResponse<ResultInfo> response) {
        // Only an automatic (non-manual) binding of a device of this screen's category ends this
        // screen. It sets found first so the filter rejects later matches.
        if (device != null && device.category.id == categoryId && !manual) {
            stopDeviceSearch();
            found = true;
            startActivity(MadDeviceFoundActivity.createIntent(this, device.id));
            // RESULT_OK tells the screen that opened this one for a result that the add finished;
            // the Wi-Fi setting screen finishes on it.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onElapsed(long elapsedMs) {
    }

    @Override
    public void onResponse(ApiResponse<ResultInfo> response) {
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onBackPressed() {
        stopDeviceSearch();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        stopDeviceSearch();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mdb_qrcode_help:
                showHelp();
                break;
            case R.id.iv_qrcode:
                // 放大或缩小二维码
                enlarged = !enlarged;
                // Each tap flips between the 0.64 and 0.9 width fractions and redraws the bitmap
                // at the new size.
                refreshQrCode();
                break;
            case R.id.btn_mdb_qrcode_scan:
                // 扫描按钮：申请相机权限后进入扫描
                requestPermission(1000, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        startQrScan();
                    }

                    @Override
                    public void onPermissionDenied(int requestCode) {
                        showTipToast(R.string.permission_req_deny_camera_hint);
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan closes this screen and passes RESULT_OK on; a cancelled scan or
        // any other result restarts the search.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // 扫描添加成功
            setResult(RESULT_OK);
            finish();
        } else {
            startDeviceSearch();
        }
    }
}
