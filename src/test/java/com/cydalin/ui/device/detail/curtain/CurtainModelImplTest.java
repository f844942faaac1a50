package com.cydalin.ui.device.detail.curtain;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** F4: the curtain's bar position is sent as the motor's value for its opening type. */
@RunWith(RobolectricTestRunner.class)
public class CurtainModelImplTest {

    /** The curtain's motor as the model drives it. */
    static class Motor extends Curtain {
        CurtainType type;
        int sent = -1;

        Motor() {
            super("curtain-1", 0);
        }

        @Override
        public CurtainType getCurtainType() {
            return type;
        }

        @Override
        public boolean isAtBoundary() {
            return false;
        }

        @Override
        public void moveCurtain(int per, ResultCallback<Boolean> callback) {
            sent = per;
        }
    }

    @Test
    public void leftOpeningCurtainsTakeTheBarValueOthersItsInverse() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        ResourceUtil.init(app);
        Logs.init(app);
        FamilyManager.setRole(FamilyInfo.ROLE_FAMILY_HEADER); // may control every device

        final Motor motor = new Motor();
        CurtainModelImpl model = new CurtainModelImpl("curtain-1") {
            {
                device = motor;
            }
        };

        motor.type = Curtain.CurtainType.LeftOpen;
        model.setProgress(70);
        assertEquals(70, motor.sent);

        motor.type = Curtain.CurtainType.LROpen;
        model.setProgress(70);
        assertEquals(30, motor.sent);

        motor.sent = -1;
        model.setProgress(0); // already there: nothing is sent
        assertEquals(-1, motor.sent);
    }
}
