/*
 * Starts the playback screen with an intent that names no camera and expects it to finish at once
 * with the no-device toast. It does not use the ShellTest base, so it sets up logging, resources
 * and the app context by hand before building the activity.
 */
package com.cydalin.ui.message.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowToast;

/** Job L3: an event video whose camera is gone from the home is not played. */
@RunWith(RobolectricTestRunner.class)
public class IPCMsgPlaybackActivityTest {

    @Test
    public void aMessageForAnUnknownCameraClosesWithAHint() {
        Application app = RuntimeEnvironment.getApplication();
        Logs.init(app);
        ResourceUtil.init(app);
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        // The context is flagged as loaded directly, with no real data load behind it.
        AppContext.getInstance().loaded = true;

        // The intent carries no extras, so no camera id reaches the screen.
        Intent intent = new Intent(app, IPCMsgPlaybackActivity.class);
        IPCMsgPlaybackActivity screen = Robolectric.buildActivity(IPCMsgPlaybackActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        // The toast text is compared with the string resource rather than a literal, so the check
        // holds in any locale.
        assertEquals(app.getString(R.string.no_device_error_hint), ShadowToast.getTextOfLatestToast());
    }
}
