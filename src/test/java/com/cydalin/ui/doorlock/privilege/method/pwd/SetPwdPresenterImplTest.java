/*
 * Drives a whole password-setting flow through the lock's screens, with a simulated lock and cloud
 * replies scripted per path. The users list leads to Bob's editor, whose password row starts the
 * password page. That page launches the admin check first, and the test hands the check's result
 * back to the page by hand; then both grid inputs trigger the send. Each generate_pwd reply is
 * registered before the input that causes the request, because the encrypted value it returns is
 * the one compared with, or stored on, the lock.
 */
package com.cydalin.ui.doorlock.privilege.method.pwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.doorlock.privilege.edit.v1.DoorlockUserEditActivity;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;
import com.cydalin.ui.doorlock.setting.checkpwd.DoorlockUserValidateActivity;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.doorlock.view.DoorlockInputPwdView;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * G6: a lock user's password is set from the lock's screens (users list, the user's editor, its password row): the
 * admin password is checked on the lock first (a wrong one is refused, and the page says so), then the new password,
 * typed twice and encrypted by the cloud, is sent with the admin's and kept by the lock for that user; the row shows
 * it set.
 */
public class SetPwdPresenterImplTest extends DeviceTest {

    @Test
    public void adminCheckedThenTheLockKeepsTheUsersPassword() throws Exception {
        // pw1 holds the admin's encrypted password; an admin check passes only when the cloud's
        // generate_pwd reply matches this string.
        Device lock = lockAtHome("{\"fs\":0,\"sgn\":3,\"pwv\":90,\"pw1\":\"enc-135790\"}");
        // Ann (user_id 1) already has a password count of 1 and Bob (user_id 2) has none, so Bob's
        // row is the one with a password to add.
        reply("/devbiz_lock/get_users/", "{\"status\":200,\"result\":[{\"user_id\":1,\"nickname\":\"Ann\",\"pwd_count\":1},"
                + "{\"user_id\":2,\"nickname\":\"Bob\"}]}");
        // Binds the signed-in account to lock user 1, the same user whose password sits in pw1.
        reply("/devbiz_lock/check_bind/", "{\"status\":200,\"result\":{\"lock_user_id\":1}}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DoorlockInfoActivity users = Robolectric.buildActivity(DoorlockInfoActivity.class, lockSetting(home, "lock-1", 0)).setup().get();
        ListView rows = users.findViewById(R.id.swipe_target);
        // Waits up to 10000 for both the lock query (its log showing v4/dev/ats) and a filled
        // adapter, so that the click on row 1 lands on a populated list.
        assertTrue(until(10000, () -> lock.log.toString().contains("v4/dev/ats") && rows.getAdapter().getCount() > 2));

        // getView with a null convertView builds a fresh row, and clicking it runs its listener;
        // the editor is started for a result, so it is read from getNextStartedActivityForResult.
        rows.getAdapter().getView(1, null, rows).performClick(); // Bob
        DoorlockUserEditActivity editor = Robolectric.buildActivity(DoorlockUserEditActivity.class,
                shadowOf(users).getNextStartedActivityForResult().intent).setup().get();
        SettingItemView pwdRow = editor.findViewById(R.id.siv_openmethod_pwd);
        pwdRow.performClick();
        // Kept because its intent is needed at the end to route the page's result back to the
        // editor.
        ShadowActivity.IntentForResult toPage = shadowOf(editor).getNextStartedActivityForResult();
        DoorlockSetPwdActivity page = Robolectric.buildActivity(DoorlockSetPwdActivity.class, toPage.intent).setup().get();

        Intent check = shadowOf(page).getNextStartedActivityForResult().intent; // no lock code yet: the admin's first
        DoorlockUserValidateActivity validate = Robolectric.buildActivity(DoorlockUserValidateActivity.class, check).setup().get();
        DoorlockInputPwdView admin = validate.findViewById(R.id.dp_dlockvalidate_input);
        // First attempt: the cloud answers enc-000000, which differs from pw1, so validation shows
        // the failure toast and stays open.
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"enc-000000\"}}");
        admin.setPassword("000000");
        assertTrue(until(10000, () -> app.getString(R.string.doorlock_uservadate_fail).equals(toast())));
        // The reply is replaced before the second attempt; enc-135790 matches pw1, so the
        // validation page finishes.
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"enc-135790\"}}");
        admin.setPassword("135790");
        assertTrue(until(10000, validate::isFinishing));
        // Robolectric does not pass results between activities on its own, so the code, intent and
        // data are delivered to the page with the same intent it started.
        shadowOf(page).receiveResult(check, shadowOf(validate).getResultCode(), shadowOf(validate).getResultIntent());

        // Filling the second grid with the same six digits completes the entry; the page then
        // sends the encrypted form the cloud returns here.
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"enc-246802\"}}");
        ((CustomGridPasswordView) page.findViewById(R.id.gp_dlockthreadpwd_input1)).setPasswordAppend("246802");
        ((CustomGridPasswordView) page.findViewById(R.id.gp_dlockthreadpwd_input2)).setPasswordAppend("246802");
        assertTrue(until(10000, page::isFinishing));
        // The lock is expected to keep it under pw2, alongside Bob's user_id 2, while pw1 stays
        // the admin's.
        assertEquals("enc-246802", lock.state().optString("pw2"));
        assertEquals(app.getString(R.string.doorlock_setpwd_addpwd_success), toast());
        // The editor updates the password row only once it receives the page's result.
        shadowOf(editor).receiveResult(toPage.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(app.getString(R.string.doorlock_edit_is_set), pwdRow.getContentTextView().getText().toString());
    }
}
