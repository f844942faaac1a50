/*
 * Signs in user 7 as head of home 3 and drives the hand-over page through three steps: a tap with
 * no pick, picking the only other member, then a confirmed grant and the page's result.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** C11: before leaving, the owner hands the home to a member picked from the others (never to the owner). */
public class FamilyHeaderGrantActivityTest extends ShellTest {

    @Test
    public void ownerRoleGoesToThePickedMember() {
        signIn(7, 3, "family_head");
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":7,\"name\":\"Ann\",\"role\":\"family_head\"},"
                + "{\"user_id\":8,\"name\":\"Bob\",\"role\":\"family_member\",\"header_perm\":true}]}");
        reply("/home/grant_home_perm/", "{\"status\":200}");
        final FamilyHeaderGrantActivity page = Robolectric.buildActivity(FamilyHeaderGrantActivity.class,
                new Intent(app, FamilyHeaderGrantActivity.class).putExtra("family_id", 3)).setup().get();
        final ListView members = (ListView) page.findViewById(R.id.family_auth_member_list);
        // Ann, user 7 and the signed-in head, gets no row.
        assertTrue(until(() -> members.getAdapter().getCount() == 2)); // Bob, and the footer
        // getView builds the footer afresh for position 1. Its first child is the hand-over button
        // the test taps.
        final View handOver = ((ViewGroup) members.getAdapter().getView(1, null, members)).getChildAt(0); // the footer's button
        handOver.performClick(); // nobody picked yet
        assertEquals(page.getString(R.string.home_grant_select), toast());

        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0); // Bob
        handOver.performClick();
        // The confirm dialog's right button sends the grant.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        assertTrue(until(() -> page.isFinishing()));
        assertTrue(sent("/home/grant_home_perm/").contains("8"));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // With a default of true, this passes only if the result carries is_to_del as false.
        assertFalse(shadowOf(page).getResultIntent().getBooleanExtra("is_to_del", true));
        // After the grant, the signed-in user is no longer recorded as the home's head.
        assertFalse(FamilyManager.isFamilyHead());
    }
}
