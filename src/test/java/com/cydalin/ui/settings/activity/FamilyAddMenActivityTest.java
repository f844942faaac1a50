/*
 * Tests inviting a member by phone from the add-member screen: the number goes into the phone
 * field and the title bar's right button submits it. A malformed number gets a toast. A number the
 * user search finds leads, after a confirm dialog, to an invite by that user's id. A number with
 * no account leads to an unregistered invite that carries the phone and the typed name, after
 * which the screen finishes with a result.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.usr.adapter.CustomUserEditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** C7: a member is invited by phone: a registered user by id (one already in is told), anyone else by phone. */
public class FamilyAddMenActivityTest extends ShellTest {
    /**
     * The add-member screen opened in setup for a signed-in head of home 3.
     */
    private FamilyAddMenActivity page;

    @Before
    public void open() {
        signIn(7, 3, "family_head");
        page = Robolectric.buildActivity(FamilyAddMenActivity.class).setup().get();
    }

    private void invite(String phone) {
        ((CustomUserEditText) page.findViewById(R.id.et_familyaddmen_phone)).setTextMsg(phone);
        page.findViewById(R.id.tv_titlebar_right).performClick();
    }

    private void confirmWhenAsked() {
        // Counts the dialogs shown so far and waits for a new one, so an earlier dialog is never
        // the one confirmed.
        final int before = ShadowDialog.getShownDialogs().size();
        assertTrue(until(() -> ShadowDialog.getShownDialogs().size() > before));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
    }

    @Test
    public void registeredUserIsInvitedByIdAndAMemberAlreadyInIsTold() {
        // A value with letters is refused with the account-format toast.
        invite("12ab");
        assertEquals(page.getString(R.string.userregister_account_error), toast());
        reply("/search/user/", "{\"status\":200,\"result\":{\"total\":1,\"data\":[{\"user_id\":8,\"phone\":\"13900139000\"}]}}");
        // Status 406 from the invite is the answer this test pairs with the already-a-member
        // toast.
        reply("/home_manage/invite_member/", "{\"status\":406}");
        invite("13900139000");
        confirmWhenAsked();
        assertTrue(until(() -> page.getString(R.string.family_register_invite_already_men).equals(toast())));
        // The found user's id 8 must appear in the invite request.
        assertTrue(sent("/home_manage/invite_member/").contains("8"));
    }

    @Test
    public void someoneWithoutAnAccountIsInvitedByPhone() {
        reply("/search/user/", "{\"status\":200,\"result\":{\"total\":0,\"data\":[]}}");
        reply("/V4/home_manage/invite_unregister_member/", "{\"status\":200}");
        ((CustomUserEditText) page.findViewById(R.id.et_familyaddmen_nname)).setTextMsg("Gran");
        invite("13900139000");
        confirmWhenAsked();
        assertTrue(until(() -> page.isFinishing()));
        // The type extra must be 2 on the unregistered path; -1 is only the default returned when
        // the extra is missing.
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("type", -1));
        String body = sent("/V4/home_manage/invite_unregister_member/");
        assertTrue(body, body.contains("13900139000") && body.contains("Gran"));
    }
}
