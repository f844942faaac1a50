package com.cydalin.ui.message.msgsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.UserTokenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job L5: choosing whose messages to receive creates the home's message subscription for those members. */
@RunWith(RobolectricTestRunner.class)
public class SubMsgSettingActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> created = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logs.init(app);
        ResourceUtil.init(app);
        DatabaseManager.getInstance().init(app);
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        AppContext.getInstance().loaded = true;
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if ("/v5/message/subscription".equals(path) && "POST".equals(request.getMethod())) {
                    created.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{\"subscription_id\":\"s1\"}");
                }
                if ("/v5/message/subscription".equals(path)) {
                    return new MockResponse().setBody("[]");
                }
                return new MockResponse().setBody("{\"status\":200,\"result\":[]}");
            }
        });
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());
        FamilyManager.setId(5);
        UserManager.getInstance().init(app, new UserTokenHelper(), AppContext.getInstance().getAppConfig());
        ComponentHub.register(UserSession.class, (UserSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserSession.class}, (proxy, method, args) -> "getUserId".equals(method.getName()) ? 7
                        : "getUserConfig".equals(method.getName()) ? UserManager.getInstance() : null));
    }

    @After
    public void tearDown() throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    @Test
    public void selectedMembersBecomeTheDeviceRuleOfANewSubscription() throws Exception {
        DeviceCenter.getInstance().reset();
        DeviceCenter.getInstance().addDevices(Arrays.asList((DeviceBase) new DeviceBase("cam-1", 1, CategoryType.IPC) {
            @Override
            public JsonResult transformRealTimeStatus(String status) {
                return null;
            }
        }));
        SubMsgSettingActivity screen = Robolectric.buildActivity(SubMsgSettingActivity.class).setup().get();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        FamilyMemberInfo member = new FamilyMemberInfo(42, "Bob", "", "", "member");
        ArrayList<FamilyMemberInfo> members = new ArrayList<>();
        members.add(member);
        ((SubMsgSettingPresenter) screen.getPresenter()).saveSettings(null, members, null);

        String body = created.poll(5, TimeUnit.SECONDS);
        assertNotNull(body);
        // with no device picked, each of the home's devices reports the picked members
        assertTrue(body, body.contains("\"device\"") && body.contains("cam-1") && body.contains("[42]"));
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        assertEquals(true, screen.isFinishing());
    }
}
