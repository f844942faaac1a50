/*
 * A check-upgrade reply with a version and an is_force flag makes the app flag an upgrade dialog.
 * The prompt then shows on the screen that is in front. The right button opens UpgradeActivity
 * with the version, and when the upgrade is forced the left button leaves the dialog open.
 */
package com.cydalin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.cydalin.spotmau.R;
import com.cydalin.ui.usr.activity.AboutActivity;
import com.cydalin.ui.usr.activity.UpgradeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** A6: a newer version found at start is offered on the next screen; a forced one can't be put off. */
public class BaseSpotmauActivityTest extends ShellTest {

    private AboutActivity screen;

    /**
     * Replies with version 9.9.9 and the given force flag. It then waits up to 5 s for
     * getNeedUpgradeDialog before bringing the screen back to the front and returning the newest
     * dialog.
     */
    private Dialog offered(boolean force) {
        reply("/v1/ota/common/check-upgrade/", "{\"status\":200,\"result\":{\"is_force\":" + force
                + ",\"versions\":[{\"version\":\"9.9.9\"}]}}");
        ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup();
        screen = c.get();
        screen.checkAppUpgrade();
        assertTrue(until(BaseSpotmauActivity::getNeedUpgradeDialog));
        c.pause().resume(); // the prompt waits for the screen in front
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void upgradeOpensTheDownloadScreen() {
        Dialog d = offered(false);
        // The right button opens the download screen, passing "version_str" with 9.9.9 in it.
        d.findViewById(R.id.dialog_right_button_text).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("version_str").contains("9.9.9"));
    }

    @Test
    public void aForcedUpgradeCannotBePutOff() {
        Dialog d = offered(true);
        // On a forced upgrade the left button does not close the dialog.
        d.findViewById(R.id.dialog_left_button_text).performClick();
        assertTrue(d.isShowing());
    }
}
