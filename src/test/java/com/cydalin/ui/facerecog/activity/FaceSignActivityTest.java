/*
 * Runs the stranger-sign flow end to end with the real category screen. FaceSignActivity starts
 * from createIntent with a gray 640 by 360 bitmap and is idled so the frame can be placed.
 * Pressing complete starts StrangerCategorySelectActivity for a result; that screen is built from
 * the same intent, lists the two staged categories and finishes when one is tapped. Its result
 * code and intent are then delivered back to the sign screen, which posts the face under path home
 * 3, the home id given to signIn.
 */
package com.cydalin.ui.facerecog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

/** J3: a stranger's face framed on a visitor picture is signed to the cloud under the category picked from the cloud's list. */
public class FaceSignActivityTest extends ShellTest {

    @Test
    public void theFramedFaceIsSignedUnderTheChosenCategory() {
        signIn(7, 3, "family_head");
        Bitmap picture = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        // as the visitor picture's "sign the face" action opens it
        FaceSignActivity sign = Robolectric.buildActivity(FaceSignActivity.class, FaceSignActivity.createIntent(app, picture)).setup().get();
        // 200 ms of main-looper time lets the posted layout work place the frame before the button
        // is used.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // the frame is placed once laid out

        reply("/v5/facerecog/stranger/category", "[{\"id\":4,\"name\":\"Courier\"},{\"id\":5,\"name\":\"Neighbour\"}]");
        sign.findViewById(R.id.btn_complete).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sign).getNextStartedActivityForResult();
        final StrangerCategorySelectActivity categories = Robolectric.buildActivity(StrangerCategorySelectActivity.class, pick.intent).setup().get();
        final RecyclerView list = (RecyclerView) categories.findViewById(R.id.rv_stranger_category_list);
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        // findViewHolderForAdapterPosition only returns holders that are laid out, so the list is
        // measured 480 wide and at most 800 high, then laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // Neighbour
        // Picking a row must both set the result and finish the category screen; its shadow's
        // result is read only after that.
        assertTrue(categories.isFinishing());

        reply("/v5/facerecog/stranger/home/3", "{\"face_id\":\"f9\"}");
        shadowOf(sign).receiveResult(pick.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        String signed = sent("/v5/facerecog/stranger/home/3");
        // The body must carry Neighbour's id 5 and name together with the encoded image.
        assertTrue(signed, signed.contains("\"category_id\":5") && signed.contains("\"name\":\"Neighbour\"") && signed.contains("\"image\":\""));
        assertTrue(until(sign::isFinishing));
        // The success toast is read after the screen finishes, since both follow the cloud's
        // answer.
        assertEquals(sign.getString(R.string.facerecord_sign_success), toast());
    }
}
