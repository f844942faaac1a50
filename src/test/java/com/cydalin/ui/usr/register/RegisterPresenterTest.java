package com.cydalin.ui.usr.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cydalin.spotmau.R;
import com.cydalin.ui.LinkedTest;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * B4: registering on the login screen's second page (captcha, then the account) reaches the cloud; the login that
 * follows needs the auto-login password the app was given, which it keeps under a key the code hides in staV1, so
 * it is refused before it reaches the cloud socket.
 */
public class RegisterPresenterTest extends LinkedTest {

    @Test
    public void registeringSendsTheAccountThenTheLoginStopsAtTheRememberedPassword() throws Exception {
        socket.account("13900139000", "secret1", 44);
        reply("/passport/send_register_captcha/", "{\"status\":200,\"result\":{\"captcha_token\":\"ct-1\"}}");
        reply("/passport/register/", "{\"status\":200,\"result\":{\"user_id\":44,\"user_token\":\"t-44\",\"autolog_password\":\"auto-44\"}}");
        final UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();

        ((EditText) screen.findViewById(R.id.et_register_mobile)).setText("13900139000");
        screen.findViewById(R.id.tv_register_getcode).performClick();
        assertTrue(sent("/passport/send_register_captcha/").contains("13900139000"));
        ((EditText) screen.findViewById(R.id.et_register_code)).setText("1234");
        ((EditText) screen.findViewById(R.id.et_register_pwd)).setText("secret1");
        screen.findViewById(R.id.btn_register_bind).performClick();
        String registered = sent("/passport/register/");
        assertTrue(registered, registered.contains("\"username\":\"13900139000\"") && registered.contains("\"password\":\"secret1\"")
                && registered.contains("\"captcha\":\"1234\"") && registered.contains("\"captcha_token\":\"ct-1\""));

        assertTrue(until(() -> screen.getString(R.string.userlogin_login_failed).equals(toast())));
        assertEquals(0, socket.received("ezAppApp.ServLogin", 1, 0));
    }

    @Test
    public void refusalsAndBadInputAreShown() {
        reply("/passport/register/", "{\"status\":406}");
        final UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        String[][] cases = {{"user@", "1234", "secret1", "modify_email_error"}, {"13900139000", "", "secret1", "register_vercode"},
                {"13900139000", "1234", "sec ret1", "modify_pwd_pwderror"}, {"user@example.com", "1234", "secret1", "register_account_already"}};
        for (final String[] c : cases) {
            ((EditText) screen.findViewById(R.id.et_register_mobile)).setText(c[0]);
            ((EditText) screen.findViewById(R.id.et_register_code)).setText(c[1]);
            ((EditText) screen.findViewById(R.id.et_register_pwd)).setText(c[2]);
            screen.findViewById(R.id.btn_register_bind).performClick();
            final String shown = screen.getString(screen.getResources().getIdentifier(c[3], "string", screen.getPackageName()));
            assertTrue(c[0] + " " + toast(), until(() -> shown.equals(toast())));
        }
    }
}
