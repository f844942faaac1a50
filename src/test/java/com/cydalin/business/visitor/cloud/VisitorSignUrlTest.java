/*
 * Checks how VisitorCloudManager gets signed urls for stored visitor files, with a local
 * MockWebServer answering in place of the cloud. setUp initialises logging, the app context and
 * HttpHelper, then points HttpHelper at the mock server, and tearDown removes that override. The
 * single test walks the cache in order: a batch request, a single lookup answered from the cache,
 * a batch naming an unsigned file, a server error and a null list. The Result helper idles the
 * Robolectric main looper so that callbacks posted there can run.
 */
package com.cydalin.business.visitor.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Signed urls of cloud visitor records (jobs H5/H6): one request for a batch, reused while cached. */
@RunWith(RobolectricTestRunner.class)
public class VisitorSignUrlTest {
    private final MockWebServer server = new MockWebServer();

    /**
     * HttpHelper.init reads the config that AppContext has just built, so AppContext must be
     * initialised first.
     */
    @Before
    public void setUp() throws Exception {
        Logs.init(RuntimeEnvironment.getApplication());
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, new AppBuildInfo());
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // The override is cleared before shutdown, so later tests do not send requests to a server
        // that is already gone.
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    @Test
    public void aBatchIsSignedOnceAndReusedUntilAFileIsMissing() throws Exception {
        // The reply is a JSON array of filename and url pairs, and the manager maps each filename
        // to its url.
        server.enqueue(new MockResponse().setBody(
                "[{\"filename\":\"v/a.jpg\",\"url\":\"https://s.test/a?sig=1\"},{\"filename\":\"v/b.mp4\",\"url\":\"https://s.test/b?sig=1\"}]"));
        Result<HashMap<String, String>> batch = new Result<>();
        VisitorCloudManager.getSignUrls(Arrays.asList("v/a.jpg", "v/b.mp4"), batch);
        assertEquals("https://s.test/b?sig=1", batch.await().get("v/b.mp4"));
        // The whole batch goes out as one request, with the names joined by commas in the filename
        // query parameter.
        assertEquals("v/a.jpg,v/b.mp4", server.takeRequest().getRequestUrl().queryParameter("filename"));

        Result<String> single = new Result<>();
        VisitorCloudManager.getSignUrl("v/a.jpg", single);
        assertEquals("https://s.test/a?sig=1", single.await());
        // There is still only one request in total, because the single lookup for a file already
        // signed is answered from the cache.
        assertEquals(1, server.getRequestCount());

        // One unsigned file sends the whole list again.
        server.enqueue(new MockResponse().setBody(
                "[{\"filename\":\"v/a.jpg\",\"url\":\"https://s.test/a?sig=2\"},{\"filename\":\"v/c.jpg\",\"url\":\"https://s.test/c?sig=2\"}]"));
        Result<HashMap<String, String>> again = new Result<>();
        // v/c.jpg was never signed, so both names are sent again, and v/a.jpg takes its newly
        // signed url.
        VisitorCloudManager.getSignUrls(Arrays.asList("v/a.jpg", "v/c.jpg"), again);
        assertEquals("https://s.test/a?sig=2", again.await().get("v/a.jpg"));
        assertEquals("v/a.jpg,v/c.jpg", server.takeRequest().getRequestUrl().queryParameter("filename"));

        server.enqueue(new MockResponse().setResponseCode(500));
        Result<String> failed = new Result<>();
        VisitorCloudManager.getSignUrl("v/d.jpg", failed);
        assertNull(failed.await());
        // A failed request reports the HTTP status as the result code, with a null value.
        assertEquals(Integer.valueOf(500), failed.code.get());

        Result<HashMap<String, String>> empty = new Result<>();
        VisitorCloudManager.getSignUrls(null, empty);
        // A null list is answered with code 1001, and no response is queued for it.
        assertEquals(Integer.valueOf(1001), empty.code.get());
    }

    /**
     * Captures one callback. code doubles as the done flag, so it is set after value, and await
     * never sees the callback finished before value is in place.
     */
    private static class Result<T> implements ResultCallback<T> {
        final AtomicReference<Integer> code = new AtomicReference<>();
        final AtomicReference<T> value = new AtomicReference<>();

        @Override
        public void onResultCallback(int resultCode, T object) {
            value.set(object);
            code.set(resultCode);
        }

        /**
         * Polls for up to five seconds, idling the main looper on each pass so queued callbacks
         * run. If no callback comes, it returns whatever value holds, null in that case, and the
         * caller's assertion reports the failure.
         */
        T await() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (code.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return value.get();
        }
    }
}
