/*
 * Scans a device QR code and adds the device it names to the current family. The code is read as a
 * URI whose dev_id and pdt_id query parameters give the device and product. After a confirmation
 * dialog the device is bound, its remote online state is queried, it is registered locally and the
 * found-device page opens. In mark mode with a category, a DeviceMatcher also searches for devices
 * of that category while the page is visible. Every failure path restarts scanning and, for the
 * MDB category, uploads the time spent on the page.
 */
package com.cydalin.ui.device.scan;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.business.device.ap.DeviceMatcher;
import com.cydalin.business.device.listener.DeviceBindCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.gpb.bean.device.DeviceItem2;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteLink;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.coredev.product.model.ProductInfo;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.scan.mad.MadDeviceFoundActivity;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.usr.activity.BaseQrScanActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.util.DeviceSortHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 二维码扫描页面
 */
public class QrCodeScanActivity extends BaseQrScanActivity implements DeviceBindCallback {
    private long startTime; // 记录打开页面的时间
    private CategoryType category;
    /**
     * Set only by onDeviceBound; once it is true, pending bind callbacks and finder restarts do
     * nothing.
     */
    private boolean finished;

    /**
     * Read from the mark extra; together with a category it enables the device finder and chooses
     * the MDB tip text.
     */
    private boolean markMode;

    /**
     * Null unless mark mode and a category were both given; every finder helper returns early when
     * it is null.
     */
    private DeviceMatcher deviceFinder;

    @Override
    protected void initView() {
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void setTitleBar(CustomTitlebar titleBar) {
        Intent intent = this.getIntent();
        // The category and mode extras are read here, and the finder created at the end of this
        // method depends on both.
        category = (CategoryType) intent.getSerializableExtra("category");
        markMode = getIntent().getBooleanExtra("mark", false);
        String titleStr = null;
        if (markMode) {
            titleStr = getString(R.string.add_dev_qr_scan_title_2);
            titleBar.showBackAndTitle(titleStr);
        } else {
            titleStr = getString(R.string.add_dev_qr_scan_title);
            titleBar.showBackAndTitle(titleStr);
        }
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnID, View button) {
                switch (btnID) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        String url = com.cydalin.ui.device.action.DeviceHelpUrl.helpCenter(CategoryType.MDB);
                        ActivityLauncher.openCustomWeb(QrCodeScanActivity.this, url);
                    default:
                        break;
                }
            }
        });
        titleBar.setBottomLineVisibility(false);
        titleBar.setTitleTxtColors(ResourceUtil.getColor(R.color.public_color_white));
        titleBar.setBackImg(R.drawable.btn_titlebar_back_white);

        if (markMode && null != category) {
            // Created only in mark mode with a known category; otherwise stopDecoding and
            // setupCamera do nothing.
            deviceFinder = new DeviceMatcher(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // stopDecoding starts the finder search, so the search runs while the page is visible;
        // onStop stops it again through setupCamera.
        stopDecoding();
    }

    @Override
    protected void onStop() {
        super.onStop();
        setupCamera();
    }

    @Override
    protected String getScanHint() {
        return getString(R.string.add_dev_qr_scan_hint);
    }

    @Override
    protected void handleResultText(String result) {
        // getQueryParameter throws for URIs that are not hierarchical, such as plain text; the
        // catch leaves both ids null, so the empty check below rejects the code.
        Uri devQRCodeUri = Uri.parse(result);
        String mDevId = null;
        String productId = null;
        try {
            mDevId = devQRCodeUri.getQueryParameter("dev_id");
            productId = devQRCodeUri.getQueryParameter("pdt_id");
        } catch (Exception e) {
            Logs.error("Scan$Qr", e.toString());
        }
        Logs.debug("Scan$Qr", "mDevId = " + mDevId);
        Logs.debug("Scan$Qr", "productId = " + productId);
        if (TextUtils.isEmpty(mDevId) || TextUtils.isEmpty(productId)) {
            ToastUtils.showShort(this, R.string.add_dev_cannot_find_device_info);
            scheduleRestart();
            startDecoding();
            return;
        }
        // A device id containing a run of fifteen zeros is rejected with an error that names the
        // MDB category.
        if (mDevId.contains("000000000000000")) {
            showError(String.format(getString(R.string.add_dev_bind_fail_err_dev_id), CategoryType.MDB.getCategoryName()));
            scheduleRestart();
            startDecoding();
            return;
        }
        // A device that is already known locally is not bound again; only unknown ids reach the
        // confirmation dialog.
        final DeviceBase device = DeviceCenter.getInstance().getDevice(mDevId);
        if (device == null) {
            try {
                // Integer.valueOf throws for a non-numeric pdt_id, which lands in the catch and
                // restarts scanning.
                showBindConfirmDialog(mDevId, Integer.valueOf(productId));
            } catch (Exception ex) {
                Logs.error("Scan$Qr", "handle result:" + ex.toString());
                ToastUtils.showShort(this, "error!!!");
                scheduleRestart();
            }
        } else {
            ToastUtils.showShort(this, R.string.add_dev_is_in_family);
            scheduleRestart();
            startDecoding();
        }
    }

    /**
     * 显示绑定确认对话框
     *
     * @param deviceId  设备id
     * @param productId 产品id
     */
    private void showBindConfirmDialog(final String deviceId, final int productId) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setMessage(String.format(Locale.getDefault(), getString(R.string.add_dev_qr_scan_bind_message), ProductManager.DeviceFactory.getInstance().getProductName(productId)));
        dialog.setButtonTexts(R.string.btn_cancle, R.string.btn_ok);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType btnID, CustomDialog dialog) {
                switch (btnID) {
                    case leftButton:
                        // Cancel resumes scanning and OK starts the bind; the dialog is dismissed
                        // in both cases.
                        scheduleRestart();
                        break;
                    case rightButton:
                        bindDevice(deviceId, productId);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 绑定设备
     *
     * @param deviceId  设备id
     * @param productId 产品id
     */
    private void bindDevice(String deviceId, final int productId) {
        // Once the page has finished through onDeviceBound, no new bind is started.
        if (finished) {
            return;
        }
        showMessage(ResourceUtil.getString(R.string.add_dev_binding));
        // setupCamera stops the finder search while the bind request is pending.
        setupCamera();
        // The family id is captured once here and reused to tag the device when the bind succeeds.
        final int familyId = FamilyManager.getId();
        ComponentLocator.getCoreDevService().bindDevice(deviceId, familyId, new ResultCallback() {
            @Override
            public void onResultCallback(int aStatusCode, Object aResult) {
                handleBindResponse(aStatusCode, (ApiResponse<ResultInfo>) aResult);
            }

            public void handleBindResponse(int statusCode, ApiResponse<ResultInfo> response) {
                if (finished) {
                    return;
                }
                ProductInfo info = ProductManager.DeviceFactory.getInstance().getProductInfo(productId);
                // With no response or no product info, the bind is treated as failed whatever the
                // status code.
                if (response == null || info == null) {
                    // 显示绑定失败提示
                    showScanHint();
                    showLoading();
                    return;
                }
                // The device object is built and configured before the status is checked, though
                // only the 200 branch passes it on.
                final DeviceBase device = ProductManager.DeviceFactory.getInstance().createDevice(deviceId, productId, info.getCategory_id());
                device.name = info.getName();
                device.config();

                switch (statusCode) {
                    // 处理绑定响应
                    case 200:// 绑定成功
                        // The tag is the family id as text; for example, family 42 gives the tag
                        // "42".
                        device.addTag("" + familyId);
                        addDeviceToFamily(device, response);
                        break;
                    case 406:
                        // 已经绑定
                        clearDecodeFormats();
                        showLoading();
                        break;
                    default:
                        showScanHint();
                        showLoading();
                        break;
                }
            }
        });

    }

    private void addDeviceToFamily(final DeviceBase device, final ApiResponse<ResultInfo> response) {
        List<String> ids = new ArrayList<>();
        ids.add(device.id);
        // Asks the server about just this one device id to learn its online state.
        ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi().queryList(ids, new GpbApi.ResultCallback<List<DeviceItem2>>() {
            @Override
            public void onResult(List<DeviceItem2> result, int status, String message) {
                if (finished) {
                    return;
                }

                // A remote channel is added in every case, and its state is set to disconnected
                // when the query fails or returns no items.
                RemoteLink remote = new RemoteLink(device);
                device.addChannel(remote);
                if (status == 200 && result != null && result.size() > 0) {
                    DeviceItem2 item = result.get(0);
                    device.setDeviceConnectState(AdapterType.Remote, item.isConnected() ? DeviceConnectState.Connected : DeviceConnectState.Disconnected);
                } else {
                    device.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Disconnected);
                }

                // The device is added to the local list and the sort order, and its state change
                // is announced, before the page hands off.
                DeviceCenter.getInstance().refreshDevice(device);
                DeviceSortHelper.getInstance().addOrderItem(device.id);
                CoapProxy.getInstance().onDeviceStateChanged(device);

                // Stops the finder before leaving, opens the found-device page, reports RESULT_OK
                // to the caller and finishes.
                setupCamera();
                startActivity(MadDeviceFoundActivity.createIntent(QrCodeScanActivity.this, device.id));
                showLoading();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 显示绑定失败提示
     */
    private void showScanHint() {
        ToastUtils.showShort(this, R.string.add_dev_bind_fail);
        // After the failure toast, scanning restarts, the failure time is uploaded and the finder
        // search is restarted.
        scheduleRestart();
        startDecoding();
        stopDecoding();
    }

    /**
     * 显示设备已被绑定提示
     */
    private void clearDecodeFormats() {
        ToastUtils.showShort(this, R.string.add_dev_been_bind);
        scheduleRestart();
        startDecoding();
        stopDecoding();
    }

    private void startDecoding() {
        String type = "";
        // Only the MDB category is reported; for any other category type stays empty and nothing
        // is uploaded.
        if (CategoryType.MDB.equals(category)) {
            type = "maoyan";
        }
        if (!TextUtils.isEmpty(type)) {
            // Elapsed time is in milliseconds since initView and is narrowed to int; a page opened
            // 12,500 ms ago reports 12500.
            long timeInterval = System.currentTimeMillis() - startTime;
            // 统计添加设备页面停留时间 id(add-device)/behavior(add-device-fail)
            UsageLogger.uploadBehaviorEvent("add-device", "add-device-fail", type, (int) timeInterval, null);
            Logs.error("Scan$Qr", type + "  : " + timeInterval);
        }
    }

    @Override
    protected void hideHints(TipsIndexView tipsIndexView, ImageView downTips) {
        // Unlike the serial-number scan page, both hint views are hidden here, though their text
        // is still filled in.
        downTips.setVisibility(View.GONE);
        tipsIndexView.setVisibility(View.GONE);
        tipsIndexView.setUpTips(new String[]{
                ResourceUtil.formatString(R.string.dev_sn_scan_tips_01, new Object[]{ResourceUtil.getString(R.string.user_qrcode_title)}),
                ResourceUtil.formatString(R.string.dev_sn_scan_tips_02, new Object[]{ResourceUtil.getString(R.string.user_qrcode_title)})
        });
    }

    @Override
    protected void onViewsReady() {
        // Without a category the top tip is left unchanged.
        if (null == category) {
            return;
        }

        if (category.equals(CategoryType.MDB)) {
            if (markMode) {
                topTipsView.setText(R.string.dev_qr_scan_top_tips_mdb_no_touch);
            } else {
                topTipsView.setVisibility(View.GONE);
            }
        } else {
            int nameLen = category.getCategoryName().length();
            String content = String.format(getString(R.string.dev_qr_scan_top_tips_s), category.getCategoryName());
            // Quotes are removed before the name is located, so indexOf finds the bare category
            // name; a name of length 6 found at index 5 is highlighted from 5 to 11.
            content = content.replace("\"", "");
            int startIndex = content.indexOf(category.getCategoryName());
            CharSequence charSequence = highlightText(content, startIndex, startIndex + nameLen);
            topTipsView.setText(charSequence);
        }
    }


    private void stopDecoding() {
        if (null != deviceFinder && !finished) {
            // The filter accepts only devices whose category id matches this page's category, and
            // stops accepting once the page has finished.
            deviceFinder.setFilter(new DeviceMatcher.DeviceFilter() {
                @Override
                public boolean accept(DeviceBase device) {
                    return null != device && category != null && device.category.id == category.id && !finished;
                }
            });
            SettingBean settingBean = AppSettings.getInstance().getSetting();
            deviceFinder.setWifiConfig(settingBean);
            // 60 * 60 * 1000 ms gives a one-hour search window, using find type V4 and the current
            // Wi-Fi settings.
            deviceFinder.startFind(60 * 60 * 1000, IDeviceFind.FindType.V4);
        }
    }

    private void setupCamera() {
        if (null == deviceFinder) {
            return;
        }

        deviceFinder.stop();
    }

    @Override
    public void onDeviceBound(DeviceBase device, boolean local, ApiResponse<ResultInfo> response) {
        // Only remote bindings count here, and the category is compared by reference, while the
        // finder filter compares ids.
        if (null != device && category != null && device.category == category && !local) {
            // Marked finished first so that pending bind callbacks and the finder filter stop
            // acting.
            finished = true;
            setupCamera();
            showLoading();
            startActivity(MadDeviceFoundActivity.createIntent(this, device.id));
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The remaining bind callback events are not acted on by this page.
     */
    @Override
    public void onResponse(ApiResponse<ResultInfo> response) {
    }

    @Override
    public void onElapsed(long interval) {
    }

    @Override
    public void onError(Exception e) {
    }
}
