/*
 * Reaches a member's page the way the owner does: it taps Bob's row in the home's member list and
 * starts the activity from the intent that tap produced. Removing and blacklisting each post Bob's
 * id 8 after the confirm dialog and finish the page. The blacklist page then lists him until its
 * move-out action empties it. The privilege row opens the device-privilege editor, and its saved
 * switch is checked in the body posted for member 8 of home 3.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** C9/C10: the owner opens a member from "my home", removes or blacklists them, lifts the block, and saves their door privileges. */
public class FamilyMemInfoActivityTest extends ShellTest {

    /** Bob's page, opened from his row in "my home" as the owner sees it. */
    private FamilyMemInfoActivity openBob() {
        // The session is user 7, the owner, in home 3; home 3 and member 8 make up the privilege
        // path used in the last test.
        signIn(7, 3, "family_head");
        reply("/home/get_info/", "{\"status\":200,\"result\":{\"name\":\"Flat\",\"role\":\"family_head\"}}");
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":8,\"name\":\"Bob\",\"role\":\"family_member\",\"phone\":\"13900139000\"},"
                + "{\"user_id\":7,\"name\":\"Ann\",\"role\":\"family_head\"}]}");
        FamilyCurActivity home = Robolectric.buildActivity(FamilyCurActivity.class).setup().get();
        final RecyclerView members = (RecyclerView) home.findViewById(R.id.rv_familymag_member_list);
        assertTrue(until(() -> members.getAdapter().getItemCount() == 2));
        // The RecyclerView gets no layout pass from a parent here, so it is measured 480 wide and
        // up to 1600 tall and laid out by hand; without this, findViewHolderForAdapterPosition has
        // no holder to return.
        members.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        members.layout(0, 0, 480, members.getMeasuredHeight());
        members.findViewHolderForAdapterPosition(1).itemView.performClick(); // Bob, after the owner
        Intent bob = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(FamilyMemInfoActivity.class, bob).setup().get();
    }

    /**
     * Presses the right-hand button of the most recent dialog, the confirm step that removing,
     * blacklisting and moving out each ask for here.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
    }

    @Test
    public void aMemberIsRemoved() {
        final FamilyMemInfoActivity bob = openBob();
        reply("/home/delete_user/", "{\"status\":200}");
        bob.findViewById(R.id.tv_familymeminfo_del).performClick();
        confirm();
        assertTrue(sent("/home/delete_user/").contains("\"del_user_id\":8"));
        assertTrue(until(bob::isFinishing));
        assertEquals(bob.getString(R.string.familymem_del_succes), toast());
    }

    @Test
    public void aBlacklistedMemberIsListedUntilTheBlockIsLifted() {
        final FamilyMemInfoActivity bob = openBob();
        bob.findViewById(R.id.tv_familymeminfo_black).performClick();
        confirm();
        assertTrue(sent("/home/add_black_user/").contains("\"black_user_id\":8"));
        assertTrue(until(bob::isFinishing));

        reply("/home/get_blacklist/", "{\"status\":200,\"result\":[{\"user_id\":8,\"name\":\"Bob\",\"phone\":\"13900139000\"}]}");
        final FamilyBlackActivity blacklist = Robolectric.buildActivity(FamilyBlackActivity.class).setup().get();
        final ListView rows = (ListView) blacklist.findViewById(R.id.lv_blacklist_list);
        assertTrue(until(() -> rows.getAdapter().getCount() == 1));
        // The empty list is set before the move-out so that the reload after it finds no rows and
        // the empty layout becomes visible.
        reply("/home/get_blacklist/", "{\"status\":200,\"result\":[]}");
        // getView builds a fresh row straight from the adapter instead of relying on one the
        // ListView has laid out.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_blacklist_moveout).performClick();
        confirm();
        assertTrue(sent("/home/delete_black_user/").contains("\"black_user_id\":8"));
        assertTrue(until(() -> blacklist.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aMembersRemoteUnlockIsSavedPerDoor() {
        // The door and its privilege answer are set before Bob's page opens, because that page
        // shows the door's name in its privilege row once it loads.
        device("S1", "Front door", CategoryType.SmartDoor);
        reply("/v5/device/privilege/3/8", "[{\"device_id\":\"S1\",\"name\":\"Front door\","
                + "\"privileges\":[{\"id\":\"remote_unlock\",\"name\":\"Remote unlock\",\"value\":0}]}]");
        final FamilyMemInfoActivity bob = openBob();
        final SettingItemView doors = (SettingItemView) bob.findViewById(R.id.siv_familymeminfo_privilege);
        assertTrue(until(() -> "Front door".equals(doors.getContentTextView().getText().toString())));
        doors.performClick();
        FamilyDevPrivilegeActivity editor = Robolectric.buildActivity(FamilyDevPrivilegeActivity.class,
                shadowOf(bob).getNextStartedActivity()).setup().get();

        ExpandableListView list = (ExpandableListView) editor.findViewById(R.id.lv_family_dev_pri_list);
        assertTrue(until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1));
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        ToggleButton unlock = ((SettingItemView) row.findViewById(R.id.siv_family_dev_pri)).getSwitchToggleButton();
        unlock.setPressed(true); // a finger on the switch
        unlock.performClick();
        ((CustomTitlebar) editor.findViewById(R.id.tb_family_dev_pri_titlebar)).findViewById(R.id.tv_titlebar_right).performClick();
        // The check matches the start of the entry, device id then value 1, as it appears in the
        // posted body.
        assertTrue(until(() -> sent("/v5/device/privilege/3/8").contains("{\"device_id\":\"S1\",\"value\":1")));
        assertTrue(until(editor::isFinishing));
    }
}
