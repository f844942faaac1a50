package com.cydalin.ui.doorlock.setting.temppwd;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G7: temporary passwords wait for an unfrozen lock, and a shared one names sender, home, lock and password. */
@RunWith(RobolectricTestRunner.class)
public class TempPasswordPresenterTest {

    static class Lock extends TempPasswordModel {
        Lock(DoorLockV4 lock) {
            super(new Intent());
            doorLock = lock;
        }

        @Override
        public String getUserName() {
            return "Ann";
        }
    }

    private static Lock lock;

    @Test
    public void freezeStateAndSharedMessage() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        ResourceUtil.init(app);
        DoorLockV4 door = new DoorLockV4("lock-2", 0, CategoryType.DoorLock);
        door.name = "Front door";
        lock = new Lock(door);
        TempPasswordPresenter presenter = new TempPasswordPresenter(new Intent()) {
            @Override
            protected TempPasswordModel buildModel(Intent intent) {
                return lock;
            }
        };

        assertEquals(-1, presenter.getFreezeState()); // no status yet
        LockStatusResPayload status = new LockStatusResPayload();
        status.freeze = 1;
        presenter.onDeviceStatusChanged(status, null);
        assertEquals(-2, presenter.getFreezeState());
        status.freeze = 0;
        assertEquals(0, presenter.getFreezeState());

        FamilyManager.setId(5);
        assertEquals("Ann|5|Front door|135790", presenter.formatMessage("%s|%s|%s|%s", "135790"));
    }
}
