/*
 * Opens the About screen before each test and checks three of its rows: the update check, the user
 * agreement link and the share sheet. The update check is run twice on one path with two replies:
 * first up to date, then with a newer version offered.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.settings.activity.CustomWebActivity;
import com.cydalin.ui.settings.dialog.ShareDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A6/O4/O5: About checks for a newer version than the app's own, opens the user agreement, and shares the app where the app to share with is there. */
public class AboutActivityTest extends ShellTest {
    private AboutActivity page;

    @Before
    public void open() {
        page = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void checkUpdateSaysCurrentOrOpensTheUpgrade() {
        // Status 201 with no result is the reply the page shows as already up to date.
        reply("/v1/ota/common/check-upgrade/", "{\"status\":201}");
        page.findViewById(R.id.rl_about_upgrade).performClick();
        assertTrue(until(() -> page.getString(R.string.upgrade_result_is_new).equals(toast())));
        assertTrue(sent("/v1/ota/common/check-upgrade/").contains("\"current_version\":\"1.0.0\"")); // the app's own version
        // The second reply offers 9.9.9, newer than the app's own 1.0.0, so the page opens the
        // upgrade screen.
        reply("/v1/ota/common/check-upgrade/", "{\"status\":200,\"result\":{\"is_force\":false,\"versions\":[{\"version\":\"9.9.9\"}]}}");
        page.findViewById(R.id.rl_about_upgrade).performClick();
        // A one-element array, because the lambda can't assign a local. It keeps the intent, since
        // getNextStartedActivity removes each intent it returns.
        final Intent[] opened = {null};
        assertTrue(until(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(UpgradeActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    public void userAgreementOpensInTheAppsWebPage() {
        page.findViewById(R.id.rl_about_user).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppContext.getInstance().getAppConfig().getUserAgreementUrl(), web.getStringExtra("key_web_url"));
    }

    @Test
    public void shareSheetListsTheTargetsAndTellsAMissingApp() {
        // Both storage permissions are granted before the tap on the share row.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.rl_about_share).performClick();
        // The wait's result isn't asserted. The null check below fails the test if the sheet never
        // appears under the tag "share".
        until(() -> page.getSupportFragmentManager().findFragmentByTag("share") != null);
        ShareDialogFragment sheet = (ShareDialogFragment) page.getSupportFragmentManager().findFragmentByTag("share");
        assertNotNull(sheet);
        GridView grid = (GridView) sheet.getView().findViewById(R.id.share_list_gridview);
        // Five targets, the first labelled with share_list_wechat.
        assertEquals(5, grid.getAdapter().getCount());
        TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_item_text);
        assertEquals(page.getString(R.string.share_list_wechat), first.getText().toString());
        grid.performItemClick(null, 0, 0); // WeChat, which this phone doesn't have
        assertEquals(page.getString(R.string.share_wechat_client), toast());
    }
}
