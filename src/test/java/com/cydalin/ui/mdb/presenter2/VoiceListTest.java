package com.cydalin.ui.mdb.presenter2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ipc.CameraTestEnv;
import com.cydalin.ui.mdb.contract.VoiceContracts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Doorbell voices (job I3): the list follows the cloud on load, rename and delete, and a failed call leaves it as it was. */
@RunWith(RobolectricTestRunner.class)
public class VoiceListTest {

    static class Screen implements VoiceContracts.VoiceView {
        List<String> names = new ArrayList<>();
        List<Integer> toasts = new ArrayList<>();

        private void show(List<VoiceData> voices) {
            names.clear();
            for (VoiceData v : voices) {
                names.add(v.getName());
            }
        }

        @Override public void showVoices(List<VoiceData> rings, List<VoiceData> alerts) { show(rings); }
        @Override public void showVoices(List<VoiceData> voices) { show(voices); }
        @Override public void showToast(int text) { toasts.add(text); }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public void showRingSetting(String name, boolean success) { }
        @Override public void showVoiceList(boolean recording) { }
        @Override public void showAlertSetting(String name, boolean success) { }
        @Override public void showMessage(String name) { }
        @Override public void hideLoading() { }
        @Override public void showHeader() { }
    }

    private MockWebServer server;
    private final Screen screen = new Screen();
    private VoiceDataPresenter presenter;

    @Before
    public void setUp() throws Exception {
        server = CameraTestEnv.cloud();
        VoiceManager.getInstance().init(RuntimeEnvironment.getApplication());
        FamilyManager.setRole("family_head");
        MdbDevice doorbell = new CameraTestEnv.Doorbell("mdb7");
        DeviceCenter.getInstance().refreshDevice(doorbell);
        presenter = new VoiceDataPresenter("mdb7", screen);
    }

    @After
    public void tearDown() throws Exception {
        CameraTestEnv.close(server);
    }

    private RecordedRequest answer(String body, int code) throws Exception {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        RecordedRequest request = server.takeRequest();
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return request;
    }

    @Test
    public void listFollowsTheCloudAndKeepsItselfOnFailure() throws Exception {
        presenter.loadVoices();
        RecordedRequest get = answer("[{\"id\":1,\"name\":\"hello\"},{\"id\":2,\"name\":\"away\"}]", 200);
        assertEquals("/v5/voice/device/mdb7/audio", get.getRequestUrl().encodedPath());
        assertEquals(2, screen.names.size());
        assertEquals("away", presenter.getVoiceName(1));

        presenter.renameVoice(1, "back soon");
        RecordedRequest put = answer("", 200);
        assertEquals("PUT /v5/voice/device/mdb7/audio/2", put.getMethod() + " " + put.getRequestUrl().encodedPath());
        assertEquals("back soon", screen.names.get(1));

        presenter.deleteVoice(0);
        answer("", 500);
        assertEquals(Integer.valueOf(R.string.del_fail), screen.toasts.get(screen.toasts.size() - 1));
        assertEquals(2, screen.names.size());

        presenter.deleteVoice(0);
        RecordedRequest delete = answer("", 200);
        assertEquals("DELETE /v5/voice/device/mdb7/audio/1", delete.getMethod() + " " + delete.getRequestUrl().encodedPath());
        assertEquals("[back soon]", screen.names.toString());
    }
}
