/*
 * Checks, against a local MockWebServer, the paths and bodies that the family service and
 * UserService send, and how login replies turn into the callback's code and data. setUp builds the
 * app context with a sign key and secret, initialises HttpHelper from its config, starts the
 * server, points HttpHelper at it and stores a user token. Each test queues one reply per call, in
 * the order the calls take them. The callback writes into a two-slot array that await polls while
 * running the main looper.
 */
package com.cydalin.spotmau.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.UserService;
import com.cydalin.spotmau.user.bean.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Family and account requests as they go out, and how their replies are read. */
@RunWith(RobolectricTestRunner.class)
public class FamilyUserRequestTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own server and its own
     * reply queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        Logs.init(RuntimeEnvironment.getApplication());
        AppBuildInfo build = new AppBuildInfo();
        build.signKey = "key";
        build.signSecret = "secret";
        // HttpHelper.init on the next line reads AppContext's config, so the context must be
        // initialised first.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, build);
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.start();
        // server.url gives the address with the port the started server is listening on, so every
        // request goes to this server.
        HttpHelper.setServerOverride(server.url("/").toString());
        // The stored user token gives the requests below the signed-in state they would have in
        // the app.
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.USER, "user_token", "tok1");
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the override before shutdown keeps this test's address from reaching any later
        // test.
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    @Test
    public void memberPrivilegesOfOthersAreAskedOnlyByTheFamilyHead() throws Exception {
        // Family id 9 ends up in both request paths below.
        FamilyManager.setId(9);
        FamilyManager.setRole("member");
        // Two replies are queued for the two calls, one for each, in order.
        server.enqueue(new MockResponse().setBody("[]"));
        server.enqueue(new MockResponse().setBody("[]"));

        Object[] got = new Object[2];
        FamilyServiceHolder.getService().getMemberPrivileges(33, callback(got));
        await(got);
        // With role "member", the path stops at family id 9, and member id 33 is not sent.
        assertEquals("/v5/device/privilege/9", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().encodedPath());

        FamilyManager.setRole("family_head");
        got = new Object[2];
        FamilyServiceHolder.getService().getMemberPrivileges(33, callback(got));
        await(got);
        // As "family_head", member 33 is added to the path after the family id.
        assertEquals("/v5/device/privilege/9/33", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().encodedPath());
    }

    @Test
    public void loginSendsOnlyTheGivenPasswordAndReadsTheStatus() throws Exception {
        // The first login receives the success reply, and the second receives the 401.
        server.enqueue(new MockResponse().setBody("{\"status\":200,\"result\":{\"user_id\":5,\"user_token\":\"t5\"}}"));
        server.enqueue(new MockResponse().setBody("{\"status\":401,\"msg\":\"bad\"}"));

        Object[] got = new Object[2];
        // With an empty password and autolog password "auto1", the body carries autolog_password
        // and has no password key.
        new UserService().login("ann", "", "auto1", callback(got));
        await(got);
        RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/passport/login/", req.getRequestUrl().encodedPath());
        JSONObject body = new JSONObject(req.getBody().readUtf8());
        assertEquals("ann", body.getString("username"));
        assertEquals("auto1", body.getString("autolog_password"));
        assertFalse(body.has("password"));
        assertEquals(86400, body.getInt("expired_time"));
        // The status field becomes the code, and result is parsed into a UserInfo whose token is
        // "t5".
        assertEquals(200, got[0]);
        assertEquals("t5", ((UserInfo) got[1]).user_token);

        got = new Object[2];
        new UserService().login("ann", "pw", null, callback(got));
        await(got);
        // A 401 status is passed on as the code, with null data.
        assertEquals(401, got[0]);
        assertNull(got[1]);
    }

    /**
     * The code is boxed into got[0], so a non-null slot shows that the callback has run.
     */
    private static <T> ResultCallback<T> callback(final Object[] got) {
        return new ResultCallback<T>() {
            @Override
            public void onResultCallback(int code, T data) {
                got[0] = code;
                got[1] = data;
            }
        };
    }

    /**
     * Runs queued main-looper tasks every 10 ms for up to 10 s, so callbacks posted there can run.
     * On timeout it returns quietly, and the asserts then fail on the null slots.
     */
    private static void await(Object[] got) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
