/*
 * Exercises changing the avatar from the settings screen. The avatar row opens a picker fragment
 * whose gallery row starts a pick intent, the picked image goes to a crop intent, and the JPEG
 * written to the crop's output path is uploaded. In one test the upload is accepted and the
 * replied user info is applied to the local user store; in the other the upload is refused and the
 * stored avatar stays the same. Setup points the file provider at the picker's static cache
 * folder, seeds an old avatar and grants storage permission before opening the screen.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.usr.activity.ViewAvatarActivity;
import com.cydalin.ui.view.AvatarPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** B9: a gallery photo, cropped, is uploaded as the avatar and the user reloaded; a refused upload keeps the old one. */
public class AvatarTest extends ShellTest {
    /**
     * The settings screen opened in setup, used by every helper and test.
     */
    private SettingActivity page;

    @Before
    public void open() {
        // the picker keeps the cache folder of the first test that loaded it: the file provider's roots follow it, as in one process
        final File cache = new File((String) ReflectionHelpers.getStaticField(AvatarPickerDialog.class, "cacheDir"));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // This context reports the picker's folder as its cache dir, so the rebuilt roots cover
        // the files the picker writes there.
        FileProvider.getUriForFile(new ContextWrapper(app) {
            @Override
            public File getCacheDir() {
                return cache;
            }
        }, app.getPackageName() + ".fileprovider", new File(cache, "x"));
        signIn(7, 3, "family_head");
        UserInfo me = UserLocalStore.loadUser();
        // Seeds a known old avatar URL for the refused-upload test to compare against.
        me.avatar = "http://img/old.jpg";
        UserLocalStore.updateUser(me);
        // Storage write permission is granted before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps the avatar row, then the given row of the picker it shows. */
    private void picker(int row) {
        page.findViewById(R.id.siv_userinfo_icon).performClick();
        // The picker fragment is looked up by its tag icon after waiting for it to attach; the
        // wait's result is not asserted here.
        until(() -> page.getSupportFragmentManager().findFragmentByTag("icon") != null);
        page.getSupportFragmentManager().findFragmentByTag("icon").getView().findViewById(row).performClick();
    }

    /** Picks a gallery photo; the crop app writes a 600x600 square where the picker asks. */
    private void pickAndCrop() throws Exception {
        picker(R.id.photo_select);
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result returns a content URI for the picked image, and the screen then
        // starts the crop intent read on the next line.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap square = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // Writes the JPEG to the file path of the crop intent's output URI, doing the crop app's
        // part.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data tells the screen the crop is done, and the upload checked by the
        // tests follows.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void croppedPhotoIsUploadedAndTheUserReloaded() throws Exception {
        // The user-info reply is set before the upload, so the reload after it returns the new
        // avatar URL and md5 value.
        reply("/account/get_user_info/", "{\"status\":200,\"result\":{\"user_id\":7,\"avatar\":\"http://img/new.jpg\",\"md5_file\":\"m2\"}}");
        pickAndCrop();
        String body = sent("/account/modify_info/");
        // The body is passed as the assertion message, so a failure shows what was actually sent.
        assertTrue(body, body.startsWith("{\"avatar\":\"/9j/") && !body.contains("\"name\"")); // the JPEG, no name
        assertTrue(until(() -> "http://img/new.jpg".equals(UserLocalStore.loadUser().avatar)));
        assertEquals("m2", UserLocalStore.loadUser().md5File);
        assertEquals(page.getString(R.string.modify_avatar_uploadsu), toast());
        // the picker's "view" row opens the new avatar full size
        picker(R.id.look_photo);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewAvatarActivity.class.getName(), view.getComponent().getClassName());
        // The viewer gets the reloaded avatar URL under the photo_url extra.
        assertEquals("http://img/new.jpg", view.getStringExtra("photo_url"));
    }

    @Test
    public void refusedUploadKeepsTheOldAvatar() throws Exception {
        // Status 500 makes the upload fail; no user-info reply is set for this test.
        reply("/account/modify_info/", "{\"status\":500}");
        pickAndCrop();
        // Makes sure the upload was really sent before the refusal is checked.
        assertTrue(sent("/account/modify_info/") != null);
        assertTrue(until(() -> page.getString(R.string.modify_avatar_uploadfa).equals(toast())));
        // The seeded URL is still there, so a refused upload leaves the local user unchanged.
        assertEquals("http://img/old.jpg", UserLocalStore.loadUser().avatar);
    }
}
