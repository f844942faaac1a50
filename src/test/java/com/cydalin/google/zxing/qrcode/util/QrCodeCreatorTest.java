/*
 * Builds QR bitmaps through QrCodeCreator and decodes them again with the ZXing reader, to check
 * that each one carries its source text unchanged. The code must still decode with a logo drawn
 * in, and an empty text yields no bitmap at all.
 */
package com.cydalin.google.zxing.qrcode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share QR codes (home invite, user card) read back as the text they were made from. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeCreatorTest {

    /**
     * Copies the bitmap's ARGB pixels row by row into one array, with the stride equal to the
     * width, so ZXing can binarize them and decode a single QR code. The decode throws if no code
     * is found, which fails the test.
     */
    private static String read(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void codeReadsBackWithAndWithoutLogo() throws Exception {
        // The text mixes URL query syntax with a non-ASCII character, so the encoding has to keep
        // both intact.
        String text = "https://example.org/invite?home=12&code=\u5bb6ab12";
        Bitmap plain = QrCodeCreator.createQrCode(text, 240, 240);
        assertEquals(240, plain.getWidth());
        assertEquals(text, read(plain));

        Bitmap logo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        assertEquals(text, read(QrCodeCreator.createQrCodeWithLogo(text, logo, 240, 240)));
        assertNull(QrCodeCreator.createQrCodeWithLogo("", logo, 240, 240));
    }
}
