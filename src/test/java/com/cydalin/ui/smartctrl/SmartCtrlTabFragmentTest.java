package com.cydalin.ui.smartctrl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalin.business.home.HomeComponent;
import com.cydalin.business.home.api.HomeModule;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.message.setting.AppAlertSettingActivity;
import com.cydalin.spotmau.user.utils.UserTokenHelper;

import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job K1: the scene tab lists the home's scenes, one row each. */
@RunWith(RobolectricTestRunner.class)
public class SmartCtrlTabFragmentTest {

    @Test
    public void theHomesScenesAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logs.init(app);
        ResourceUtil.init(app);
        DatabaseManager.getInstance().init(app);
        JsonConfig.init(app);
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());
        ComponentHub.register(UserSession.class, (UserSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserSession.class}, (proxy, method, args) -> null));
        ComponentHub.register(HomeModule.class, new HomeComponent());
        UserManager.getInstance().init(app, new UserTokenHelper(), AppContext.getInstance().getAppConfig());
        SceneManager.getInstance().resetSceneList();
        SceneManager.getInstance().putScene(new ControlScene(1, "Good night"));
        SceneManager.getInstance().putScene(new ControlScene(2, "Leave home"));

        AppContext.getInstance().loaded = true;
        // any of the app's screens can host the tab
        FragmentActivity host = Robolectric.buildActivity(AppAlertSettingActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SmartCtrlTabFragment()).commitNow();
        ShadowLooper.shadowMainLooper().idle();

        RecyclerView list = host.findViewById(R.id.lv_smartctrltab);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        int scenes = 0;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_scene_name);
            if (name != null) {
                scenes++;
                names.append(name.getText()).append(';');
            }
        }
        assertEquals(2, scenes);
        assertEquals(true, names.toString().contains("Good night;"));
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }
}
