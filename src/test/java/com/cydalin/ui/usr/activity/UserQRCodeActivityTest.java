package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ShellTest;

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
        assertEquals("7#userid#" + AppContext.getInstance().getAppConfig().getImei(),
                qrText((ImageView) page.findViewById(R.id.iv_userqrcode_qrcode)));
    }
}
