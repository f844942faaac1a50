/*
 * Covers the face screens. FaceRecordStartActivity is fed the activity results the system would
 * send, one for the picked photo and one for the finished crop, and must then post the image to
 * the user's face path and open FaceManagerActivity. A second test grants only the camera and
 * checks that picking a photo first asks for storage. FaceManagerActivity lists the faces from the
 * cloud, and a delete must be followed by a fresh listing. Each staged reply is set before the
 * screen makes the request it answers.
 */
package com.cydalin.ui.facerecog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.facerecog.activity.FaceManagerActivity;
import com.cydalin.ui.facerecog.activity.FaceRecordStartActivity;
import com.cydalin.ui.support.MediaUriUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/** Faces (jobs J1/J2): a picked and cropped photo is uploaded as my face, my faces are listed and deleted. */
public class FaceScreensTest extends ShellTest {

    @Test
    public void croppedPhotoIsUploadedAsMyFace() throws Exception {
        signIn(7, 3, "family_head");
        FaceRecordStartActivity screen = Robolectric.buildActivity(FaceRecordStartActivity.class).setup().get();
        // the system's picker answers with the photo picked, its crop screen with the cropped file
        screen.onActivityResult(2114, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///picked.jpg")));
        // The picker result must make the screen start a crop whose EXTRA_OUTPUT names the file it
        // will read back afterwards.
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        // A real 40 by 40 JPEG is written at that path so the screen has an image to decode and
        // encode into the upload.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        // The crop is read back through the app's file provider; the JVM reads it as the plain file.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(MediaUriUtils.getFileUri(screen, cropped.getPath()), () -> {
            try {
                return new FileInputStream(cropped);
            } catch (IOException e) {
                // The supplier cannot throw a checked exception, so a missing file is rethrown
                // unchecked and fails the test.
                throw new IllegalStateException(e);
            }
        });

        reply("/v5/facerecog/user/7/face", "{}");
        // The crop result carries no data: the screen reads the file it named itself, through the
        // registered stream.
        screen.onActivityResult(2115, Activity.RESULT_OK, null);
        String upload = sent("/v5/facerecog/user/7/face");
        assertTrue(upload, upload.contains("\"image\":\""));
        // asked lists each request line to the path in order, starting with its method, so index 0
        // is this upload.
        assertTrue(asked("/v5/facerecog/user/7/face").get(0).startsWith("POST "));
        assertTrue(until(() -> FaceManagerActivity.class.getName().equals(next(screen))));
    }

    @Test
    public void pickingAPhotoAsksForStorageThoughTheCameraIsAllowed() {
        signIn(7, 3, "family_head");
        // Camera is granted and storage is not, so any request the tap makes must be for storage
        // alone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FaceRecordStartActivity screen = Robolectric.buildActivity(FaceRecordStartActivity.class).setup().get();
        TextView pick = screen.findViewById(R.id.tv_select_photo);
        ((Spanned) pick.getText()).getSpans(0, pick.length(), ClickableSpan.class)[0].onClick(pick);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals("no picker before storage is allowed", Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void myFacesAreListedAndDeleted() throws Exception {
        signIn(7, 3, "family_head");
        // The list answer is staged before the screen starts; item1 holds the delete control for
        // face f1.
        reply("/v5/facerecog/user/7/face", "[{\"id\":\"f1\",\"url\":\"http://localhost/f1.jpg\"}]");
        FaceManagerActivity screen = Robolectric.buildActivity(FaceManagerActivity.class).setup().get();
        TextView delete = screen.findViewById(R.id.view_facemag_item1).findViewById(R.id.tv_face_del);
        assertTrue("listed", until(() -> asked("/v5/facerecog/user/7/face").size() == 1 && delete.isShown()));

        // Restaged as empty so the listing that follows the delete returns no faces.
        reply("/v5/facerecog/user/7/face", "[]");
        delete.performClick();
        // Three calls are expected: the first listing, the delete and the listing after it.
        assertTrue("deleted, then listed again", until(() -> asked("/v5/facerecog/user/7/face").size() == 3));
        List<String> asked = asked("/v5/facerecog/user/7/face");
        // The delete names f1 in the ids query, with further parameters after the ampersand, and
        // the third call is a plain GET.
        assertTrue(asked.toString(), asked.get(1).startsWith("DELETE /v5/facerecog/user/7/face?ids=f1&") && asked.get(2).startsWith("GET "));
    }
}
