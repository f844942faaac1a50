package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.DoorLockV1;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.PhoneApplication;
import com.cydalin.ui.ipc.CameraTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Door locks on a doorbell (job I6): the ticked locks are saved with the home as this doorbell's locks, and their names go back to the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AttachDoorLockTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = CameraTestEnv.cloud();
        MdbDevice doorbell = new CameraTestEnv.Doorbell("mdb5");
        DeviceCenter.getInstance().refreshDevice(doorbell);
        DoorLockV1 lock = new DoorLockV1("lk1", 1101, CategoryType.DoorLock);
        lock.name = "Front";
        DeviceCenter.getInstance().refreshDevice(lock);
    }

    @After
    public void tearDown() throws Exception {
        CameraTestEnv.close(server);
    }

    @Test
    public void tickedLockIsSavedForThisDoorbell() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MdbAttachDoorLockActivity.class).putExtra("deviceId", "mdb5");
        MdbAttachDoorLockActivity screen = CameraTestEnv.open(MdbAttachDoorLockActivity.class, intent);
        ListView list = (ListView) screen.findViewById(R.id.lv_setting_select_info);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();

        server.enqueue(new MockResponse().setBody("{\"status\":200}"));
        screen.onBackPressed();
        RecordedRequest save = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/home/set_info/", save.getRequestUrl().encodedPath());
        String body = save.getBody().readUtf8();
        assertTrue(body, body.contains("\"mdb_lock_map\":[{\"mdb_id\":\"mdb5\",\"locks\":[\"lk1\"]}]"));
        CameraTestEnv.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Front", shadowOf(screen).getResultIntent().getStringExtra("attachName"));
    }
}
