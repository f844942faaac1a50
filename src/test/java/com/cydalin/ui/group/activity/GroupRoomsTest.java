/*
 * Covers creating and editing rooms. GroupCreateActivity lists the home's members except the
 * owner, refuses an empty name with a toast, and after a named save posts the room and opens
 * GroupDetailActivity. GroupListManageActivity shows rooms from the scene manager after loadRooms
 * has staged ZONES and waited for both. row binds a list position on a detached parent, and
 * menuAfterLongPress reports whether a long press opened a new popup. An owner gets a menu on the
 * Kitchen row but not on the default one, and deleting through it removes zone 3. A member gets no
 * menu at all.
 */
package com.cydalin.ui.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydalin.spotmau.R;
import com.cydalin.main.ComponentLocator;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.device.view.ClearableEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** D3: rooms — a new one takes the home's members (not the owner) and opens; only the owner edits a room, never the default one. */
public class GroupRoomsTest extends ShellTest {
    /**
     * Zone 1 is the default room and sits first in the list, so row 0 is always the one that must
     * refuse edits.
     */
    private static final String ZONES = "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true},"
            + "{\"zone_id\":3,\"zone_name\":\"Kitchen\"}]}";

    private static void loadRooms() {
        reply("/home/get_zone_list", ZONES);
        ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", null); // as the home tabs do
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().size() == 2));
    }

    @Test
    public void newRoomTakesTheMembersAndOpens() {
        signIn(7, 3, "family_head");
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":7,\"name\":\"Ann\",\"role\":\"family_head\"},"
                + "{\"user_id\":8,\"name\":\"Bob\",\"role\":\"family_member\"}]}");
        final GroupCreateActivity page = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
        final RecyclerView members = (RecyclerView) page.findViewById(R.id.rv_zonecreate_member);
        assertTrue(until(() -> members.getAdapter().getItemCount() == 2)); // Bob and the footer
        // With the name still empty the save must stop at a toast, before any create request is
        // made.
        page.findViewById(R.id.tv_titlebar_right).performClick();
        assertEquals(page.getString(R.string.room_detail_name_empty), toast());

        ((ClearableEditText) page.findViewById(R.id.et_zone_create)).getEditText().setText("Pantry");
        reply("/home/create_zone", "{\"status\":200,\"result\":{\"zone_id\":9}}");
        page.findViewById(R.id.tv_titlebar_right).performClick();
        final Intent[] opened = {null};
        assertTrue(until(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(GroupDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        String body = sent("/home/create_zone");
        // Though only Bob is listed, the body must carry Bob with role 10 and also the owner, user
        // 7, with role 1.
        assertTrue(body, body.contains("Pantry") && body.contains("{\"id\":8,\"role\":10}") && body.contains("{\"id\":7,\"role\":1}"));
    }

    private View row(GroupListManageActivity page, int position) {
        RecyclerView.Adapter a = ((RecyclerView) page.findViewById(R.id.zone_manage_list_view)).getAdapter();
        RecyclerView.ViewHolder h = a.onCreateViewHolder(new FrameLayout(page), a.getItemViewType(position));
        a.onBindViewHolder(h, position);
        return h.itemView;
    }

    /**
     * Popups are compared by identity: if the long press opened none, the latest popup is still
     * the earlier one and null is returned.
     */
    private PopupWindow menuAfterLongPress(View row) {
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        row.performLongClick();
        PopupWindow now = shadowOf(app).getLatestPopupWindow();
        return now == before ? null : now;
    }

    @Test
    public void ownerDeletesARoomButNotTheDefaultOne() {
        signIn(7, 3, "family_head");
        loadRooms();
        GroupListManageActivity page = Robolectric.buildActivity(GroupListManageActivity.class).setup().get();
        assertNull(menuAfterLongPress(row(page, 0))); // "Home", the default room
        PopupWindow menu = menuAfterLongPress(row(page, 1));
        ListView items = (ListView) menu.getContentView();
        // Item 1 of the menu list is Delete; the view argument is null because no row view is
        // needed.
        items.performItemClick(null, 1, 1); // Delete
        // Staged before the confirm button is pressed, since the confirmation sends the request.
        reply("/home/del_zone", "{\"status\":200}");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        // The manager must drop the Kitchen, leaving one zone, and the request body must name zone
        // 3.
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().size() == 1));
        assertTrue(sent("/home/del_zone").contains("3"));
        assertEquals(page.getString(R.string.zone_manager_delete_suc), toast());
    }

    @Test
    public void aMemberCannotEditRooms() {
        // User 8 signs in to the same home as a plain member, with no owner rights.
        signIn(8, 3, "family_member");
        loadRooms();
        GroupListManageActivity page = Robolectric.buildActivity(GroupListManageActivity.class).setup().get();
        assertNull(menuAfterLongPress(row(page, 1)));
    }
}
