package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.PhoneApplication;
import com.cydalin.ui.ipc.CameraTestEnv;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Doorbell faces (job I5): which faces push a message is read from the doorbell, listed with the cloud's stranger categories, and written back as one list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class FacePushTest {

    static class Doorbell extends CameraTestEnv.Doorbell {
        final List<Object> sent = new ArrayList<>();

        Doorbell() {
            super("mdb5");
        }

        @Override
        protected void reqSetAttrsToDevice(List<Attribute> attrs, AdapterType type, Map<String, String> option, ResultCallback<Boolean> callback) {
            for (Attribute a : attrs) {
                sent.add(a.getAttrValue());
            }
            callback.onResultCallback(200, true);
        }
    }

    private MockWebServer server;
    private final Doorbell doorbell = new Doorbell();

    @Before
    public void setUp() throws Exception {
        server = CameraTestEnv.cloud();
        // The category cache is process-wide: start as the app does, with none cached.
        if (FaceRecogManager.getInstance().getCategories() != null) {
            FaceRecogManager.getInstance().getCategories().clear();
        }
        MdbInfo info = new MdbInfo();
        info.motion_detect_face_push_config = Arrays.asList(0);
        doorbell.deviceInfo = info;
        DeviceCenter.getInstance().refreshDevice(doorbell);
    }

    @After
    public void tearDown() throws Exception {
        CameraTestEnv.close(server);
    }

    @Test
    public void checkedFacesAreWrittenAsOneList() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"id\":4,\"name\":\"Courier\"}]"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MdbFaceRecogMsgActivity.class).putExtra("deviceId", "mdb5");
        MdbFaceRecogMsgActivity screen = CameraTestEnv.open(MdbFaceRecogMsgActivity.class, intent);
        CameraTestEnv.settle();
        SettingItemView stranger = (SettingItemView) screen.findViewById(R.id.siv_fdmsg_stranger);
        SettingItemView family = (SettingItemView) screen.findViewById(R.id.siv_fdmsg_family);
        LinearLayout library = (LinearLayout) screen.findViewById(R.id.libry_layout);
        View courier = library.getChildAt(library.getChildCount() - 1);
        assertTrue(stranger.getCheck());
        assertFalse(family.getCheck());

        family.performClick();
        courier.performClick();
        screen.findViewById(R.id.tv_titlebar_right).performClick();
        assertEquals("[[0, 1, 4]]", doorbell.sent.toString());
        assertEquals(Arrays.asList(0, 1, 4), doorbell.getMotionDetectFacePushConfig());
        assertTrue(screen.isFinishing());
    }
}
