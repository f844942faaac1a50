package com.cydalin.spotmau.upgrade.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.common.log.Logs;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.contract.UpgradeSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The app's own upgrade check: which server answers count as a newer version. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    private final MockWebServer server = new MockWebServer();
    private volatile MockResponse next;
    private AppUpdater updater;

    @Before
    public void setUp() throws Exception {
        Logs.init(RuntimeEnvironment.getApplication());
        AppBuildInfo build = new AppBuildInfo();
        build.signKey = "key";
        build.signSecret = "secret";
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, build);
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return next;
            }
        });
        next = new MockResponse().setBody("{\"status\":201}");
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());
        updater = new AppUpdater(RuntimeEnvironment.getApplication(), "1.9.0", "test");
        updater.start();
        // start() runs one check at once; let it finish before each test's own.
        server.takeRequest(5, TimeUnit.SECONDS);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        updater.stop();
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    @Test
    public void onlyALaterVersionStringIsOffered() throws Exception {
        Object[] got = check(newest("1.9.1"));
        assertEquals(3, got[0]);
        assertEquals("1.9.1", ((VersionInfo) got[1]).versions.get(0).version);

        // Versions are compared as text: "1.10.0" sorts before "1.9.0", and the same version is not newer.
        assertNull(check(newest("1.10.0"))[0]);
        assertNull(check(newest("1.9.0"))[0]);

        assertEquals(4, check(new MockResponse().setBody("{\"status\":201}"))[0]);
        assertEquals(-3, check(new MockResponse().setResponseCode(500))[0]);
    }

    private static MockResponse newest(String version) {
        return new MockResponse().setBody("{\"status\":200,\"result\":{\"versions\":[{\"version\":\"" + version + "\"}]}}");
    }

    private Object[] check(MockResponse reply) throws Exception {
        next = reply;
        final Object[] got = new Object[2];
        int before = server.getRequestCount();
        updater.setCallback(new UpgradeSource.Callback() {
            @Override
            public void onResult(int code, VersionInfo info) {
                got[0] = code;
                got[1] = info;
            }
        });
        long end = System.currentTimeMillis() + 5000;
        long answered = -1;
        // A check that offers nothing never calls back: give its reply 300 ms once the server saw it.
        while (got[0] == null && System.currentTimeMillis() < end
                && (answered < 0 || System.currentTimeMillis() - answered < 300)) {
            if (answered < 0 && server.getRequestCount() > before) {
                answered = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got;
    }
}
