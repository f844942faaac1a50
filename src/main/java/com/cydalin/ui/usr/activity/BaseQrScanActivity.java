/*
 * Shared QR scanning screen that shows the camera preview, decodes codes from it and hands each
 * decoded text to the subclass through handleResultText. The camera is opened only once the
 * preview surface exists: onResume either opens it at once or waits for surfaceCreated. onPause
 * stops the decoder, closes the camera and resets the flash toggle. Decoding runs through a
 * CaptureHandler that is created lazily and discarded on pause, and a subclass can restart it
 * three seconds after a result with scheduleRestart. Subclasses supply the view setup, scan hint,
 * title bar handling and result handling.
 */
package com.cydalin.ui.usr.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.google.zxing.qrcode.camera.BeepManager;
import com.cydalin.google.zxing.qrcode.camera.CameraManager;
import com.cydalin.google.zxing.qrcode.decoding.CaptureCallback;
import com.cydalin.google.zxing.qrcode.decoding.CaptureHandler;
import com.cydalin.google.zxing.qrcode.decoding.InactivityTimer;
import com.cydalin.google.zxing.qrcode.view.ViewfinderView;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 扫一扫基类
 */
public abstract class BaseQrScanActivity extends BaseSpotmauActivity implements SurfaceHolder.Callback, View.OnClickListener,CaptureCallback {

    private Vector<BarcodeFormat> decodeFormats;
    private CaptureHandler decodeManager;
    protected TextView topTipsView;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether setupCamera can open
     * the camera directly or must wait for the surface callback.
     */
    private boolean surfaceReady;
    private CameraManager cameraManager;
    private InactivityTimer inactivityTimer;
    private CustomTitlebar titleBar;
    private TipsIndexView tipsIndexView;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private TextView lightHintText;
    private ImageView lightIcon;
    /**
     * Built when the activity is constructed, so the delayed restart runs on that thread; onPause
     * drops any restart still pending.
     */
    private Handler handler = new Handler();
    private BeepManager scanState;

    /**
     * Mirrors whether the torch is on, so one click handler can toggle it; onPause sets it back to
     * false together with the icon and text, since the camera is closed there.
     */
    private AtomicBoolean flashOn = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 判断设备是否支持摄像头
        if (!DialogHelper.hasCamera(BaseQrScanActivity.this)) {
            showError(ResourceUtil.getString(R.string.camera_not_use));

            finish();
            return;
        }

        clearDecodeFormats();
        surfaceReady = false;
        inactivityTimer = new InactivityTimer(this);
        scanState = new BeepManager(this);

        // 显示扫描提示信息
        showScanHint();
    }

    /**
     * 显示扫描二维码提示信息
     */
    private void showScanHint() {
        // viewfinderView is only assigned in initData, so that must already have run by this point
        // or this call throws a NullPointerException.
        viewfinderView.setScanHint(getScanHint());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera manager is created once and kept across pause and resume; only its driver is
        // opened and closed each time.
        if (cameraManager == null) {
            cameraManager = new CameraManager(getApplication());
            viewfinderView.setCameraManager(cameraManager);
        }
        setupCamera();// PS: 显示摄像头数据

        scanState.updatePrefs();
    }

    @Override
    protected void onPause() {
        Logs.debug("BaseQrCodeScanActivity", "onPause");
        scanState.close();
        // Pending restarts are removed and the decoder stopped before the camera driver closes, so
        // no queued restart or decode reaches a closed camera.
        handler.removeCallbacksAndMessages(null);
        stopDecoding();
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        lightIcon.setImageResource(R.drawable.share_flash_n);
        lightHintText.setText(getResources().getString(R.string.dev_sn_scan_light_open));
        flashOn.set(false);
        // If the surface never appeared, the callback added in setupCamera is removed so the next
        // resume does not add a second copy; a ready surface keeps it so surfaceDestroyed can
        // still clear the flag.
        if (!surfaceReady) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (null != inactivityTimer) {
            inactivityTimer.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void initData() {
        // initView runs first, before any view here is looked up, and onViewsReady runs last, once
        // every field below is set.
        initView();

        titleBar = (CustomTitlebar) findViewById(R.id.tb_scan_titlebarview);
        setTitleBar(titleBar);
        titleBar.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));

        surfaceView = (SurfaceView) findViewById(R.id.sv_scan_family_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.vf_scan_family_view);
        tipsIndexView = (TipsIndexView) findViewById(R.id.layout_tips);
        ImageView qrcode_hint = (ImageView) findViewById(R.id.iv_qrcode_hint);
        hideHints(tipsIndexView,qrcode_hint);
        LinearLayout light = (LinearLayout) findViewById(R.id.ll_doorlock_light);
        lightIcon = (ImageView) findViewById(R.id.iv_doorlock_light);
        lightHintText = (TextView) findViewById(R.id.tv_doorlock_light_hint);
        light.setOnClickListener(this);
        topTipsView = (TextView) findViewById(R.id.tv_scan_top_tips);


        onViewsReady();
    }

    protected void onViewsReady() {

    }

    /**
     * 隐藏提示
     */
    protected void hideHints(TipsIndexView tipsIndexView,ImageView qrcode_hint) {
        tipsIndexView.setVisibility(View.GONE);
        qrcode_hint.setVisibility(View.GONE);
    }

    private void clearDecodeFormats() {
        // Nothing else in this class assigns decodeFormats, so each CaptureHandler built here
        // receives null formats.
        decodeFormats = null;
    }

    protected abstract void initView();

    protected abstract String getScanHint();

    @Override
    public void onDecodeResult(Result rawResult, Bitmap barcode) {
        Logs.debug("BaseQrCodeScanActivity", "handleDecode:result=" + rawResult.getText());

        // Order on each result: record activity for the inactivity timer, beep and vibrate, then
        // let the subclass handle the decoded text.
        inactivityTimer.onActivity();
        resetScanState();
        handleResultText(rawResult.getText());
    }

    protected abstract void handleResultText(String resultText);

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public CaptureHandler getDecodeManager() {
        return decodeManager;
    }

    /**
     * 延时3秒后重新开始扫描
     */
    protected void scheduleRestart() {
        // Restarts scanning 3000 ms later; if onPause discarded the decoder in the meantime,
        // startDecoding builds a new one, and onPause also cancels a restart that has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDecoding();
            }
        }, 3000);
    }

    private void startDecoding() {
        if (decodeManager == null) {
            decodeManager = new CaptureHandler(this, decodeFormats, null, "utf-8");
        }
        decodeManager.restartPreviewAndDecode();
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        // Any IOException or RuntimeException from opening the driver shows an error and finishes
        // the activity without creating a decoder.
        try {
            cameraManager.openDriver(surfaceHolder);
        } catch (IOException e) {
            showError("摄像头启动出现问题，请重新启动摄像头");
            finish();
            return;
        } catch (RuntimeException e) {
            showError("摄像头启动出现问题，请重新启动摄像头");
            finish();
            return;
        }
        if (decodeManager == null) {
            decodeManager = new CaptureHandler(this, decodeFormats, null, "utf-8");
        }

        // 每次打开摄像头，都默认调用开始识别
        decodeManager.restartPreviewAndDecode();
    }

    /**
     * 停止二维码解析
     */
    private void stopDecoding() {
        if (decodeManager != null) {
            // The reference is cleared so the next openCamera or startDecoding builds a fresh
            // CaptureHandler.
            decodeManager.quitSynchronously();
            decodeManager = null;
        }
    }

    /**
     * 设置摄像头
     */
    private void setupCamera() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Example: on the first resume the surface is not ready, so the callback is registered and
        // surfaceCreated opens the camera; after a pause that kept the surface, the flag is still
        // true and the camera opens here directly.
        if (surfaceReady) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag guards against opening the camera twice for one surface.
        if (!surfaceReady) {
            surfaceReady = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private void resetScanState() {
        if (scanState != null) {
            scanState.playBeepSoundAndVibrate();
        }
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_doorlock_light:
                // Clicks before the camera is open are ignored.
                if (getCameraManager() == null || getCameraManager().getCamera() == null)
                    return;
                if (flashOn.get()) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
        }
    }

    /**
     * 闪光灯打开
     */
    private void turnOnFlash() {
        getCameraManager().getCamera().startPreview();
        Camera.Parameters parameters = getCameraManager().getCamera().getParameters();
        // When the device reports no flash modes, the method returns before the icon, text and
        // flashOn change, so the toggle stays off.
        if (parameters.getSupportedFlashModes() == null) {
            return;
        }
        // The parameters are written only when the current mode is not already torch.
        if(!(parameters.getFlashMode().contains(Camera.Parameters.FLASH_MODE_TORCH)))
        {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            getCameraManager().getCamera().setParameters(parameters);
        }

        lightIcon.setImageResource(R.drawable.share_flash_p);
        lightHintText.setText(getResources().getString(R.string.dev_sn_scan_light_close));
        flashOn.set(true);
    }

    /**
     * 闪光灯关闭
     */
    private void turnOffFlash() {
        Camera.Parameters parameters = getCameraManager().getCamera().getParameters();
        if (parameters.getSupportedFlashModes() == null) {
            return;
        }
        if(!(parameters.getFlashMode().contains(Camera.Parameters.FLASH_MODE_OFF))) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            getCameraManager().getCamera().setParameters(parameters);
        }

        lightIcon.setImageResource(R.drawable.share_flash_n);
        lightHintText.setText(getResources().getString(R.string.dev_sn_scan_light_open));
        flashOn.set(false);
    }

    /**
     * Returns null for null or empty text; otherwise colours the characters from colorStart up to
     * but not including colorEnd in opaque red (0xFFFF0000). Example: highlightText("Scan code",
     * 0, 4) colours "Scan"; indices outside the text make setSpan throw.
     */
    public static SpannableString highlightText(String text, int colorStart, int colorEnd) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(new ForegroundColorSpan(0xFFFF0000), colorStart, colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    protected abstract void setTitleBar(CustomTitlebar titleBar2);

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every view id that initData looks up, since each lookup result
        // is used without a null check.
        return R.layout.activity_qr_code_family_search;
    }
}
