package com.cydalin.ui.doorlock.privilege.method.pwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** G6: before a lock password is reset, the admin password is checked on the lock. */
@RunWith(RobolectricTestRunner.class)
public class SetPwdPresenterImplTest {

    /** The lock's answer to the admin password check, given by the test. */
    static class Lock extends SetPwdModel {
        int reply;
        String sent;

        Lock(DoorLockV4 lock) {
            super(new Intent());
            doorLock = lock;
        }

        @Override
        public void verifyAdminPwd(String pwd, ResultCallback<String> callback) {
            sent = pwd;
            callback.onResultCallback(reply, null);
        }
    }

    static class Screen implements SetPwdContract.SetPwdView {
        final List<String> shown = new ArrayList<>();
        final Application app = RuntimeEnvironment.getApplication();

        public void showMode(boolean isVerify, boolean hasPwdList) { shown.add(isVerify ? "verify" : "new password"); }
        public void resetInputs() { }
        public void showMessage(String msg) { }
        public void showError(String msg) { shown.add(msg); }
        public void showToast2(int resId) { shown.add(app.getString(resId)); }
        public void showLoading() { }
        public void hideLoading() { }
        public boolean isActive() { return true; }
        public Context getContext() { return app; }
    }

    private static Lock lock;

    @Test
    public void adminCheckNeedsAnUnfrozenLockAndAWrongPasswordDropsTheLockCode() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtil.init(app);
        DoorLockManager.getInstance().setCurrentLockInfo(new DLockAdapterInfo());
        DoorLockV4 door = new DoorLockV4("lock-1", 0, CategoryType.DoorLock);
        door.setLockCode("code");
        lock = new Lock(door);
        SetPwdPresenterImpl presenter = new SetPwdPresenterImpl(new Intent()) {
            @Override
            protected SetPwdModel createSetPwdModel(Intent intent) {
                return lock;
            }
        };
        Screen screen = new Screen();
        presenter.setView(screen);

        presenter.checkPassword("123456"); // no lock status yet
        assertNull(lock.sent);
        assertEquals(app.getString(R.string.doorlock_safesettings_no_status), screen.shown.remove(0));

        LockStatusResPayload status = new LockStatusResPayload();
        status.freeze = 1;
        presenter.onDeviceStatusChanged(status, null);
        presenter.checkPassword("123456");
        assertNull(lock.sent);
        assertEquals(app.getString(R.string.dlock_freeze_wait), screen.shown.remove(0));

        status.freeze = 0;
        lock.reply = 518; // wrong admin password
        presenter.checkPassword("123456");
        assertEquals("123456", lock.sent);
        assertEquals(app.getString(R.string.doorlock_setpwd_add_fail), screen.shown.remove(0));
        assertEquals("verify", screen.shown.remove(0));
        assertNull(door.getLockCode());

        lock.reply = 200;
        presenter.checkPassword("654321");
        assertEquals("new password", screen.shown.remove(0));
    }
}
