package com.cydalin.ui.device.detail.smartdoor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** G11: the smart door panel shows offline, sleeping, frozen or the door position, and unlock results. */
@RunWith(RobolectricTestRunner.class)
public class SmartDoorPresenterImplTest {

    /** The door's state and its answer to a password, given by the test. */
    static class Door extends SmartDoorModelImpl {
        boolean online, sleeping, open, frozen;
        int reply;

        Door() {
            super("door-1");
        }

        public boolean isOnline() { return online; }
        public boolean isSleeping() { return sleeping; }
        public boolean isStatusMissing() { return false; }
        public boolean isOpen() { return open; }
        public boolean isFrozen() { return frozen; }

        @Override
        public void verifyPassword(String pwd, ResultCallback<Boolean> callback) {
            callback.onResultCallback(reply, reply == 200);
        }
    }

    static class Panel implements SmartDoorContract.SmartDoorView {
        final Application app = RuntimeEnvironment.getApplication();
        final List<String> shown = new ArrayList<>();

        public void onVerifyFailed() { shown.add("verify failed"); }
        public void showUnlocked() { shown.add("unlocked"); }
        public void showOffline() { shown.add("offline"); }
        public void showSleep() { shown.add("asleep"); }
        public void setSlideState(boolean locked, boolean animate) { shown.add(locked ? "open" : "closed"); }
        public void showMessageRes(int msgRes) { shown.add(app.getString(msgRes)); }
        public void showLoading() { }
        public void showToast(int resId) { }
        public void showError(String msg) { }
        public void showMessage(String msg) { shown.add(msg); }
        public void showInvalidDevice() { }
        public Context getContext() { return app; }
    }

    private static Door door;

    @Test
    public void panelFollowsTheDoorAndUnlockResults() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtil.init(app);
        Logs.init(app);
        door = new Door();
        SmartDoorPresenterImpl presenter = new SmartDoorPresenterImpl("door-1") {
            @Override
            protected SmartDoorContract.SmartDoorModel createModel(String deviceId) {
                return door;
            }
        };
        Panel panel = new Panel();
        presenter.attachView(panel);

        presenter.refreshState();
        door.sleeping = true;
        presenter.refreshState();
        door.sleeping = false;
        door.online = true;
        door.frozen = true;
        presenter.refreshState();
        door.open = true;
        presenter.refreshState();
        assertEquals("offline", panel.shown.remove(0));
        assertEquals("asleep", panel.shown.remove(0));
        assertEquals(app.getString(R.string.dev_status_freeze), panel.shown.remove(0));
        assertEquals("open", panel.shown.remove(0));

        door.reply = 1000; // the door did not answer in time
        presenter.unlockWithPassword("246810");
        assertEquals(app.getString(R.string.dev_err_dev_timeout), panel.shown.remove(0));
        assertEquals("verify failed", panel.shown.remove(0));
        door.reply = 200;
        presenter.unlockWithPassword("246810");
        assertEquals("unlocked", panel.shown.remove(0));
    }
}
