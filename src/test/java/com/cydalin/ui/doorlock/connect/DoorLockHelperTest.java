package com.cydalin.ui.doorlock.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserModule;
import com.cydalin.spotmau.user.service.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1: a remote unlock's result text, and the "keep password" choice after it. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockHelperTest {

    @Test
    public void keptPasswordIsSavedAfterASuccessAndForgottenAfterAWrongOne() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        ResourceUtil.init(app);
        Logs.init(app);
        ComponentHub.register(UserSession.class, new UserModule() {
            @Override
            public int getUserId() {
                return 7; // the signed-in user
            }
        });

        DoorLockHelper.setKeepSet("lock-9", true);
        DoorLockHelper.setSentPassword("lock-9", "135790");
        assertEquals(app.getString(R.string.doorlock_unlocking_succ), DoorLockHelper.getUnlockResultMessage("lock-9", 200));
        assertEquals("135790", DoorLockHelper.getOpenValue("lock-9"));

        assertEquals(app.getString(R.string.doorlock_unlocking_pwd_err), DoorLockHelper.getUnlockResultMessage("lock-9", 1));
        assertNull(DoorLockHelper.getOpenValue("lock-9"));

        DoorLockHelper.setKeepSet("lock-9", false);
        DoorLockHelper.getUnlockResultMessage("lock-9", 200);
        assertNull(DoorLockHelper.getOpenValue("lock-9"));
        assertEquals(app.getString(R.string.dlock_freeze_wait), DoorLockHelper.getUnlockResultMessage("lock-9", 515));
    }
}
