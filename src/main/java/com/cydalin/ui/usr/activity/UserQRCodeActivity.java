/*
 * Shows a QR code for the user id and avatar passed in the Intent extras. The avatar is loaded by
 * ImageLoader. Whether loading succeeds or fails, a new thread draws the image as a circle and
 * places it on a 600 by 600 QR code that encodes the id, "#userid#" and the app config's IMEI
 * value. The finished bitmap is posted back to the main thread, and the destroyed flag keeps it
 * from being set on a finished activity.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 用户二维码查看
 */
public class UserQRCodeActivity extends BaseSpotmauActivity {

    /**
     * Created while the activity is built on the main thread, so its posts run on the main thread.
     */
    private Handler handler = new Handler();
    private boolean destroyed;
    private CustomTitlebar titlebar;
    private ImageView qrCodeImage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_qrcode;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_userqrcode_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.userinfo_qrcode));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });

        qrCodeImage = (ImageView) findViewById(R.id.iv_userqrcode_qrcode);

        loadUserQrCode();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 取得传递的用户参数，以生成二维码
     */
    private void loadUserQrCode () {

        Intent intent = this.getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // A missing userId (-1) closes the screen; a null avatar URL is still passed to the
        // loader.
        int userId = intent.getIntExtra("userId", -1);
        String avatarUrl = intent.getStringExtra("avatar");

        if (-1 == userId) {
            finish();
            return;
        }

        loadAvatar(userId, avatarUrl);
    }


    /**
     * 加载用户头像信息
     * @param userId    用户id
     * @param avatarUrl 头像地址
     */
    private void loadAvatar(int userId, String avatarUrl) {

        final String userIdStr = (userId + "");
        // Both outcomes move QR encoding to a new thread. A failed load passes null, which
        // createQrCode replaces with the default head image.
        ImageLoader.showBitmapWithListener(this, avatarUrl, null, null, new ImageLoadCallback<Bitmap>() {
            @Override
            public void onError(Object target, Throwable t, String msg) {
                // 使用默认图片生成二维码
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        createQrCode(null, userIdStr);
                    }
                }).start();
            }

            @Override
            public void onResult(Object target, final Bitmap bitmap) {
                // 使用下载图片生成二维码
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        createQrCode(bitmap, userIdStr);
                    }
                }).start();
            }
        });
    }

    /**
     * 生成二维码
     * @param headBitmap 头像图片
     * @param userIdStr 用户id字符串
     */
    private void createQrCode (Bitmap headBitmap, String userIdStr) {
        Bitmap headBitmapIn = headBitmap;

        // Runs on a worker thread. A failed download falls back to the bundled default head
        // drawable; if the circle step returns null, nothing is shown.
        if (null == headBitmapIn) {
            headBitmapIn = BitmapFactory.decodeResource(getResources(), R.drawable.chcd_headimage_logged);
        }

        headBitmapIn = ImageUtils.toCircleAvatar(headBitmapIn);
        if (null == headBitmapIn) {
            return;
        }

        String deviceIdentifier = AppContext.getInstance().getAppConfig().getImei();
        // For example, user 42 gives the content "42#userid#" followed by the device identifier.
        final Bitmap qrCodeBitmap = com.cydalin.google.zxing.qrcode.util.QrCodeCreator.createQrCodeWithLogo(userIdStr + "#userid#" + deviceIdentifier, headBitmapIn, 600, 600);
        if (null != qrCodeBitmap) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The post can arrive after onDestroy has cleared the queue and set the flag,
                    // so the image is not set on a destroyed view.
                    if (destroyed) {
                        return;
                    }
                    qrCodeImage.setBackgroundResource(R.drawable.transparent); // 将背景设为透明
                    qrCodeImage.setImageBitmap(qrCodeBitmap);                  // 设置二维码图片
                }
            });
        }

        // The circle bitmap is recycled once the QR bitmap has been made from it.
        if (null != headBitmapIn) {
            headBitmapIn.recycle();
        }
    }

}
