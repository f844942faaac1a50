/*
 * Drives the contact-change flow step by step through the page's controller, giving each server
 * path a canned reply, and checks what each request carried and what the page showed. The captcha
 * token from the first answer must reach the code check, and the bind token from that check must
 * reach the phone submission, so the steps must run in this order.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.usr.controller.ModifyContactController;

import org.junit.Test;
import org.robolectric.Robolectric;

/** B8: a new phone takes a code sent to the account, then one sent to the new phone; a phone in use is told. */
public class ModifyContactActivityTest extends ShellTest {

    @Test
    public void newPhoneIsStoredAfterBothCodes() {
        signIn(7, 3, "family_head");
        // Each path keeps its canned answer for the whole test; the 406 on add_new_contact is what
        // must later show the phone-in-use toast.
        reply("/account/supply_modify_contact/", "{\"status\":200,\"result\":{\"captcha_token\":\"c1\"}}");
        reply("/account/validate_ver_code/", "{\"status\":200,\"result\":{\"bind_token\":\"b1\"}}");
        reply("/account/add_new_contact/", "{\"status\":406}");
        final ModifyContactActivity page = Robolectric.buildActivity(ModifyContactActivity.class,
                new Intent(app, ModifyContactActivity.class).putExtra("user_id", 7).putExtra("modify_type", 2)).setup().get();
        ModifyContactController steps = (ModifyContactController) page.getPresenter();

        steps.sendFirstCode();
        assertTrue(until(() -> "c1".equals(TokenUtils.getCaptchaToken()))); // the code is on its way
        steps.verifyCode("1111", true);
        assertTrue(until(() -> page.findViewById(R.id.ll_modifycontact_second).getVisibility() == View.VISIBLE));
        // The check request must carry both the typed code and the token c1 from the first answer.
        String check = sent("/account/validate_ver_code/");
        assertTrue(check, check.contains("1111") && check.contains("c1"));

        steps.onSecondStep("13900139000");
        assertTrue(until(() -> page.getString(R.string.modify_account_phone_used).equals(toast())));
        // b1 comes only from the validate_ver_code answer, so finding it here shows the bind token
        // was passed on.
        assertTrue(sent("/account/add_new_contact/").contains("b1"));

        steps.submitNewAccount("13900139000", "2222");
        assertTrue(until(() -> page.isFinishing()));
        assertTrue(sent("/account/validate_bind_success/").contains("2222"));
        assertEquals("13900139000", UserLocalStore.loadUser().phone);
    }
}
