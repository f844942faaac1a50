/*
 * Opens the voice assistant from the home screen's voice button, with recording permission
 * granted. It first expects the no-speech error with its message, then sends a typed request.
 * After waiting out the delay before the request is sent and the end of the spoken turn, it reads
 * back the texts of the conversation rows.
 */
package com.cydalin.ui.asr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.entrance.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** N1: the voice assistant, opened from the home tab, hears no speech on this phone and says so; a written request is answered. */
public class ASRMainActivityTest extends ShellTest {

    /**
     * Lays the list out at 480 px wide and at most 3000 px tall so the RecyclerView creates its
     * row views. It then collects the visible text of the given view id in each row; rows without
     * that view, or with it hidden, are skipped, and rows past the laid-out height are never seen.
     */
    private static List<String> said(ASRMainActivity assistant, int textId) {
        RecyclerView rows = (RecyclerView) assistant.findViewById(R.id.swipe_target);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE) texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void noSpeechIsToldAndAWrittenRequestIsAnswered() {
        signIn(7, 3, "family_head");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(until(() -> main.findViewById(R.id.btn_menu_voice) != null));
        main.findViewById(R.id.btn_menu_voice).performClick();
        // Granted before the assistant opens, so it can start listening as soon as it is set up.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ASRMainActivity assistant = Robolectric.buildActivity(ASRMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // it starts listening at once: nothing is heard
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // The error panel comes up with the "volume too small" message.
        assertTrue(until(() -> assistant.findViewById(R.id.ll_asr_main_err).getVisibility() == View.VISIBLE));
        assertEquals(assistant.getString(R.string.asr_err_volume_small),
                ((TextView) assistant.findViewById(R.id.tv_asr_main_err_msg)).getText().toString());

        // The extras map is empty.
        assertTrue(assistant.sendText("Turn on the hall lamp", new HashMap<String, Object>()));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the request goes out a second later
        assertTrue(until(() -> !assistant.isSpeaking())); // the turn is over
        // The answer row repeats the request, and the user's row shows it in quotation marks; each
        // list holds exactly one visible text.
        assertEquals("[Turn on the hall lamp]", said(assistant, R.id.tv_asr_ai).toString());
        assertEquals("[\"Turn on the hall lamp\"]", said(assistant, R.id.tv_asr_hum).toString());
    }
}
