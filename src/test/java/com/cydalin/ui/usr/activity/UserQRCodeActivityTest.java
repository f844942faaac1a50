package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ShellTest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** B10: my QR code carries my user id (what a home's owner scans to add me), with the default avatar inside. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserQRCodeActivityTest extends ShellTest {

    @Test
    public void qrCodeReadsAsMyUserId() throws Exception {
        UserQRCodeActivity page = Robolectric.buildActivity(UserQRCodeActivity.class,
                new Intent(app, UserQRCodeActivity.class).putExtra("userId", 7)).setup().get();
        final ImageView image = (ImageView) page.findViewById(R.id.iv_userqrcode_qrcode);
        assertTrue(until(() -> image.getDrawable() instanceof BitmapDrawable));
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("7#userid#" + AppContext.getInstance().getAppConfig().getImei(), text);
    }
}
