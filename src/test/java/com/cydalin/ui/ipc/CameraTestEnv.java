package com.cydalin.ui.ipc;

import android.app.Application;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

/** What the app's start sets up before a screen opens (logs, resources, app context), and the cloud pointed at a local server. */
public final class CameraTestEnv {
    private CameraTestEnv() {
    }

    public static Application init() {
        Application app = RuntimeEnvironment.getApplication();
        Logs.init(app);
        ResourceUtil.init(app);
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        AppContext.getInstance().loaded = true;
        return app;
    }

    public static MockWebServer cloud() throws Exception {
        init();
        MockWebServer server = new MockWebServer();
        server.start();
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        HttpHelper.setServerOverride(server.url("/").toString());
        return server;
    }

    public static void close(MockWebServer server) throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }
}
