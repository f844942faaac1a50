package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** C11 from the home list: the owner's home card deletes the home, a member's leaves it. */
public class ApplyJoinFamilyActivityTest extends ShellTest {

    /** The page a home card of the home list opens for a home the user is in. */
    private ApplyJoinFamilyActivity card(String role) {
        FamilyInfo home = new FamilyInfo();
        home.id = 5;
        home.name = "Cabin";
        home.role = role;
        Activity list = Robolectric.setupActivity(Activity.class);
        ActivityLauncher.openApplyJoinFamily(list, home, true, false);
        return Robolectric.buildActivity(ApplyJoinFamilyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
    }

    @Test
    public void ownerDeletesTheHomeAndAMemberLeavesIt() {
        signIn(7, 3, "family_head");
        card("family_head").findViewById(R.id.btn_family_info_del).performClick();
        confirm(); // delete rather than hand the home over
        confirm();
        assertTrue(sent("/home/delete_home/").contains("\"home_id\":5"));

        card("family_member").findViewById(R.id.btn_family_info_logout).performClick();
        confirm();
        assertTrue(sent("/home/exit_home/").contains("\"home_id\":5"));
    }
}
