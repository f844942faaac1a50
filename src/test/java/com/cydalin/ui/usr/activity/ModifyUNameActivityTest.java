package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.usr.adapter.CustomUserEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/** B7: a new password is typed twice alike, a wrong old one is told, a changed one means logging in again. */
public class ModifyUNameActivityTest extends ShellTest {
    private ModifyUNameActivity page;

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

    private String save() {
        page.findViewById(R.id.tv_titlebar_right).performClick();
        return toast();
    }

    @Test
    public void newPasswordTwiceAlikeAndTheOldOneRight() {
        open(1);
        field(R.id.et_modifyupwd_old).setTextMsg("secret11");
        field(R.id.et_modifyupwd_new).setTextMsg("secret12");
        field(R.id.et_modifyupwd_newagain).setTextMsg("secret13");
        assertEquals(page.getString(R.string.modify_pwd_notsame), save());
        field(R.id.et_modifyupwd_newagain).setTextMsg("secret12");
        reply("/account/modify_password/", "{\"status\":505}");
        save();
        assertTrue(until(() -> page.getString(R.string.modify_pwd_oldpwderror).equals(toast())));
        reply("/account/modify_password/", "{\"status\":200,\"result\":{\"autolog_password\":\"a\"}}");
        save();
        final String[] opened = {null};
        assertTrue(until(() -> (opened[0] = next(page)) != null));
        assertEquals(UserLoginActivity.class.getName(), opened[0]);
    }
}
