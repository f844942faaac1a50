package com.cydalin.ui.ipc.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.PhoneApplication;
import com.cydalin.ui.ipc.CameraTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Cloud visitor records (job H5): the doorbell's records are listed newest page first, under a header naming its cloud package; the filter shows its choices and buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class VisitorRecordsTest {
    private MockWebServer server;
    private final List<String> recordQueries = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CameraTestEnv.cloud();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.endsWith("/get_visitor_record/")) {
                    recordQueries.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{\"status\":200,\"result\":[{\"id\":\"r1\",\"ctime\":\"2024-05-03T10:00:00\",\"type\":3,\"media_type\":1,\"image\":\"http://localhost/a.jpg\"},"
                            + "{\"id\":\"r2\",\"ctime\":\"2024-05-03T09:00:00\",\"type\":1,\"media_type\":1,\"image\":\"http://localhost/b.jpg\"}]}");
                }
                if (path.endsWith("/cloud_store/profile/device")) {
                    return new MockResponse().setBody("[{\"device_id\":\"mdb5\",\"type\":\"vip\",\"period\":7}]");
                }
                return new MockResponse().setBody("{\"status\":200}");
            }
        });
        MdbDevice doorbell = new CameraTestEnv.Doorbell("mdb5");
        DeviceCenter.getInstance().refreshDevice(doorbell);
        FamilyManager.setRole("family_head");
    }

    @After
    public void tearDown() throws Exception {
        CameraTestEnv.close(server);
    }

    @Test
    public void recordsAreListedUnderThePackageHeader() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorCloudActivity.class).putExtra("deviceId", "mdb5").putExtra("view_mode", 1);
        VisitorCloudActivity screen = CameraTestEnv.open(VisitorCloudActivity.class, intent);
        for (int i = 0; i < 3; i++) {
            CameraTestEnv.settle();
            View decor = screen.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        assertFalse(recordQueries.isEmpty());
        assertTrue(recordQueries.get(0), recordQueries.get(0).contains("\"device_id\":\"mdb5\"") && !recordQueries.get(0).contains("time_point"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.swipe_target);
        assertTrue(list.getAdapter().getItemCount() >= 3);
        assertEquals("7-day cloud storage", ((TextView) screen.findViewById(R.id.tv_visitor_cloud_package_description)).getText().toString());
        assertTrue(shown(list.getChildAt(list.getChildCount() - 1))); // the records are rows on the screen

        // the filter shows its choices above its Reset and OK, each with its word
        screen.findViewById(R.id.iv_titlebar_alright).performClick();
        CameraTestEnv.settle();
        VisitorFilterDialog filter = (VisitorFilterDialog) screen.getSupportFragmentManager().findFragmentByTag("VisitorCloudFilter");
        View panel = filter.getDialog().getWindow().getDecorView();
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 1920);
        RecyclerView choices = (RecyclerView) panel.findViewById(R.id.recycler_view);
        assertTrue(choices.getChildCount() > 1 && shown(choices.getChildAt(1)));
        for (int button : new int[] {R.id.text_reset, R.id.text_ok}) {
            TextView word = (TextView) panel.findViewById(button);
            assertTrue(shown(word) && word.getText().length() > 0);
        }
    }

    private static boolean shown(View v) {
        return v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }
}
