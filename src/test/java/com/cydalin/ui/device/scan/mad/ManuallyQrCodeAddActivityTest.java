package com.cydalin.ui.device.scan.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E4: adding a camera by QR code goes guide, then Wi-Fi, and back steps one page at a time. */
@RunWith(RobolectricTestRunner.class)
public class ManuallyQrCodeAddActivityTest {

    private static Fragment page(ManuallyQrCodeAddActivity screen) {
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Test
    public void guideThenWifiThenBackOutCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        AppContext.getInstance().loaded = true;
        ResourceUtil.init(app);
        Logs.init(app);
        ManuallyQrCodeAddActivity screen = Robolectric.buildActivity(ManuallyQrCodeAddActivity.class).setup().get();
        assertTrue(page(screen) instanceof IpcGuideFragment);

        screen.nextStep();
        assertTrue(page(screen) instanceof SetWifiFragment);

        screen.onBackPressed();
        assertTrue(page(screen) instanceof IpcGuideFragment);
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
