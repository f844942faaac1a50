package com.cydalin.ui.ipc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserModule;
import com.cydalin.spotmau.user.service.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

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
        // The device store is process-wide: each test starts from an empty one.
        DeviceCenter.getInstance().reset();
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

    /** The user facade as the app's component start makes it (no one signed in: user id 0). */
    public static void userFacade() {
        UserModule user = new UserModule();
        user.onStop(new ComponentContext(RuntimeEnvironment.getApplication(), AppContext.getInstance()));
        ComponentHub.register(UserSession.class, user);
    }

    /** Lets cloud answers reach the main thread and runs what they post there. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A doorbell out of reach: its commands get no answer (no CoAP link runs in a test). */
    public static class Doorbell extends MdbDevice {
        public Doorbell(String id) {
            super(id, 2604);
            deviceInfo = new MdbInfo();
        }

        @Override
        public void sendCommand(Command command) {
        }
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Opens a screen as the system would (created, started, resumed); closeScreens ends it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Ends the screens a test opened, so their presenters leave the process-wide device listeners. */
    public static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    public static void close(MockWebServer server) throws Exception {
        closeScreens();
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }
}
