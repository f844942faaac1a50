/*
 * Walks the password reset from the login screen: the typed account rides the forgot-password
 * intent into the reset page, which asks for a captcha for it, and the captcha token from that
 * answer must go with the reset request. The first reset is answered 403 and the second one
 * succeeds, so one page shows both the code error and the way back to login.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** B5: a forgotten password is reset, from the login screen, with the code sent to the typed account; a wrong code is told. */
public class UserGetPwdActivityTest extends ShellTest {

    @Test
    public void codeIsSentThenTheNewPasswordLeadsBackToLogin() {
        reply("/passport/send_resetpwd_captcha/", "{\"status\":200,\"result\":{\"captcha_token\":\"tk9\"}}");
        reply("/passport/reset_password/", "{\"status\":403}");
        // "forgot password" on the login screen hands the typed account on
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_userlogin_mobile)).setText("13800138000");
        login.findViewById(R.id.tv_userlogin_forgoetpwd).performClick();
        // The reset page is built from this intent, so the account it shows can only have come
        // from the login screen.
        Intent reset = shadowOf(login).getNextStartedActivity();
        final UserGetPwdActivity a = Robolectric.buildActivity(UserGetPwdActivity.class, reset).setup().get();
        assertEquals("13800138000", ((EditText) a.findViewById(R.id.et_pwdreset_account)).getText().toString());
        assertTrue(sent("/passport/send_resetpwd_captcha/").contains("13800138000"));
        assertTrue(until(() -> a.getString(R.string.getcode_success_phone).equals(toast())));

        ((EditText) a.findViewById(R.id.et_pwdreset_code)).setText("1234");
        ((EditText) a.findViewById(R.id.et_pwdreset_newpwd)).setText("secret12");
        a.findViewById(R.id.btn_submit).performClick();
        // Waits without asserting, so after a timeout the next line fails with the actual toast in
        // its message.
        until(() -> a.getString(R.string.register_vercode_error).equals(toast()));
        assertEquals(a.getString(R.string.register_vercode_error), toast());
        assertTrue(sent("/passport/reset_password/").contains("tk9"));

        // The new canned reply replaces the 403, so the same submit now succeeds.
        reply("/passport/reset_password/", "{\"status\":200,\"result\":{\"user_id\":7,\"user_token\":\"t\"}}");
        a.findViewById(R.id.btn_submit).performClick();
        final String[] opened = {null};
        until(() -> (opened[0] = next(a)) != null);
        assertEquals(UserLoginActivity.class.getName(), opened[0]);
    }
}
