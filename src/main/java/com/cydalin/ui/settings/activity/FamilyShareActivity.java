/*
 * Shows a QR code for sharing the family. loadQrCode reads the stored family info, shows its name
 * and fetches the family image. Either outcome of that fetch starts a worker thread running
 * drawQrCode. drawQrCode turns the image, or a built-in default, into a round logo and encodes the
 * family id and the device IMEI around it. It then posts the bitmap to the image view and saves it
 * to the family's QR code path.
 */
package com.cydalin.ui.settings.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.google.zxing.qrcode.util.QrCodeCreator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 家庭分享
 */
public class FamilyShareActivity extends BaseSpotmauActivity {

    private CustomTitlebar titlebar;
    private ImageView qrcodeImage;
    private TextView nameText;
    /**
     * Created without a looper argument while the activity is constructed on the main thread, so
     * posted work runs on the main thread.
     */
    private Handler handler = new Handler();


    @Override
    public int getLayoutId() {
        return R.layout.activity_familyshare;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_familyshare_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.familymag_fshare_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });

        qrcodeImage = (ImageView) findViewById(R.id.iv_familyshare_qrcode);
        // The default background stays visible until a QR code arrives, and for good when there is
        // no stored family info.
        qrcodeImage.setBackgroundResource(R.drawable.image_default);
        nameText = (TextView) findViewById(R.id.tv_familyshare_name);

        loadQrCode();
    }

    private void loadQrCode() {
        final FamilyInfo info = FamilyManager.loadFamilyInfo();
        if (info == null) {
            return;
        }

        final String idText = (info.id + "");
        showName(info.name);

        // Both callbacks move to a new thread, so encoding and the file write happen off the
        // thread that delivers the callback; a failed load passes null, so drawQrCode falls back
        // to the default image.
        ImageLoader.showBitmapWithListener(this, info.image, null, null, new ImageLoadCallback<Bitmap>() {
            @Override
            public void onError(Object o, Throwable throwable, String s) {
                new Thread(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        drawQrCode(null, idText);
                    }
                }).start();
            }

            @Override
            public void onResult(Object o, final Bitmap image) {
                new Thread(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        drawQrCode(image, idText);
                    }
                }).start();
            }
        });
    }

    private void drawQrCode(Bitmap image, String idText) {
        if (image == null) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.image_default);
        }
        image = ImageUtils.toCircleAvatar(image);

        if (image != null) {
            String localId = AppContext.getInstance().getAppConfig().getImei();

            // The content is the family id, the literal "#homeid#" and the IMEI from the app
            // config; for example, family id 42 gives "42#homeid#" followed by that IMEI.
            final Bitmap qrCode = QrCodeCreator.createQrCodeWithLogo((idText + "#homeid#" + localId), image, 600, 600);
            if (qrCode != null) {
                // Views may only be touched on the main thread, so the result is posted through
                // handler; the transparent background replaces the placeholder behind the bitmap.
                handler.post(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        qrcodeImage.setBackgroundResource(R.drawable.transparent);
                        qrcodeImage.setImageBitmap(qrCode);
                    }
                });

                // Saved on the worker thread after the post, to a path derived from the family id.
                FileUtils.saveBitmap(qrCode, AvatarUtils.getQrCodePath(FamilyManager.getId()));
            }
        }

        // Releases the avatar bitmap once encoding and saving are done; nothing uses it after this
        // point.
        if (image != null) {
            image.recycle();
        }
    }

    /**
     * Blank names are skipped, leaving the layout's own text in place.
     */
    private void showName(String name) {
        if (StringUtils.isBlank(name)) {
            return;
        }
        nameText.setText(name);
    }
}
