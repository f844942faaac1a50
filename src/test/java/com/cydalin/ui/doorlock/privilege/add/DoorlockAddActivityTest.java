package com.cydalin.ui.doorlock.privilege.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.doorlock.privilege.edit.v4.DoorlockPrivilegeEditActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

/**
 * G3: a temporary lock user is added by nickname: an empty form is refused; the lock gives the new user a
 * privilege id, the cloud keeps the nickname under it, and the privilege editor opens for the new user.
 */
public class DoorlockAddActivityTest extends DeviceTest {

    @Test
    public void lockGivesTheNewUserAPrivilege() throws Exception {
        Device lock = lockAtHome("{\"fs\":0,\"sgn\":3}");
        reply("/v5/dev/lock_privilege", "{\"2\":{\"nick_name\":\"Ann\",\"avatar\":\"\"}}");
        DoorlockAddActivity screen = openAdd();

        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.dlock_add_empty), toast());
        ((CustomUserEditText) screen.findViewById(R.id.et_dlock_add_nname)).setTextMsg("Ann");
        screen.findViewById(R.id.btn_ok).performClick();
        savedThenEdited(lock, screen);
        assertTrue(sent("/v5/dev/lock_privilege").contains("Ann"));
    }

    @Test
    public void aMemberPhoneTakenBackLeavesTheUserNicknameOnly() throws Exception {
        Device lock = lockAtHome("{\"fs\":0,\"sgn\":3}");
        reply("/v5/dev/lock_privilege", "{\"2\":{\"nick_name\":\"Ann\",\"avatar\":\"\"}}");
        reply("/v5/bs/phone_number_status", "{\"phone_number_status\":2,\"user_id\":42}");
        DoorlockAddActivity screen = openAdd();

        ((CustomUserEditText) screen.findViewById(R.id.et_dlock_add_nname)).setTextMsg("Ann");
        ((CustomUserEditText) screen.findViewById(R.id.et_dlock_add_phone)).setTextMsg("13800138000");
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(until(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_button_text).performClick(); // not this registered user
        ((CustomUserEditText) screen.findViewById(R.id.et_dlock_add_phone)).setTextMsg("");
        screen.findViewById(R.id.btn_ok).performClick();
        savedThenEdited(lock, screen);
        String saved = sent("/v5/dev/lock_privilege");
        assertTrue(saved, saved.contains("Ann") && !saved.contains("\"user_id\":42"));
    }

    /** Opens the add page as the users list opens it. */
    private DoorlockAddActivity openAdd() {
        Intent add = new Intent(app, DoorlockAddActivity.class).putExtra("deviceId", "lock-1")
                .putExtra("temp_map", new HashMap<String, String>()).putExtra("lock_id_map", new HashMap<String, Integer>());
        return Robolectric.buildActivity(DoorlockAddActivity.class, add).setup().get();
    }

    /** The lock gets the privilege; the page saves the user 2 s (of the app's clock) later, then opens the editor. */
    private void savedThenEdited(Device lock, DoorlockAddActivity screen) throws Exception {
        assertTrue(until(10000, () -> lock.state().optJSONArray("lps") != null));
        assertTrue(untilItsClock(10000, Duration.ofMillis(100), () -> {
            Intent opened = shadowOf(screen).peekNextStartedActivity();
            return opened != null && DoorlockPrivilegeEditActivity.class.getName().equals(opened.getComponent().getClassName());
        }));
    }
}
