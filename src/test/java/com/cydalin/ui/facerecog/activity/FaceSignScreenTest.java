/*
 * Checks the face-sign screen on its own. The picture view is sized to the 16:9 bitmap, the frame
 * is placed inside it and follows a drag, and the complete button asks for a category. The
 * category result is built by hand and passed back, so no category list is staged, and the chosen
 * id must appear in the posted body. A second test recreates the activity and expects the new
 * instance to keep running from the intent it was built with.
 */
package com.cydalin.ui.facerecog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.spotmau.R;
import com.cydalin.ui.Fingers;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J3: a stranger's picture is shown with a face frame that the finger moves; the framed face goes to the cloud with its category. */
public class FaceSignScreenTest extends ShellTest {

    @Test
    public void theFramedFaceIsSentWithItsCategory() {
        signIn(7, 3, "family_head");
        FaceSignActivity page = Robolectric.buildActivity(FaceSignActivity.class,
                FaceSignActivity.createIntent(app, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888))).setup().get();
        // The picture is sized on one layout pass and the frame placed after it, so the looper is
        // idled past both.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the picture is sized, then the frame placed
        View picture = page.findViewById(R.id.imv_bitmap);
        View frame = page.findViewById(R.id.view_sign_rect);
        assertTrue(picture.getWidth() > 0);
        // Integer arithmetic matches the 640 by 360 source: a width of 480 gives 480 * 9 / 16 =
        // 270.
        assertEquals(picture.getWidth() * 9 / 16, picture.getHeight());
        assertTrue(frame.getWidth() > 0 && frame.getBottom() <= picture.getHeight());

        int top = frame.getTop();
        Fingers.drag(frame, 10);
        // The frame's top must move by exactly the dragged 10 pixels, which requires the frame to
        // sit fully inside the picture beforehand.
        assertEquals(top + 10, frame.getTop());

        page.findViewById(R.id.btn_complete).performClick();
        Intent choose = shadowOf(page).getNextStartedActivity();
        assertEquals(StrangerCategorySelectActivity.class.getName(), choose.getComponent().getClassName());
        reply("/v5/facerecog/stranger/home/3", "{\"face_id\":\"f9\"}");
        // The result extra result_data holds FaceCategoryInfo with id 5, standing in for the list
        // screen's pick.
        shadowOf(page).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("result_data", new FaceCategoryInfo(5, "Courier", null)));
        String sent = sent("/v5/facerecog/stranger/home/3");
        assertTrue(sent, sent.contains("\"category_id\":5") && sent.contains("\"image\":\""));
    }

    @Test
    public void theCropScreenKeepsItsPictureWhenRotated() {
        signIn(7, 3, "family_head");
        ActivityController<FaceSignActivity> page = Robolectric.buildActivity(FaceSignActivity.class,
                FaceSignActivity.createIntent(app, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888))).setup();
        page.recreate();
        // A recreated page that finished would mean it could not find its picture again after the
        // restart.
        assertFalse(page.get().isFinishing());
    }
}
