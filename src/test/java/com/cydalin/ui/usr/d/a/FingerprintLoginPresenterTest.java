package com.cydalin.ui.usr.d.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.LinkedTest;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.utils.FingerprintCallback;
import com.cydalin.ui.usr.utils.FingerprintLoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * B2: the fingerprint page counts misses and, on a match, logs in with the saved account and the remembered
 * password. The sensor's answers come as FingerprintLoginManager hands them on (the Android keystore it listens
 * with is not on this host). The remembered password is kept under a key the code hides in staV1, so the login
 * after a match is refused before it reaches the cloud socket.
 */
public class FingerprintLoginPresenterTest extends LinkedTest {

    @Test
    public void fiveMissesGoBackToThePasswordAndAMatchLogsInAsFarAsThePasswordGoes() throws Exception {
        loggedIn(7, 5, "family_head"); // the account is saved by a password login
        final UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        screen.switchFragment(2, 2); // as the password page's switch link does
        until(() -> screen.findViewById(R.id.tv_fingerp_status) != null);
        FingerprintCallback sensor = new FingerprintCallback((Handler) ReflectionHelpers.getField(FingerprintLoginManager.getInstance(), "resultHandler"));
        final TextView status = screen.findViewById(R.id.tv_fingerp_status);

        sensor.onAuthenticationFailed();
        assertTrue(until(() -> screen.getString(R.string.login_fingerprint_failed).equals(status.getText().toString())));
        sensor.onAuthenticationSucceeded(null);
        assertTrue(until(() -> screen.getString(R.string.login_fingerprint_success).equals(status.getText().toString())));
        assertTrue(until(() -> screen.getString(R.string.userlogin_login_failed).equals(toast())));
        assertEquals(1, socket.received("ezAppApp.ServLogin", 1, 0)); // only the password login reached the socket

        for (int i = 0; i < 4; i++) sensor.onAuthenticationFailed();
        assertTrue(until(() -> screen.getString(R.string.login_fingerprint_error_5).equals(status.getText().toString())));
    }
}
