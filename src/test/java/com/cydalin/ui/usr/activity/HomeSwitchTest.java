/*
 * Checks two ways of changing the current home: entering another home from the full list, and
 * picking one in the home tab's switcher dialog. Before each test the user is signed in to home 3,
 * named Flat, and the homes reply lists Cabin (5, as member) and Flat (3, as head). After a
 * switch, FamilyManager must point at Cabin, and the main screen must load home 5 and show its
 * name.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.settings.activity.ApplyJoinFamilyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** C4: the current home is switched from the list of all homes and from the home tab's switcher. */
public class HomeSwitchTest extends ShellTest {

    @Before
    public void homes() {
        signIn(7, 3, "family_head");
        FamilyManager.setName("Flat");
        reply("/home/get_homes_by_user/", "{\"status\":200,\"result\":[{\"id\":5,\"name\":\"Cabin\",\"role\":\"family_member\"},"
                + "{\"id\":3,\"name\":\"Flat\",\"role\":\"family_head\"}]}");
    }

    /**
     * Lays the list out at 480 px wide and up to 1600 px tall so RecyclerView binds its rows, then
     * returns the row at the given adapter position. A position left unbound gives a null holder
     * and a NullPointerException.
     */
    private static View laidOut(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The home tab's title, once the tab is shown. */
    private static String title(MainActivity main) {
        Button title = (Button) main.findViewById(R.id.btn_home_title);
        // Null until the home tab has inflated its title, so the waits below keep polling rather
        // than throwing.
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void anotherHomeFromTheListIsEnteredAndBecomesCurrent() {
        FamilySwitchActivity page = Robolectric.buildActivity(FamilySwitchActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) page.findViewById(R.id.swipe_target);
        assertTrue(until(() -> rows.getAdapter().getItemCount() == 3)); // title, then the current home first
        assertEquals(page.getString(R.string.family_cur_hint),
                ((TextView) laidOut(rows, 1).findViewById(R.id.tv_cur_family)).getText().toString());
        laidOut(rows, 2).performClick(); // Cabin
        Intent info = shadowOf(page).getNextStartedActivity();
        assertEquals(ApplyJoinFamilyActivity.class.getName(), info.getComponent().getClassName());

        ApplyJoinFamilyActivity cabin = Robolectric.buildActivity(ApplyJoinFamilyActivity.class, info).setup().get();
        cabin.findViewById(R.id.btn_family_info_go).performClick();
        assertEquals(5, FamilyManager.getId());
        // The role comes from the homes reply, where Cabin is listed as family_member.
        assertEquals("family_member", FamilyManager.loadFamilyInfo().role);
        Intent home = shadowOf(cabin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A fresh MainActivity built from the intent the Cabin page started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(until(() -> "Cabin".equals(title(main))));
        assertTrue(sent("/home/get_info/").contains("\"home_id\":5"));
    }

    @Test
    public void theHomeTabsSwitcherReloadsTheMainScreenForTheChosenHome() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = screen.get();
        assertTrue(until(() -> "Flat".equals(title(main))));
        main.findViewById(R.id.btn_home_title).performClick();
        // A holder array, so the lambda can keep the fragment it finds.
        final DialogFragment[] switcher = {null};
        // The switcher lists only the two homes, with no title row, and position 1 there is Cabin.
        assertTrue(until(() -> (switcher[0] = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("HomeManager")) != null
                && ((RecyclerView) switcher[0].getDialog().findViewById(R.id.rcv_home_list)).getAdapter().getItemCount() == 2));
        laidOut((RecyclerView) switcher[0].getDialog().findViewById(R.id.rcv_home_list), 1).performClick(); // Cabin
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(5, home.getIntExtra("family_id", -1));
        // The current home has already changed before the main screen gets the intent.
        assertEquals(5, FamilyManager.getId());

        screen.newIntent(home); // MainActivity is the one on the stack: it gets the intent again
        assertTrue(until(() -> "Cabin".equals(title(main))));
        // The title and the info request both show the existing MainActivity reloading for home 5.
        assertTrue(until(() -> sent("/home/get_info/").contains("\"home_id\":5")));
    }
}
