/*
 * Covers choosing a room's members. Zones are loaded into the scene manager and awaited, and the
 * home's members are staged before GroupMemberManageActivity opens for zone 3. The list must leave
 * out the owner, start with the room's current members ticked, and end with a footer row. Saving
 * sends each ticked member with a role: an existing member keeps theirs and a newly ticked one
 * gets the user role. The second test changes the current home with FamilyManager.setId and
 * expects a new page to ask for that home's members and show them.
 */
package com.cydalin.ui.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** D5: who may use a room: its members come ticked, the owner isn't offered, a manager keeps the role, a new one is a user. */
public class GroupMemberManageActivityTest extends ShellTest {

    @Test
    public void ticksBecomeTheRoomsMembers() {
        signIn(7, 3, "family_head");
        // Kitchen already binds user 8 with role 1, so Bob must come pre-ticked with that role.
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true},"
                + "{\"zone_id\":3,\"zone_name\":\"Kitchen\",\"bind_users\":[{\"id\":8,\"role\":1}]}]}");
        ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", null);
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().size() == 2));
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":7,\"name\":\"Ann\",\"role\":\"family_head\"},"
                + "{\"user_id\":8,\"name\":\"Bob\",\"role\":\"family_member\"},{\"user_id\":9,\"name\":\"Cy\",\"role\":\"family_member\"}]}");
        reply("/home/update_zone", "{\"status\":200}");
        final GroupMemberManageActivity page = Robolectric.buildActivity(GroupMemberManageActivity.class,
                new Intent(app, GroupMemberManageActivity.class).putExtra("zone_id", 3)).setup().get();
        final RecyclerView.Adapter list = ((RecyclerView) page.findViewById(R.id.rv_zonemag_member)).getAdapter();
        // Three rows come from two members plus the footer; Ann, user 7 and the owner, is not
        // offered.
        assertTrue(until(() -> list.getItemCount() == 3)); // Bob, Cy and the footer
        // Position 1 is Cy, bound by hand on a detached parent so no layout is needed.
        RecyclerView.ViewHolder cy = list.onCreateViewHolder(new FrameLayout(page), list.getItemViewType(1));
        list.onBindViewHolder(cy, 1);
        cy.itemView.performClick(); // tick Cy
        page.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(until(() -> page.isFinishing()));
        String body = sent("/home/update_zone");
        // Bob is sent with his existing role 1 and the newly ticked Cy with role 10.
        assertTrue(body, body.contains("{\"id\":8,\"role\":1}") && body.contains("{\"id\":9,\"role\":10}"));
        assertEquals(page.getString(R.string.room_member_set_succ), toast());
    }

    @Test
    public void afterAHomeSwitchTheNewHomesMembersAreOffered() {
        signIn(7, 3, "family_head");
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":3,\"zone_name\":\"Kitchen\"}]}");
        ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", null);
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().size() == 1));
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":8,\"name\":\"Bob\",\"role\":\"family_member\"}]}");
        RecyclerView.Adapter flat = ((RecyclerView) Robolectric.buildActivity(GroupMemberManageActivity.class,
                new Intent(app, GroupMemberManageActivity.class).putExtra("zone_id", 3)).setup().get().findViewById(R.id.rv_zonemag_member)).getAdapter();
        // Two rows here are Bob and the footer, so the first home's list has been loaded before
        // the switch.
        assertTrue(until(() -> flat.getItemCount() == 2)); // Bob and the footer
        // The home id changes while the zone list stays as loaded; only the members request
        // depends on it.
        FamilyManager.setId(5); // another home
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":9,\"name\":\"Cy\",\"role\":\"family_member\"},"
                + "{\"user_id\":10,\"name\":\"Di\",\"role\":\"family_member\"}]}");
        RecyclerView.Adapter cabin = ((RecyclerView) Robolectric.buildActivity(GroupMemberManageActivity.class,
                new Intent(app, GroupMemberManageActivity.class).putExtra("zone_id", 3)).setup().get().findViewById(R.id.rv_zonemag_member)).getAdapter();
        assertTrue(until(() -> cabin.getItemCount() == 3)); // Cy, Di and the footer
        // The second page must ask with home_id 5, so the new list comes from the switched home
        // and not from the earlier answer.
        assertTrue(sent("/home/get_members/").contains("\"home_id\":5"));
    }
}
