package com.cydalin.ui.usr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessage;
import com.cydalin.spotmau.user.AutoLoginService;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.usr.activity.AboutActivity;
import com.cydalin.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.controller.ModifyNameController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A4/A5: a session the cloud refuses is renewed silently; a login elsewhere or a changed password, told over GPB, ends it. */
public class CommonReceiverTest extends ShellTest {

    private static void gpb(int status) {
        PushMessage m = new PushMessage();
        m.setType(11);
        m.setStatus(status);
        UserManager.getInstance().onMessage(m);
    }

    @Test
    public void aRefusedSessionStartsTheSilentLogin() {
        signIn(7, 3, "family_head");
        reply("/account/modify_password/", "{\"status\":401}");
        ModifyUNameActivity page = Robolectric.buildActivity(ModifyUNameActivity.class,
                new Intent(app, ModifyUNameActivity.class).putExtra("modify_type", 1)).setup().get();
        ((ModifyNameController) page.getPresenter()).modifyPassword("secret11", "secret12", "secret12");
        assertTrue(until(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            return started != null && AutoLoginService.class.getName().equals(started.getComponent().getClassName());
        }));
    }

    @Test
    public void kickedOffTheUserIsAskedToLogInAgain() {
        signIn(7, 3, "family_head");
        final AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        gpb(1218); // logged in on another phone
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertNull(TokenUtils.getCurrentUser());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        assertEquals(UserLoginActivity.class.getName(), next(screen));
    }

    @Test
    public void aChangedPasswordOpensLoginAndForgetsTheSavedOne() {
        signIn(7, 3, "family_head");
        TokenUtils.saveLoginPassword("secret1");
        final AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        gpb(1213);
        final String[] opened = {null};
        assertTrue(until(() -> (opened[0] = next(screen)) != null));
        assertEquals(UserLoginActivity.class.getName(), opened[0]);
        assertNull(TokenUtils.getLoginPassword());
        assertEquals(screen.getString(R.string.user_logout_pwdchanged), toast());
    }
}
