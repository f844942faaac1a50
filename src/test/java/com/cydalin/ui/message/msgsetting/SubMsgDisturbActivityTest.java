/*
 * Tests the do-not-disturb screen without the shared test base. setUp initialises logging,
 * resources, the database, AppContext and HttpHelper itself, points HttpHelper at a local
 * MockWebServer and sets the family id to 5. The server answers in order, first the schedule load
 * and then the save, so the two enqueued responses must match that order. The test waits on the
 * main looper, checks the loaded start time, tries to turn off every day, and reads the PUT body.
 */
package com.cydalin.ui.message.msgsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job L6: the home's do-not-disturb schedule is loaded, edited (at least one day stays) and saved. */
@RunWith(RobolectricTestRunner.class)
public class SubMsgDisturbActivityTest {

    /**
     * One server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logs.init(app);
        ResourceUtil.init(app);
        DatabaseManager.getInstance().init(app);
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        AppContext.getInstance().loaded = true;
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.start();
        // Requests through HttpHelper go to the local server until tearDown sets the override back
        // to null.
        HttpHelper.setServerOverride(server.url("/").toString());
        // The schedule path ends in this id, as the first request's path asserts.
        FamilyManager.setId(5);
    }

    @After
    public void tearDown() throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 10 ms, about 2 s in all; it returns
     * quietly on timeout, so callers assert again afterwards.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theScheduleIsLoadedEditedAndSaved() throws Exception {
        // Loaded schedule: repeat on days 1 and 7, with skip_holiday set to 1.
        server.enqueue(new MockResponse().setBody("{\"message_shield\":{\"enable\":1,\"begin\":\"23:30\",\"end\":\"07:15\","
                + "\"repeat\":[1,7],\"skip_holiday\":1}}"));
        // An empty 200 answer for the save.
        server.enqueue(new MockResponse().setResponseCode(200));
        final SubMsgDisturbActivity screen = Robolectric.buildActivity(SubMsgDisturbActivity.class).setup().get();
        final SettingItemView start = screen.findViewById(R.id.siv_submsg_disturb_start);
        idleUntil(() -> "23:30".contentEquals(start.getContentTextView().getText()));
        // takeRequest returns requests in arrival order, so this is the first one, the schedule
        // load.
        assertEquals("/v5/message/shield/home/5", server.takeRequest(1, TimeUnit.SECONDS).getRequestUrl().encodedPath());
        assertEquals("23:30", start.getContentTextView().getText().toString());

        // Turning off day 7 leaves only day 1; turning off day 1 as well would leave none, so it
        // is refused with the toast and stays on, which the PUT's repeat [1] confirms.
        screen.findViewById(R.id.scene_date_repeat_7).performClick();
        screen.findViewById(R.id.scene_date_repeat_1).performClick();
        assertEquals(screen.getString(R.string.scene_need_set_week_one), ShadowToast.getTextOfLatestToast());

        ((TextView) screen.findViewById(R.id.tv_titlebar_right)).performClick();
        // Waits up to 5 s for the save request.
        RecordedRequest put = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PUT", put.getMethod());
        String body = put.getBody().readUtf8();
        assertTrue(body, body.contains("\"begin\":\"23:30\"") && body.contains("\"repeat\":[1]") && body.contains("\"skip_holiday\":1"));
        // The screen closes after the save is answered.
        idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}
