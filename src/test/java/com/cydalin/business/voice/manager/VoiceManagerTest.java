package com.cydalin.business.voice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/** Doorbell voices (jobs I3/I4): what an upload checks and sends, and how the per-device list follows the server. */
@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final VoiceManager voices = VoiceManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Logs.init(RuntimeEnvironment.getApplication());
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, new AppBuildInfo());
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());
        voices.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    @Test
    public void uploadChecksTheFileThenSendsItAndCachesTheClip() throws Exception {
        Result<VoiceData> missing = new Result<>();
        voices.uploadVoice("dev1", "hello", "wav", "/no/such/file.wav", missing);
        assertEquals(Integer.valueOf(1009), missing.code.get());

        File clip = File.createTempFile("clip", ".wav");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[]{1, 2, 3});
        out.close();
        server.enqueue(new MockResponse().setBody("{\"id\":7,\"name\":\"server\",\"format\":\"mp3\",\"status\":1}"));
        Result<VoiceData> uploaded = new Result<>();
        voices.uploadVoice("dev1", "hello", "wav", clip.getPath(), uploaded);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/v5/voice/device/dev1/audio", request.getRequestUrl().encodedPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"audio\":\"AQID") && body.contains("\"name\":\"hello\""));
        VoiceData data = uploaded.await();
        assertEquals(Integer.valueOf(200), uploaded.code.get());
        assertEquals(Long.valueOf(7), data.getId());
        assertEquals("hello", data.getName());
        assertEquals("wav", data.getFormat());
        assertEquals(0, data.getStatus());
        assertEquals(1, server.getRequestCount());
        assertTrue(voices.getVoices("dev1").contains(data));
    }

    @Test
    public void fetchedListIsRenamedInPlaceAndShrinksOnDelete() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"id\":1,\"name\":\"a\",\"format\":\"mp3\"},{\"id\":2,\"name\":\"b\",\"format\":\"mp3\"}]"));
        Result<List<VoiceData>> fetched = new Result<>();
        voices.fetchVoices("dev2", fetched);
        List<VoiceData> list = fetched.await();
        server.takeRequest();
        assertEquals(2, voices.getVoices("dev2").size());
        assertEquals("", voices.getRingToneName("dev2", 9));
        assertEquals("a", voices.getRingToneName("dev2", 1));

        server.enqueue(new MockResponse());
        Result<Boolean> renamed = new Result<>();
        voices.renameVoice("dev2", "first", list.get(0), renamed);
        assertTrue(renamed.await());
        RecordedRequest rename = server.takeRequest();
        assertEquals("PUT /v5/voice/device/dev2/audio/1", rename.getMethod() + " " + rename.getRequestUrl().encodedPath());
        assertEquals("first", voices.getVoices("dev2").get(0).getName());

        server.enqueue(new MockResponse().setResponseCode(404));
        Result<Boolean> refused = new Result<>();
        voices.deleteVoice("dev2", list.get(1), refused);
        assertEquals(Boolean.FALSE, refused.await());
        assertEquals(2, voices.getVoices("dev2").size());

        server.enqueue(new MockResponse());
        Result<Boolean> deleted = new Result<>();
        voices.deleteVoice("dev2", list.get(1), deleted);
        assertTrue(deleted.await());
        assertEquals(1, voices.getVoices("dev2").size());
        assertNull(voices.getVoices("dev3"));
    }

    /** Collects one callback; Retrofit answers on the main looper, which the test idles. */
    private static class Result<T> implements ResultCallback<T> {
        final AtomicReference<Integer> code = new AtomicReference<>();
        final AtomicReference<T> value = new AtomicReference<>();

        @Override
        public void onResultCallback(int resultCode, T object) {
            value.set(object);
            code.set(resultCode);
        }

        T await() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (code.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return value.get();
        }
    }
}
