package com.cydalin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppConfig;
import com.cydalin.spotmau.main.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Rules of the start chain (jobs A1/A2) that run without the device link: cloud config and the background close. */
@RunWith(RobolectricTestRunner.class)
public class AppBootstrapTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        Logs.init(RuntimeEnvironment.getApplication());
        JsonConfig.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    @Test
    public void cloudConfigReplacesTheBuildDefaultsOnlyOnStatus200() throws Exception {
        AppBuildInfo build = new AppBuildInfo();
        build.version = "7.1.0";
        build.upgradeType = "sl_app_android";
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, build);
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());
        AppConfig config = AppContext.getInstance().getAppConfig();

        server.enqueue(new MockResponse().setBody("{\"status\":500,\"result\":[{\"label\":\"upgrade_type\",\"value\":\"other\"}]}"));
        AppBootstrap.getInstance().refreshCloudConfig();
        RecordedRequest request = server.takeRequest();
        assertEquals("/v1/app/config/list/", request.getRequestUrl().encodedPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"platform\":\"android\"") && body.contains("\"client_type\":\"phone\"")
                && body.contains("\"develop_ident\":\"7.1.0\""));
        idle();
        assertEquals("sl_app_android", config.remoteConfig.getConfigValue("upgrade_type", config.getBuildUpgradeType()));

        server.enqueue(new MockResponse().setBody("{\"status\":200,\"result\":[{\"label\":\"upgrade_type\",\"value\":\"sl_app_beta\"}]}"));
        AppBootstrap.getInstance().refreshCloudConfig();
        server.takeRequest();
        long end = System.currentTimeMillis() + 5000;
        while (config.remoteConfig.mCloudConfigEntries == null && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals("sl_app_beta", config.remoteConfig.getConfigValue("upgrade_type", config.getBuildUpgradeType()));
    }

    @Test
    public void activitiesCloseAfterAnHourInTheBackgroundUnlessTheAppReturns() {
        ActivityTracker.getInstance().register(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppBootstrap boot = AppBootstrap.getInstance();

        boot.onAppBecomingBackground(activity);
        shadowOf(Looper.getMainLooper()).idleFor(59, TimeUnit.MINUTES);
        boot.onAppBecomingInactive(activity);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        assertFalse(activity.isFinishing());

        boot.onAppBecomingBackground(activity);
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.MINUTES);
        assertTrue(activity.isFinishing());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
