package com.cydalin.ui.mdb.presenter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ipc.CameraTestEnv;
import com.cydalin.ui.mdb.contract.SettingsContracts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Adding a doorbell voice (job I4): a picked clip is checked, named after the voices already there, and uploaded to the doorbell. */
@RunWith(RobolectricTestRunner.class)
public class AddVoiceTest {

    /** The phone's audio library as the picker answers it: one clip with its path, length and size. */
    public static class Audio extends ContentProvider {
        static String path;
        static int millis;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_MUSIC});
            c.addRow(new Object[]{path, millis, 3L, "1"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static class Screen implements SettingsContracts.SettingsView {
        final List<Object> shown = new ArrayList<>();

        @Override public void hideLoading() { }
        @Override public void showVoiceManager() { shown.add("voices"); }
        @Override public void showMessage(String text) { }
        @Override public void showToast(int text) { shown.add(text); }
        @Override public void setRecordSaved(boolean checked) { }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
    }

    private MockWebServer server;
    private final Screen screen = new Screen();
    private final VoiceListTest.Screen listScreen = new VoiceListTest.Screen();

    @Before
    public void setUp() throws Exception {
        server = CameraTestEnv.cloud();
        VoiceManager.getInstance().init(RuntimeEnvironment.getApplication());
        FamilyManager.setRole("family_head");
        MdbDevice doorbell = new CameraTestEnv.Doorbell("mdb7");
        DeviceCenter.getInstance().refreshDevice(doorbell);
        Robolectric.setupContentProvider(Audio.class, "test.audio");
        File clip = File.createTempFile("clip", ".mp3");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[]{1, 2, 3});
        out.close();
        Audio.path = clip.getPath();
    }

    @After
    public void tearDown() throws Exception {
        CameraTestEnv.close(server);
    }

    @Test
    public void pickedClipIsNumberedAfterTheListAndUploaded() throws Exception {
        // The voice list screen keeps the doorbell's list; a clip named like one in it gets a number.
        server.enqueue(new MockResponse().setBody("[{\"id\":1,\"name\":\"Recording\"}]"));
        new VoiceDataPresenter("mdb7", listScreen).loadVoices();
        server.takeRequest(5, TimeUnit.SECONDS);
        CameraTestEnv.settle();

        Audio.millis = 8000;
        server.enqueue(new MockResponse().setBody("{\"id\":2,\"name\":\"Recording(1)\",\"format\":\"mp3\"}"));
        new VoiceUploadPresenter(screen).onVoiceSelected(new Intent().setData(Uri.parse("content://test.audio/1")), "mdb7");
        RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/v5/voice/device/mdb7/audio", upload.getRequestUrl().encodedPath());
        assertTrue(upload.getBody().readUtf8().contains("\"name\":\"Recording(1)\""));
        CameraTestEnv.settle();
        assertEquals("[" + R.string.mdb_voice_music_success + ", voices]", screen.shown.toString());
    }

    @Test
    public void aClipOfAMinuteIsRefused() {
        Audio.millis = 60000;
        new VoiceUploadPresenter(screen).onVoiceSelected(new Intent().setData(Uri.parse("content://test.audio/1")), "mdb7");
        assertEquals("[" + R.string.mdb_voice_to_long + "]", screen.shown.toString());
        assertEquals(0, server.getRequestCount());
    }
}
