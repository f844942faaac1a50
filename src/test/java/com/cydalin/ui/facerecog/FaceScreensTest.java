package com.cydalin.ui.facerecog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.ui.PhoneApplication;
import com.cydalin.ui.facerecog.activity.FaceManagerActivity;
import com.cydalin.ui.facerecog.activity.FaceRecordStartActivity;
import com.cydalin.ui.ipc.CameraTestEnv;
import com.cydalin.ui.support.MediaUriUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Faces (jobs J1/J2): a picked and cropped photo is uploaded as my face, my faces are listed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class FaceScreensTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = CameraTestEnv.cloud();
        CameraTestEnv.userFacade();
    }

    @After
    public void tearDown() throws Exception {
        CameraTestEnv.close(server);
    }

    @Test
    public void croppedPhotoIsUploadedAsMyFace() throws Exception {
        FaceRecordStartActivity screen = CameraTestEnv.open(FaceRecordStartActivity.class, null);
        screen.onActivityResult(2114, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///picked.jpg")));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        // The crop is read back through the app's file provider; the JVM reads it as the plain file.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(MediaUriUtils.getFileUri(screen, cropped.getPath()), () -> {
            try {
                return new FileInputStream(cropped);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });

        server.enqueue(new MockResponse().setBody("{}"));
        screen.onActivityResult(2115, Activity.RESULT_OK, null);
        RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /v5/facerecog/user/" + UserManager.getInstance().getStoredUid() + "/face", upload.getMethod() + " " + upload.getRequestUrl().encodedPath());
        assertTrue(upload.getBody().readUtf8().contains("\"image\":\""));
        CameraTestEnv.settle();
        assertEquals(FaceManagerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myFacesAreListedAndDeleted() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"id\":\"f1\",\"url\":\"http://localhost/f1.jpg\"}]"));
        FaceManagerActivity screen = CameraTestEnv.open(FaceManagerActivity.class, null);
        CameraTestEnv.settle();
        assertEquals("/v5/facerecog/user/" + UserManager.getInstance().getStoredUid() + "/face", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().encodedPath());

        FaceInfo face = new FaceInfo();
        face.id = "f1";
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setBody("[]"));
        screen.onFaceItemClick(face, 2);
        RecordedRequest delete = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("DELETE", delete.getMethod());
        assertEquals("f1", delete.getRequestUrl().queryParameter("ids"));
        CameraTestEnv.settle();
        assertEquals(3, server.getRequestCount());
    }
}
