package com.cydalin.ui.message.msgsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.service.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job L7: unbinding WeChat removes the account's linked WeChat host and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class WeixinUnbindActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logs.init(app);
        ResourceUtil.init(app);
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        AppContext.getInstance().loaded = true;
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());
        ComponentHub.register(UserSession.class, (UserSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserSession.class}, (proxy, method, args) ->
                        "getUserConfig".equals(method.getName()) ? UserManager.getInstance() : null));
    }

    @After
    public void tearDown() throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    @Test
    public void unbindingDeletesTheWechatLinkAndCloses() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200).setBody("{}"));
        Intent intent = new Intent().putExtra("user_name", "Alice").putExtra("user_phone", "555-0100");
        WeixinUnbindActivity screen = Robolectric.buildActivity(WeixinUnbindActivity.class, intent).setup().get();
        assertEquals("Alice(555-0100)", ((TextView) screen.findViewById(R.id.tv_wx_unbind_name)).getText().toString());

        screen.findViewById(R.id.btn_wx_unbind).performClick();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("DELETE", request.getMethod());
        assertEquals("/apis/v5/preference/linkedaccounts/"
                + AppContext.getInstance().getAppConfig().getWechatHost(), request.getRequestUrl().encodedPath());
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
    }
}
