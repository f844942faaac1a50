/*
 * Shows the Wi-Fi credentials saved in AppSettings as a QR code beside a list of tips. When the
 * view is created it reads the stored SSID and password, which SetWifiFragment saves in its
 * saveWifiConfig step. It encodes them into a square bitmap and places that bitmap in the image
 * view.
 */
package com.cydalin.ui.device.scan.mad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.google.zxing.qrcode.util.QrCodeBitmapUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.support.ScreenUtils;

public class QrCodeFragment extends BaseFragment {
    private ImageView qrCodeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manually_qr_code_third, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TipsIndexView layoutTipsView = (TipsIndexView) view.findViewById(R.id.tiv_ipc_camera_qrcode_tips);
        layoutTipsView.setUpTips(getResources().getStringArray(R.array.device_ipc_camera_add_qr_code_tips));
        qrCodeView = (ImageView) view.findViewById(R.id.iv_qrcode);
        generateQrCode();
    }

    /**
     * 根据ssid和pwd生成二维码
     */
    private void generateQrCode() {
        SettingBean settings = AppSettings.getInstance().getSetting();
        // SSID and password are joined by a newline, and an empty saved password still leaves the
        // newline: an SSID of Home with no password gives Home followed by a bare newline.
        String content = settings.getSsid() + "\n" + settings.getPassword();
        int size = ScreenUtils.dp2px(250.0F);
        Bitmap bitmap = QrCodeBitmapUtil.createQrCode(content, size, size);
        // If encoding returns null, the image view keeps its layout background and no code is
        // shown.
        if (bitmap != null) {
            qrCodeView.setBackgroundResource(R.drawable.transparent);
            qrCodeView.setImageBitmap(bitmap);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
