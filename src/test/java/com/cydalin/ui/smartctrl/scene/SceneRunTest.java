/*
 * Tests the scene run and delete calls against a local MockWebServer in place of the cloud. setUp
 * points HttpHelper at the server, sets home 12 and registers a user session proxy before any
 * request, and tearDown undoes the override and stops the server. Each test queues one response
 * and calls SceneDialogs, then checks the recorded request's method and path and the toast the
 * reply leaves.
 */
package com.cydalin.ui.smartctrl.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.cydalin.core.http.HttpHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.PhoneApplication;
import com.cydalin.ui.view.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Jobs K2 and K8: running a scene by hand and deleting one go to the home's rule on the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class SceneRunTest {

    /**
     * JUnit makes a new instance for each test, so queued responses and recorded requests don't
     * carry over.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());
        // Home 12 is the id the expected paths below embed.
        FamilyManager.setId(12);
        // A dynamic proxy whose every method returns null, so lookups of the user session through
        // ComponentHub find one.
        ComponentHub.register(UserSession.class, (UserSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserSession.class}, (proxy, method, args) -> null));
    }

    @After
    public void tearDown() throws Exception {
        // Cleared first so that later tests don't use the stopped server's URL.
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    /** Waits for the reply to reach the main thread and returns the toast it left, if any. */
    private String latestToastAfterReply() throws InterruptedException {
        // Up to 100 rounds of running the main looper's queued tasks and sleeping 20 ms, which
        // gives the reply about 2 seconds to post its toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void runningASceneCallsItsRunPathAndReportsAPartialRun() throws Exception {
        ControlScene scene = SceneManager.getInstance().putScene(new ControlScene(31, "Leave home"));
        // A 400 with an error-code body, which the test expects the app to report as a run that
        // only partly went through.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error_code\":5801,\"msg\":\"part\"}"));
        SceneDialogs.runSceneOrConfirm(app, scene);

        // takeRequest returns null after 5 seconds with no request, and the next line then fails.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertEquals("/v5/link/home/12/rule/31/run", request.getRequestUrl().encodedPath());
        assertEquals(app.getString(R.string.run_err_part_unable), latestToastAfterReply());
    }

    @Test
    public void confirmingTheDeleteDialogDeletesTheRule() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        ControlScene scene = SceneManager.getInstance().putScene(new ControlScene(44, "Night"));
        server.enqueue(new MockResponse().setResponseCode(200));
        CustomDialog dialog = SceneDialogs.createDeleteHintDialog(activity);

        // Calls the callback directly with the right button, as a tap on confirm would.
        SceneDialogs.createDeleteCallback(activity, scene).DialogsCallBack(CustomDialog.ButtonType.rightButton, dialog);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("DELETE", request.getMethod());
        assertEquals("/v5/link/home/12/rule/44", request.getRequestUrl().encodedPath());
        assertEquals(app.getString(R.string.scene_del_suc), latestToastAfterReply());
        // A successful delete also removes scene 44 from SceneManager's cache.
        assertNull(SceneManager.getInstance().getScene(44));
        screen.destroy();
    }
}
