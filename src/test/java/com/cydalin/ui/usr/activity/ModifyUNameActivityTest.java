/*
 * Opens the name-and-password page as a signed-in user and checks what its save button sends and
 * shows. The page is reached either from the settings page, by following the intent its name row
 * starts, or directly through open with a modify_type extra. Fields are filled through
 * CustomUserEditText, and save clicks the title bar's right button and reads the toast back.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.settings.activity.SettingActivity;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.usr.adapter.CustomUserEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/** B7: the nickname changed from the account page; a new password is typed twice alike, a wrong old one is told, a changed one means logging in again. */
public class ModifyUNameActivityTest extends ShellTest {
    private ModifyUNameActivity page;

    /**
     * Gives the stored user the known name Ann before the page is built.
     */
    private void open(int type) {
        signIn(7, 3, "family_head");
        UserInfo me = UserLocalStore.loadUser();
        me.name = "Ann";
        UserLocalStore.updateUser(me);
        page = Robolectric.buildActivity(ModifyUNameActivity.class, new Intent(app, ModifyUNameActivity.class)
                .putExtra("user_id", 7).putExtra("modify_type", type)).setup().get();
    }

    private CustomUserEditText field(int id) {
        return (CustomUserEditText) page.findViewById(id);
    }

    /**
     * Returns whatever toast is showing right after the click, which suits checks made before any
     * reply; after a request, callers wait with until instead.
     */
    private String save() {
        page.findViewById(R.id.tv_titlebar_right).performClick();
        return toast();
    }

    @Test
    public void theNicknameIsChangedFromTheAccountPage() {
        signIn(7, 3, "family_head");
        SettingActivity account = Robolectric.buildActivity(SettingActivity.class).setup().get();
        account.findViewById(R.id.siv_userinfo_name).performClick();
        // Builds the edit page from the exact intent the settings click started, so the extras the
        // settings page put on it are the ones under test.
        page = Robolectric.buildActivity(ModifyUNameActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        // A one-letter nickname must be refused with the modify_nickname_low2 toast.
        field(R.id.et_modifyuname).setTextMsg("A");
        assertEquals(page.getString(R.string.modify_nickname_low2), save());
        field(R.id.et_modifyuname).setTextMsg("Annie");
        save();
        assertTrue(sent("/account/modify_info/").contains("\"name\":\"Annie\""));
        assertTrue(until(() -> page.isFinishing()));
        // The settings page is still alive under the edit page, so its name row must change to
        // Annie once the change is saved.
        final TextView name = ((SettingItemView) account.findViewById(R.id.siv_userinfo_name)).getContentTextView();
        assertTrue(until(() -> "Annie".equals(name.getText().toString())));
    }

    @Test
    public void newPasswordTwiceAlikeAndTheOldOneRight() {
        open(1);
        field(R.id.et_modifyupwd_old).setTextMsg("secret11");
        field(R.id.et_modifyupwd_new).setTextMsg("secret12");
        field(R.id.et_modifyupwd_newagain).setTextMsg("secret13");
        assertEquals(page.getString(R.string.modify_pwd_notsame), save());
        field(R.id.et_modifyupwd_newagain).setTextMsg("secret12");
        // The 505 answer must turn into the wrong-old-password toast; the mismatch check before it
        // needed no reply.
        reply("/account/modify_password/", "{\"status\":505}");
        save();
        assertTrue(until(() -> page.getString(R.string.modify_pwd_oldpwderror).equals(toast())));
        reply("/account/modify_password/", "{\"status\":200,\"result\":{\"autolog_password\":\"a\"}}");
        save();
        // The one-slot array lets the lambda keep the started activity's name so it can be checked
        // after the wait.
        final String[] opened = {null};
        assertTrue(until(() -> (opened[0] = next(page)) != null));
        assertEquals(UserLoginActivity.class.getName(), opened[0]);
    }

    @Test
    public void passwordsAreTypedHidden() {
        open(1);
        EditText old = (EditText) field(R.id.et_modifyupwd_old).findViewById(R.id.et_custom_input);
        old.setText("secret11");
        assertTrue(old.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
