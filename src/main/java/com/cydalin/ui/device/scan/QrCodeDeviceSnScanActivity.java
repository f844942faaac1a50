/*
 * Scans a QR code holding a serial number and binds it to one existing device, named by the
 * deviceId extra that createIntent sets. The scanned text must be 15 or 20 characters long and
 * pass the category-specific check in DeviceIdValidator before bindDeviceSn is called; any other
 * text restarts the scan. When the result comes back, 200 stores the serial on the device and
 * closes the page. Status 406 requests the device's current serial and closes with an
 * already-bound message, and other statuses show an error and keep scanning. startDecoding
 * supplies the device display name used in tips and messages.
 */
package com.cydalin.ui.device.scan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.usr.activity.BaseQrScanActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class QrCodeDeviceSnScanActivity extends BaseQrScanActivity {

    public static final String TAG = "QrCodeDeviceSnScanActivity";

    private String deviceId;
    private DeviceBase device;

    /**
     * The deviceId extra is the page's only input; initView looks it up in DeviceCenter.
     */
    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, QrCodeDeviceSnScanActivity.class);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    @Override
    protected void initView() {
        deviceId = getIntent().getStringExtra("deviceId");
        device = DeviceCenter.getInstance().getDevice(deviceId);
        // An unknown id closes the page; startDecoding tolerates the null device and returns an
        // empty name.
        if (null == device) {
            finish();
        }
    }

    @Override
    protected void setTitleBar(CustomTitlebar customTitlebar) {
        customTitlebar.showBackAndTitle(getString(R.string.add_dev_qr_sn_scan_title));

        customTitlebar.setTitleTxtColors(ResourceUtil.getColor(R.color.public_color_white));
        customTitlebar.setBottomLineVisibility(false);
        customTitlebar.setBackImg(R.drawable.btn_titlebar_back_white);
        customTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnID, View button) {
                if (btnID == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });
    }

    @Override
    protected String getScanHint() {
        return getString(R.string.add_dev_qr_sn_scan_hint);
    }


    @Override
    protected void onViewsReady() {
        String name = startDecoding();
        topTipsView.setText(String.format(getString(R.string.dev_sn_scan_top_tips_s), name));
    }

    @Override
    protected void hideHints(TipsIndexView tipsIndexView, ImageView downTips) {
        downTips.setVisibility(View.VISIBLE);
        tipsIndexView.setVisibility(View.VISIBLE);
        tipsIndexView.setUpTips(new String[]{
                ResourceUtil.formatString(R.string.dev_sn_scan_tips_01, new Object[]{ResourceUtil.getString(R.string.dev_inf_dev_sn)}),
                ResourceUtil.formatString(R.string.dev_sn_scan_tips_02, new Object[]{ResourceUtil.getString(R.string.dev_inf_dev_sn)})
        });
    }

    @Override
    protected void handleResultText(final String result) {
        Logs.debug(TAG, "handle result key:" + result);
        // The length is checked before validation: for example, a 16-character text is rejected
        // and the scan restarted with no network call.
        if (TextUtils.isEmpty(result) || (result.length() != 15 && result.length() != 20)) {
            scheduleRestart();
            return;
        }

        if (isValidSn(result)) {
            showMessage(getString(R.string.add_dev_binding));
            ComponentLocator.getCoreDevService().bindDeviceSn(deviceId, result, new ResultCallback() {
                @Override
                public void onResultCallback(int aStatusCode, Object aResult) {
                    handleBindResult(aStatusCode, (Boolean) aResult);
                }

                public void handleBindResult(int aStatusCode, Boolean aResult) {
                    showLoading();
                    // On 200 the new serial is written onto the local device object before the
                    // page closes.
                    if (aStatusCode == 200) {
                        device.devSn = result;
                        showScanHint();
                    } else if (aStatusCode == 406) {
                        // On 406 the current serial is requested with no callback, then the
                        // already-bound message is shown and the page finishes.
                        ComponentLocator.getCoreDevService().getDeviceSn(device, null);
                        clearDecodeFormats();
                    } else {
                        showBindError(aStatusCode);
                    }
                }
            });
        } else {
            // 1001 is a local code used only for a serial that fails validation; it selects the
            // not-legal message.
            showBindError(1001);
        }
    }

    private void showBindError(int aStatusCode) {
        // Every error path restarts scanning first, so the user can try again after the toast.
        scheduleRestart();

        switch (aStatusCode) {
            case 1001:
                ToastUtils.showShort(this, String.format(getString(R.string.dev_sn_key_is_no_legal_s), startDecoding()));
                break;
            // 407 selects the dev_sn_is_bind message with the device name; any other status shows
            // the generic bind failure.
            case 407:
                ToastUtils.showShort(this, String.format(getString(R.string.dev_sn_is_bind_s), startDecoding()));
                break;
            default:
                ToastUtils.showShort(this, R.string.dev_sn_bind_fail);
                break;
        }
    }

    private void showScanHint() {
        ToastUtils.showShort(this, R.string.dev_sn_bind_success);
        finish();
    }

    private void clearDecodeFormats() {
        ToastUtils.showShort(this, String.format(getString(R.string.dev_is_bind_sn_s), startDecoding()));
        finish();
    }

    private boolean isValidSn(String sn) {
        // The accepted format depends on the category of the device being updated, so device must
        // be non-null here.
        return DeviceIdValidator.isValidDeviceId(sn, device.category);
    }

    private String startDecoding() {
        String typeName = "";
        // Prefers the device's own name and falls back to the product name for its product id;
        // returns empty text when there is no device.
        if (device != null) {
            typeName = device.name;
            if (TextUtils.isEmpty(typeName)) {
                typeName = ProductManager.DeviceFactory.getInstance().getProductName(device.productId);
            }
        }
        return typeName;
    }

}
