/*
 * Checks the notice shown when a voice file is first chosen on the add-voice page for doorbell
 * mdb1. The notice's text carries a clickable Agreement span. That span opens the in-app web page
 * at the configured user agreement address. The confirm button starts disabled and becomes usable
 * once the checkbox is ticked. Confirming then starts the voice picker.
 */
package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.settings.activity.CustomWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** I4: before a first voice file is picked, the notice links to the user agreement and must be accepted. */
public class VoiceNoticeTest extends ShellTest {

    @Test
    public void theNoticeLinksToTheAgreementAndMustBeAccepted() {
        signIn(7, 3, "family_head");
        device("mdb1", "Front doorbell", CategoryType.MDB);
        MdbAddVoiceActivity page = Robolectric.buildActivity(MdbAddVoiceActivity.class,
                new Intent().putExtra("device_id", "mdb1")).setup().get();
        // Choosing a file shows the notice first instead of opening the picker.
        page.findViewById(R.id.btn_voice_select).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        TextView text = notice.findViewById(R.id.agree_tv);
        // The link is the first ClickableSpan in the notice text; its span range must cover
        // exactly the word Agreement.
        ClickableSpan[] link = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Agreement", text.getText().subSequence(((Spanned) text.getText()).getSpanStart(link[0]),
                ((Spanned) text.getText()).getSpanEnd(link[0])).toString());
        // The span is clicked directly; the test does not tap the text.
        link[0].onClick(text);
        Intent agreement = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(AppContext.getInstance().getAppConfig().getUserAgreementUrl(), agreement.getStringExtra("key_web_url"));

        // The confirm button is disabled until the checkbox is ticked.
        assertFalse(notice.findViewById(R.id.dialog_right_button_text).isEnabled());
        ((CheckBox) notice.findViewById(R.id.checkbox)).setChecked(true);
        notice.findViewById(R.id.dialog_right_button_text).performClick();
        // Only after acceptance does confirming start the voice picker.
        assertEquals(MdbVoiceSelectActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
