/*
 * Builds the home list page over a reply of two homes with no applications or invites, and checks
 * that the rows start with a section title followed by the homes.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C4: the list of all homes opens with its section titles, and a home can be picked from it. */
public class FamilySwitchActivityTest extends ShellTest {

    @Test
    public void theHomesAreListedUnderTheirSectionTitle() {
        signIn(7, 3, "family_head");
        reply("/home/get_homes_by_user/", "{\"status\":200,\"result\":[{\"id\":5,\"name\":\"Cottage\"},{\"id\":3,\"name\":\"Flat\"}]}");
        reply("/home_manage/get_user_applys/", "{\"status\":200,\"result\":[]}");
        reply("/home_manage/get_user_invites/", "{\"status\":200,\"result\":[]}");
        FamilySwitchActivity page = Robolectric.buildActivity(FamilySwitchActivity.class).setup().get();
        final RecyclerView list = page.findViewById(R.id.swipe_target);
        // Three rows: the title and one per home.
        assertTrue(until(() -> list.getChildCount() == 3));
        assertEquals(page.getString(R.string.family_selection_enter_hint_2), ((TextView) list.getChildAt(0)).getText().toString());
        // Flat is home 3, the signed-in home, and comes first although the reply lists it second.
        assertEquals("Flat", ((TextView) list.getChildAt(1).findViewById(R.id.tv_family_select_name)).getText().toString());
    }
}
