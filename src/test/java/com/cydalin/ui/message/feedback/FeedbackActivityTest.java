/*
 * Runs the support chat against canned HTTP replies. It opens the chat by clicking the first
 * clickable span of the cloud store's customer-service text, then checks a typed text, a picked
 * picture and a pull-up reload. Each reply(path, body) is set before the action that calls that
 * path, and sent(path) reads back what went out. texts lays out the message list so that rows
 * exist and collects each row's tv_content text. The reply table FeedbackController keeps is
 * emptied after each test.
 */
package com.cydalin.ui.message.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.business.feedback.controller.FeedbackController;
import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.cloudstore.common.CommonCloudStoreActivity;

import org.greenrobot.greendao.AbstractDao;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** O2: the support chat, opened from the cloud store's customer-service link, sends a text and a picture and reloads the conversation. */
public class FeedbackActivityTest extends ShellTest {
    private static final String SEND = "/v1/app/feedback/send/";
    private static final String LIST = "/v1/app/feedback/list/";

    /**
     * Runs after each test and reaches the private static replyDao by reflection to delete all its
     * rows, so the next test starts with no stored replies.
     */
    @After
    public void forgetTheChat() {
        // the phone's copy of the chat outlives the test (the store keeps the first session's table)
        ReflectionHelpers.<AbstractDao<?, ?>>getStaticField(FeedbackController.class, "replyDao").deleteAll();
    }

    private static List<String> texts(FeedbackActivity chat) {
        RecyclerView rows = (RecyclerView) chat.findViewById(R.id.swipe_target);
        // A fixed 480-wide layout, up to 5000 tall, makes the RecyclerView create child views;
        // without a layout the child count can stay 0 and the list comes back empty.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView content = rows.getChildAt(i).findViewById(R.id.tv_content);
            // Rows without tv_content add nothing, which is why the picture message is absent from
            // the count at the end.
            if (content != null) texts.add(content.getText().toString());
        }
        return texts;
    }

    @Test
    public void aTextAndAPictureAreSentAndTheChatReloads() throws Exception {
        signIn(7, 3, "family_head");
        reply(LIST, "{\"status\":200,\"result\":[{\"message_id\":1,\"content_type\":\"text\",\"content\":\"How can we help?\","
                + "\"type\":\"reply\",\"ctime\":\"2026-01-01T10:00:00+08:00\",\"reply_user\":\"support\"}]}");
        CommonCloudStoreActivity store = Robolectric.buildActivity(CommonCloudStoreActivity.class).setup().get();
        TextView service = (TextView) store.findViewById(R.id.tv_cloud_store_custom_service);
        ((Spanned) service.getText()).getSpans(0, service.length(), ClickableSpan.class)[0].onClick(service);
        // The chat is built from the intent that the store's link started.
        final FeedbackActivity chat = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        assertTrue(until(() -> texts(chat).contains("How can we help?")));

        // The answer to the coming send is queued before the click that triggers it.
        reply(SEND, "{\"status\":200,\"result\":{\"message_id\":2,\"ctime\":\"2026-01-01T10:01:00+08:00\"}}");
        ((EditText) chat.findViewById(R.id.et_feedback_text)).setText("The camera is offline");
        chat.findViewById(R.id.btn_feedback_send).performClick();
        String text = sent(SEND);
        // The sent body is the failure message, so a mismatch prints what went out.
        assertTrue(text, text.contains("The camera is offline") && text.contains("\"content_type\":\"text\""));
        assertTrue(until(() -> texts(chat).contains("The camera is offline")));

        // An 8 by 8 PNG written to a temporary file serves as the picked picture.
        File picture = File.createTempFile("shot", ".png");
        Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(picture);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        reply(SEND, "{\"status\":200,\"result\":{\"message_id\":3,\"image_url\":\"https://img/shot.png\",\"ctime\":\"2026-01-01T10:02:00+08:00\"}}");
        chat.findViewById(R.id.btn_feedback_add).performClick();
        // The add button starts an activity for result; the result is delivered with the file's
        // URI as data, as a picker would return it.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // sent(SEND) is read again on each poll until it contains the image content type.
        assertTrue(until(() -> sent(SEND).contains("\"content_type\":\"image\"")));

        // pulled up at the bottom: the conversation is asked again and the support's new answer shows
        reply(LIST, "{\"status\":200,\"result\":[{\"message_id\":4,\"content_type\":\"text\",\"content\":\"We will look into it\","
                + "\"type\":\"reply\",\"ctime\":\"2026-01-01T10:03:00+08:00\",\"reply_user\":\"support\"}]}");
        ((SwipeToLoadLayout) chat.findViewById(R.id.layout_swipe)).setLoadingMore(true);
        // The new reply shows once the repeated list request is answered.
        assertTrue(until(() -> texts(chat).contains("We will look into it")));
        assertEquals(3, texts(chat).size()); // both replies and the text sent; the picture has no text
    }
}
