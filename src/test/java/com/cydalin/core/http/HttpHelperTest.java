/*
 * Checks a v4 request made through ApiServiceFactory against a MockWebServer. The fault report
 * goes out as a JSON body, and the query carries the app id, the user id and an MD5 signature.
 * setUp gives the build a sign key and secret, initialises the app context and HttpHelper, points
 * HttpHelper at the mock server and sets the user id. tearDown removes the override.
 */
package com.cydalin.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.Md5Util;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.Log.model.FaultReport;
import com.cydalin.spotmau.Log.upload.LogApi;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

/** Cloud requests as the app frames them: the signed v4 query over the JSON body (no job test checks the signature). */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        Logs.init(RuntimeEnvironment.getApplication());
        AppBuildInfo build = new AppBuildInfo();
        // A fixed key and secret let the test recompute the expected signature below.
        build.signKey = "key";
        build.signSecret = "secret";
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, build);
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());
        // The user id comes back as the _uid query parameter on the signed request.
        HttpHelper.setUserId("42");
    }

    @After
    public void tearDown() throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    @Test
    public void v4RequestIsSignedOverItsJsonBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":200,\"msg\":\"OK\"}"));
        // The config asks for the ocs API over https, yet the request still reaches the plain-http
        // mock server because the override takes precedence.
        LogApi api = ApiServiceFactory.createServiceV4(LogApi.class, new ApiConfig.Builder().ocsApi().https(true).build());
        Response<ApiResponse<Void>> reply = api.reportFault(new FaultReport("E1", "crash")).execute();
        assertEquals(200, reply.body().status);

        RecordedRequest request = server.takeRequest();
        // The body is read exactly as it was sent, since the signature is computed over these
        // bytes.
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"code\":\"E1\""));
        assertEquals("/v1/app/fault/report/", request.getRequestUrl().encodedPath());
        assertEquals("key", request.getRequestUrl().queryParameter("app_id"));
        assertEquals("42", request.getRequestUrl().queryParameter("_uid"));
        // vc is the MD5 of the key, the secret, the literal 1.0.0 and the body, concatenated in
        // that order. Changing the body after signing would make it differ.
        assertEquals(Md5Util.md5OfString("key" + "secret" + "1.0.0" + body), request.getRequestUrl().queryParameter("vc"));
    }
}
