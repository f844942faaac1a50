package com.cydalin.ui.doorlock.privilege.header;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G5: the family member a lock user is bound to, as the lock user page names them. */
@RunWith(RobolectricTestRunner.class)
public class DoorlockHeaderPresenterImplTest {

    static class Page implements DoorlockHeaderContract.DoorlockHeaderPresenter {
        public void showMessage(String msg) { }
        public void showError(String msg) { }
        public void showToast2(int resId) { }
        public void showLoading() { }
        public void hideLoading() { }
        public boolean isActive() { return true; }
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
    }

    @Test
    public void boundMemberIsNamedWithTheirPhoneOrEmail() {
        DLockAdapterInfo info = new DLockAdapterInfo();
        info.bind.bind_name = "Ann";
        info.bind.bind_phone = "13800000000";
        info.bind.bind_email = "ann@example.com";
        DoorLockManager.getInstance().setCurrentLockInfo(info);
        DoorlockHeaderPresenterImpl presenter = new DoorlockHeaderPresenterImpl(new Intent());
        Page page = new Page();
        presenter.setView(page);

        assertEquals("Ann", presenter.getBindName());
        assertEquals("Ann(13800000000)", presenter.getBindDisplay());

        info.bind.bind_phone = null;
        assertEquals("Ann(ann@example.com)", presenter.getBindDisplay());

        info.bind.bind_name = "";
        assertEquals("ann@example.com", presenter.getBindName());
        assertEquals("ann@example.com", presenter.getBindDisplay());
    }
}
