package com.cydalin.ui.doorlock.privilege.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyPhoneStatusRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G3: a temporary lock user needs a nickname or a valid phone, and a phone already in the home is refused. */
@RunWith(RobolectricTestRunner.class)
public class DoorlockAddPresenterImplTest {

    /** The home's answer about a phone number, given by the test. */
    static class Home extends DoorlockAddModel {
        String asked;

        Home() {
            super(new Intent());
        }

        @Override
        public void queryMemberByPhone(String phone, ResultCallback<FamilyPhoneStatusRes> callback) {
            asked = phone;
            FamilyPhoneStatusRes res = new FamilyPhoneStatusRes();
            res.status = 3; // already a member of this home
            callback.onResultCallback(200, res);
        }
    }

    static class Page implements DoorlockAddContract.DoorlockAddView {
        final Application app = RuntimeEnvironment.getApplication();
        String toast;

        public String getAvatarPath() { return null; }
        public void showUnregisteredHint() { }
        public void showRegisteredHint() { }
        public void showRejectedHint() { }
        public void showCanceledHint() { }
        public void showInviteConfirm() { }
        public void openPrivilegeEdit() { }
        public void showMessage(String msg) { }
        public void showError(String msg) { }
        public void showToast2(int resId) { toast = app.getString(resId); }
        public void showLoading() { }
        public void hideLoading() { }
        public boolean isActive() { return true; }
        public Context getContext() { return app; }
    }

    private static Home home;

    @Test
    public void inputIsCheckedBeforeThePhoneIsLookedUp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtil.init(app);
        home = new Home();
        DoorlockAddPresenterImpl presenter = new DoorlockAddPresenterImpl(new Intent()) {
            @Override
            protected DoorlockAddModel newModel(Intent intent) {
                return home;
            }
        };
        Page page = new Page();
        presenter.setView(page);

        presenter.onSubmit("", "");
        assertEquals(app.getString(R.string.dlock_add_empty), page.toast);
        presenter.onSubmit("Ann", "12ab");
        assertEquals(app.getString(R.string.userregister_account_error), page.toast);
        assertNull(home.asked);

        presenter.onSubmit("Ann", "13800138000");
        assertEquals("13800138000", home.asked);
        assertEquals(app.getString(R.string.dlock_add_cur_member), page.toast);
    }
}
