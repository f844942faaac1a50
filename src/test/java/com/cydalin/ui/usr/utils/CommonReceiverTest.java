package com.cydalin.ui.usr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.user.AutoLoginService;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.LinkedTest;
import com.cydalin.ui.usr.activity.AboutActivity;
import com.cydalin.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.controller.ModifyNameController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A4/A5: a session the cloud refuses starts the silent login, which stops where the remembered password would be
 * read (kept under a key the code hides in staV1); a login elsewhere or a changed password, told over the cloud
 * socket, ends the session.
 */
public class CommonReceiverTest extends LinkedTest {

    @Test
    public void aRefusedSessionStartsTheSilentLoginWhichHasNoRememberedPassword() {
        loggedIn(7, 3, "family_head");
        reply("/account/modify_password/", "{\"status\":401}");
        ModifyUNameActivity page = Robolectric.buildActivity(ModifyUNameActivity.class,
                new Intent(app, ModifyUNameActivity.class).putExtra("modify_type", 1)).setup().get();
        ((ModifyNameController) page.getPresenter()).modifyPassword("secret11", "secret12", "secret12");
        final Intent[] started = {null};
        assertTrue(until(() -> {
            started[0] = shadowOf(app).getNextStartedService();
            return started[0] != null && AutoLoginService.class.getName().equals(started[0].getComponent().getClassName());
        }));
        ServiceController<AutoLoginService> silent = Robolectric.buildService(AutoLoginService.class, started[0]).create().startCommand(0, 1);
        assertTrue(until(() -> shadowOf(silent.get()).isStoppedBySelf()));
        assertNull(TokenUtils.getLoginPassword()); // the password login could not keep it
    }

    @Test
    public void kickedOffTheUserIsAskedToLogInAgain() throws Exception {
        loggedIn(7, 3, "family_head");
        final AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        socket.kickOff(1); // logged in on another phone
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(until(() -> TokenUtils.getCurrentUser() == null));
        assertFalse(GpbLibManager.getInstance().isUserLoggedIn()); // no silent re-login after it
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        assertEquals(UserLoginActivity.class.getName(), next(screen));
    }

    @Test
    public void aChangedPasswordOpensLogin() throws Exception {
        loggedIn(7, 3, "family_head");
        final AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        socket.kickOff(3);
        final String[] opened = {null};
        assertTrue(until(() -> (opened[0] = next(screen)) != null));
        assertEquals(UserLoginActivity.class.getName(), opened[0]);
        assertTrue(until(() -> TokenUtils.getCurrentUser() == null)); // logged out on the socket's thread, after the broadcast
        assertEquals(screen.getString(R.string.user_logout_pwdchanged), toast());
    }
}
