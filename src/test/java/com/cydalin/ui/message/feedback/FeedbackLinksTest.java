/*
 * Loads one support reply whose content holds two linkapp links, one with go=phone and one with
 * go=url, into FeedbackActivity and checks the last row. The text must show only each link's name,
 * with no sending progress visible. The two clickable spans, in order, must start a dial intent
 * and CustomWebActivity with the url extra. Telephony is switched on before the page is built, and
 * the stored replies are deleted after the test.
 */
package com.cydalin.ui.message.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cydalin.business.feedback.controller.FeedbackController;
import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.settings.activity.CustomWebActivity;

import org.greenrobot.greendao.AbstractDao;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** O2: in a support reply a phone link opens the dialer and a web link a web page; a received reply shows no sending state. */
public class FeedbackLinksTest extends ShellTest {

    /**
     * Deletes the stored replies through the reflected static replyDao after each test.
     */
    @After
    public void forgetTheChat() {
        // the phone's copy of the chat outlives the test (the store keeps the first session's table)
        ReflectionHelpers.<AbstractDao<?, ?>>getStaticField(FeedbackController.class, "replyDao").deleteAll();
    }

    @Test
    public void aReplysLinksOpenWhatTheySay() {
        signIn(7, 3, "family_head");
        // Telephony is declared before the page is built; the phone link is then expected to start
        // ACTION_DIAL.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        reply("/v1/app/feedback/list/", "{\"status\":200,\"result\":[{\"message_id\":11,\"content_type\":\"text\",\"type\":\"reply\","
                + "\"ctime\":\"2024-05-03T10:00:00\",\"content\":\"Call linkapp://links.example?name=us&go=phone&phone=4000100&end=linkapp"
                + " or read linkapp://links.example?name=this&go=url&url=https://help.example/faq&end=linkapp\"}]}");
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        final RecyclerView list = page.findViewById(R.id.swipe_target);
        // Waits until the last row has been laid out with a text view, since the reply is read
        // from the last row.
        assertTrue(until(() -> list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_content) != null));
        TextView text = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_content);
        // Each link collapses to its name, us and this, between the surrounding words.
        assertEquals("Call us or read this", text.getText().toString());
        View sending = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.pb_sending);
        assertTrue(sending == null || !sending.isShown()); // received, not being sent

        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Span 0 is taken as the phone link and span 1 as the web link.
        links[0].onClick(text);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The link's phone value becomes a tel: URI.
        assertEquals("tel:4000100", dial.getDataString());
        links[1].onClick(text);
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), web.getComponent().getClassName());
        // The link's url value is passed through the key_web_url extra.
        assertEquals("https://help.example/faq", web.getStringExtra("key_web_url"));
    }
}
