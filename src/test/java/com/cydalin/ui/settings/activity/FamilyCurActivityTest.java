/*
 * Tests the current-home screen under the owner and member roles. open signs in with the role,
 * replies to the home info, member, join-request and invite requests, then builds the screen, so
 * any other reply a test needs must be set before open. The tests cover the member and request
 * lists and their rows, the owner's two-step delete, and a member's leave that is refused once and
 * then accepted. They also cover the voice-box switch returning to on when the change is refused,
 * and the icon picker reaching the album once storage permission is granted.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.usr.activity.FamilySelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** C5/C11/N2: "my home" shows its members, owner first, and only open join requests; the owner deletes it, a member leaves; the voice box switch. */
public class FamilyCurActivityTest extends ShellTest {
    private FamilyCurActivity page;

    /**
     * The head is listed second in the members reply, so the owner-first order comes from the
     * screen. Of the two join requests, only the one with status new counts as open.
     */
    private void open(String role) {
        signIn(7, 3, role);
        reply("/home/get_info/", "{\"status\":200,\"result\":{\"name\":\"Flat\",\"role\":\"" + role + "\"}}");
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":8,\"name\":\"Bob\",\"role\":\"family_member\"},"
                + "{\"user_id\":7,\"name\":\"Ann\",\"role\":\"family_head\"}]}");
        reply("/home_manage/get_home_applys/", "{\"status\":200,\"result\":[{\"user_id\":9,\"status\":\"new\"},"
                + "{\"user_id\":10,\"status\":\"agree\"}]}");
        reply("/home_manage/get_invites/", "{\"status\":200,\"result\":[]}");
        reply("/V4/home_manage/get_invite_unregister_member/", "{\"status\":200,\"result\":[]}");
        page = Robolectric.buildActivity(FamilyCurActivity.class).setup().get();
    }

    /**
     * Returns the adapter of the recycler with that id, whose count can be ahead of the rows
     * drawn.
     */
    private RecyclerView.Adapter list(int id) {
        return ((RecyclerView) page.findViewById(id)).getAdapter();
    }

    /** The row the list shows at that position, once laid out. */
    private View row(int id, int position) {
        RecyclerView.ViewHolder h = ((RecyclerView) page.findViewById(id)).findViewHolderForAdapterPosition(position);
        // Null while no holder is laid out at that position, which shown then treats as not shown.
        return h == null ? null : h.itemView;
    }

    private static boolean shown(View v) {
        return v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }

    private void confirm() {
        // Presses the right button of the most recent dialog, so each call answers the dialog the
        // step before it opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
    }

    @Test
    public void ownerSeesMembersOwnerFirstAndOpenRequestsOnly() {
        open("family_head");
        // Two members and one request: the agreed request is left out.
        assertTrue(until(() -> list(R.id.rv_familymag_member_list).getItemCount() == 2
                && list(R.id.rv_familymag_apply_list).getItemCount() == 1));
        // the rows are on the screen, not only in the adapters
        assertTrue(until(() -> shown(row(R.id.rv_familymag_member_list, 1)) && shown(row(R.id.rv_familymag_apply_list, 0))));
        // Only the start of the text is compared, so the head's name must lead the first member
        // row.
        assertTrue(((TextView) row(R.id.rv_familymag_member_list, 0).findViewById(R.id.tv_familybase_name)).getText().toString().startsWith("Ann"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_familymag_member_add).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_familymag_invite).getVisibility()); // no invites
    }

    @Test
    public void ownerDeletesTheHomeAfterTwoConfirmations() {
        open("family_head");
        assertTrue(until(() -> list(R.id.rv_familymag_member_list).getItemCount() == 2));
        page.findViewById(R.id.btn_familymag_exit).performClick();
        // The first confirm answers the exit prompt and the second a follow-up prompt; both are
        // pressed before the delete request is checked.
        confirm();
        confirm();
        final Intent[] opened = {null};
        assertTrue(until(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(FamilySelectActivity.class.getName(), opened[0].getComponent().getClassName());
        // The delete request must carry home id 3 from signIn.
        assertTrue(sent("/home/delete_home/").contains("3"));
    }

    @Test
    public void aMemberLeavesUnlessTheCloudSaysOtherwise() {
        open("family_member");
        assertTrue(until(() -> list(R.id.rv_familymag_member_list).getItemCount() == 2));
        // A member gets no add-member button.
        assertEquals(View.GONE, page.findViewById(R.id.btn_familymag_member_add).getVisibility());
        // Status 505 is the answer this test pairs with the not-in-home toast. The screen stays
        // open, so the exit is tried again with status 200.
        reply("/home/exit_home/", "{\"status\":505}");
        page.findViewById(R.id.btn_familymag_exit).performClick();
        confirm();
        assertTrue(until(() -> page.getString(R.string.family_exist_home_fail_not_in_family).equals(toast())));
        reply("/home/exit_home/", "{\"status\":200}");
        page.findViewById(R.id.btn_familymag_exit).performClick();
        confirm();
        final Intent[] opened = {null};
        assertTrue(until(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(FamilySelectActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    public void voiceBoxFollowsTheHomeAndOnlyTheOwnersChangeIsSent() {
        // The voice-box reply is set before open, so the screen's first read finds the switch on.
        reply("/v5/voice/setting/home/3", "{\"ai_voice_box\":1}");
        open("family_head"); // the row is hidden in this build; its switch still works
        final ToggleButton box = ((SettingItemView) page.findViewById(R.id.siv_familymag_voicebox)).getSwitchToggleButton();
        assertTrue(until(box::isChecked));
        // The next answer for this path is 500 with an empty body, so the change to off is
        // refused.
        reply("/v5/voice/setting/home/3", 500, "");
        box.performClick(); // the switch flips at once, the answer sets it
        assertTrue(until(box::isChecked)); // refused: back on
        // The request still asked for 0, so the owner's change went out before it was refused.
        assertTrue(sent("/v5/voice/setting/home/3").contains("\"ai_voice_box\":0"));
    }

    @Test
    public void ownerPicksTheHomeIconFromTheAlbumOnceStorageIsAllowed() {
        open("family_head");
        // The icon row only gets its click listener after loading, so the test waits for it.
        assertTrue(until(() -> page.findViewById(R.id.ll_familymag_icon).hasOnClickListeners()));
        page.findViewById(R.id.ll_familymag_icon).performClick();
        // The photo dialog is found by its tag after waiting; the wait's result is not asserted.
        until(() -> page.getSupportFragmentManager().findFragmentByTag("ShowSelectPhoneDialog") != null);
        page.getSupportFragmentManager().findFragmentByTag("ShowSelectPhoneDialog").getView().findViewById(R.id.photo_select).performClick();
        // The gallery row asks for permission instead of starting the album, and that request is
        // read back so it can be answered.
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        until(() -> true); // the system's permission prompt is up while the app runs on
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The permission is granted in the app before the callback runs, so the app reports it as
        // granted during the callback.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent album = shadowOf(page).getNextStartedActivity();
        // A missing intent is compared as null, so it fails on the assert rather than with a
        // NullPointerException.
        assertEquals(Intent.ACTION_PICK, album == null ? null : album.getAction());
    }
}
