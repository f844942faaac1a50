/*
 * Logs in through the login screen's fields and button against the test's cloud socket, which
 * knows only the accounts registered with socket.account, while the get_homes_by_user reply
 * decides where the app goes next. One home leads straight to MainActivity and two to
 * FamilySelectActivity. Malformed input must be refused with a toast and never reach the socket's
 * ServLogin handler.
 */
package com.cydalin.ui.usr.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.ui.LinkedTest;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** B1/B3: logging in on the login screen over the cloud socket, then the home entered or picked. */
public class LoginPresenterTest extends LinkedTest {
    private UserLoginActivity screen;

    private void open() {
        screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    private void logIn(String account, String password) {
        pointApp(); // each refusal drops the app's cached address; the lookup would give it again
        ((EditText) screen.findViewById(R.id.et_userlogin_mobile)).setText(account);
        ((EditText) screen.findViewById(R.id.et_userlogin_pwd)).setText(password);
        // Clicking the button starts the login; each caller waits for the outcome it expects.
        screen.findViewById(R.id.btn_userlogin_bind).performClick();
    }

    @Test
    public void aWrongPasswordIsRefusedThenTheRightOneEntersTheOnlyHome() throws Exception {
        // Both the phone and the e-mail are registered for user 42, so the later e-mail login must
        // store that id.
        socket.account("13800138000", "secret1", 42);
        socket.account("ann@example.com", "secret1", 42);
        reply("/home/get_homes_by_user/", "{\"status\":200,\"result\":[{\"id\":5,\"name\":\"Flat\",\"role\":\"family_head\"}]}");
        open();

        logIn("13800138000", "wrong12");
        assertTrue(until(() -> screen.getString(R.string.userlogin_account_orpwd_error).equals(toast())));
        // After a refusal the password field must be emptied.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_userlogin_pwd)).getText().toString());

        logIn("nobody@example.com", "secret1"); // no such account: the screen offers to register
        final String offer = screen.getString(R.string.userlogin_register_hint);
        // Waits for the latest dialog to show the register offer; the text view is null-checked
        // because the latest dialog may be one without that view.
        assertTrue(until(() -> {
            TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_dialog_text);
            return ShadowDialog.getLatestDialog().isShowing() && text != null && offer.equals(text.getText().toString());
        }));
        ShadowDialog.getLatestDialog().dismiss();

        logIn("ann@example.com", "secret1");
        assertTrue(until(() -> MainActivity.class.getName().equals(next(screen))));
        assertEquals(42, UserLocalStore.loadUser().user_id);
        assertEquals(5, FamilyManager.loadFamilyInfo().id);
        assertTrue(socket.linked(5000));
    }

    @Test
    public void severalHomesAreOfferedToPickFrom() throws Exception {
        socket.account("13800138000", "secret1", 43);
        reply("/home/get_homes_by_user/", "{\"status\":200,\"result\":[{\"id\":5},{\"id\":6}]}");
        open();
        logIn("13800138000", "secret1");
        assertTrue(until(() -> FamilySelectActivity.class.getName().equals(next(screen))));
    }

    @Test
    public void badInputIsRefusedBeforeAnythingIsSent() throws Exception {
        open();
        // Each row is account, password and the resource name of the expected toast; the last
        // account is an address padded with 60 x characters so that it is too long.
        String[][] cases = {{"12345", "secret1", "login_inputname_err"}, {"13800138000", "12345", "modify_pwd_pwderror"},
                {"a@b.co" + new String(new char[60]).replace('\0', 'x'), "secret1", "userregister_account_long"}};
        for (String[] c : cases) {
            logIn(c[0], c[1]);
            // Runs the main looper's pending tasks so the toast is posted before it is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Looks the resource up by name, because the cases hold names rather than R ids.
            int id = screen.getResources().getIdentifier(c[2], "string", screen.getPackageName());
            assertEquals(c[0], screen.getString(id), toast());
        }
        // None of the three inputs may produce a ServLogin request on the socket.
        assertEquals(0, socket.received("ezAppApp.ServLogin", 1, 300));
    }
}
