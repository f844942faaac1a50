/*
 * Edits the home's name on the info page opened with from_type 0, saving through the title bar's
 * right button. The single test walks three saves in order. An empty name is refused with a toast.
 * A server status 500 shows the failure toast and leaves FamilyManager's stored name at Flat. A
 * status 200 finishes the page with RESULT_OK and stores the new name.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.usr.adapter.CustomUserEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** C6: the home's name is edited in place: it may not be empty, a refusal is told, a saved one is kept. */
public class FamilyInfoActivityTest extends ShellTest {

    @Test
    public void homeNameIsSavedAndKept() {
        signIn(7, 3, "family_head");
        FamilyManager.setName("Flat");
        final FamilyInfoActivity page = Robolectric.buildActivity(FamilyInfoActivity.class,
                new Intent(app, FamilyInfoActivity.class).putExtra("from_type", 0)).setup().get();
        CustomUserEditText name = (CustomUserEditText) page.findViewById(R.id.et_familyinfo_name);
        assertEquals("Flat", name.getText());

        // No answer for /home/set_info/ has been set yet at this step, so the empty name has to be
        // refused by the page itself.
        name.setTextMsg("");
        page.findViewById(R.id.tv_titlebar_right).performClick();
        assertEquals(page.getString(R.string.familyinfo_name_empty), toast());
        name.setTextMsg("Seaside flat");
        reply("/home/set_info/", "{\"status\":500}");
        page.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(until(() -> page.getString(R.string.familyinfo_modify_fail).equals(toast())));
        assertEquals("Flat", FamilyManager.getName());

        reply("/home/set_info/", "{\"status\":200}");
        page.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(until(() -> page.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("Seaside flat", FamilyManager.getName());
        assertTrue(sent("/home/set_info/").contains("Seaside flat"));
    }
}
