/*
 * Follows a user from a search by name to the found home's page. There the first application is
 * refused as blacklisted and the second is sent. The apply reply is swapped between the two taps.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.settings.activity.ApplyJoinFamilyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C2: a home is found by name, its page offers to apply, a blacklisted user is told, an application is sent. */
public class FamilySearchActivityTest extends ShellTest {

    @Test
    public void foundHomeOpensItsPageWhereTheUserApplies() {
        signIn(7, 0, "family_member");
        // no Wi-Fi: the search page then skips its LAN scan for homes (a CoAP broadcast)
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // One hit, home 12 named Flat. The application must later carry that id.
        reply("/search/home/", "{\"status\":200,\"result\":{\"total\":1,\"data\":[{\"id\":12,\"name\":\"Flat\"}]}}");
        final FamilySearchActivity search = Robolectric.buildActivity(FamilySearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_family_search)).setText("Flat");
        search.findViewById(R.id.btn_family_search).performClick();
        final ListView list = (ListView) search.findViewById(R.id.family_search_list);
        assertTrue(until(() -> list.getAdapter().getCount() == 1));
        assertTrue(sent("/search/home/").contains("Flat"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(ApplyJoinFamilyActivity.class.getName(), open.getComponent().getClassName());
        // The default is true, so this passes only if the page is told the user isn't in this
        // home.
        assertFalse(open.getBooleanExtra("is_family_binded", true));

        final ApplyJoinFamilyActivity home = Robolectric.buildActivity(ApplyJoinFamilyActivity.class, open).setup().get();
        // For a home not yet joined, the page shows the apply button and hides the go button.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_family_info_invite).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_family_info_go).getVisibility());
        // A 505 status is the reply the page reports with the blacklist toast.
        reply("/home_manage/join_apply/", "{\"status\":505}");
        home.findViewById(R.id.btn_family_info_invite).performClick();
        assertTrue(until(() -> home.getString(R.string.applyjoin_family_isblack).equals(toast())));
        reply("/home_manage/join_apply/", "{\"status\":200}");
        home.findViewById(R.id.btn_family_info_invite).performClick();
        assertTrue(until(() -> home.isFinishing()));
        assertTrue(sent("/home_manage/join_apply/").contains("12"));
    }
}
