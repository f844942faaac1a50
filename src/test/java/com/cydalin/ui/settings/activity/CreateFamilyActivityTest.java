/*
 * Presses the create-home button three times. With an empty name it shows the empty-name toast.
 * Named and answered with status 202, it shows the too-many-homes toast and the request carries
 * the name. Answered with status 200 and an id, it opens the main screen and stores the new home
 * as current, with the creator as its head.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C1: a new home gets a name, too many homes are refused, and the creator enters it as its owner. */
public class CreateFamilyActivityTest extends ShellTest {

    @Test
    public void createdHomeIsEnteredAsItsOwner() {
        // The user signs in as a plain member, so the head flag checked at the end must come from
        // the create.
        signIn(7, 0, "family_member");
        final CreateFamilyActivity page = Robolectric.buildActivity(CreateFamilyActivity.class).setup().get();
        page.findViewById(R.id.btn_create_family).performClick();
        assertEquals(page.getString(R.string.create_family_name_empty), toast());

        ((CustomUserEditText) page.findViewById(R.id.et_create_family_name)).setTextMsg("Our flat");
        reply("/home/create/", "{\"status\":202}");
        page.findViewById(R.id.btn_create_family).performClick();
        assertTrue(until(() -> page.getString(R.string.create_family_tomuch).equals(toast())));
        assertTrue(sent("/home/create/").contains("Our flat"));

        reply("/home/create/", "{\"status\":200,\"result\":{\"id\":12}}");
        page.findViewById(R.id.btn_create_family).performClick();
        final String[] opened = {null};
        // The array lets the lambda keep the class name it found for the check below.
        assertTrue(until(() -> (opened[0] = next(page)) != null));
        assertEquals(MainActivity.class.getName(), opened[0]);
        // The id 12 from the create reply becomes the current home id.
        assertEquals(12, FamilyManager.getId());
        assertEquals("Our flat", FamilyManager.getName());
        assertTrue(FamilyManager.isFamilyHead());
    }
}
