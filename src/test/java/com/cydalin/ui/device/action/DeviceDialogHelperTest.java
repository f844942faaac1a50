package com.cydalin.ui.device.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.sensor.bean.DoorContactSensor;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F10: deleting a device needs manage rights and is confirmed by name first. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDialogHelperTest {

    @Test
    public void onlyTheHomeHeadIsAskedToConfirmTheDeviceByName() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        ResourceUtil.init(app);
        Logs.init(app);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DoorContactSensor sensor = new DoorContactSensor("dc-2", 0);
        sensor.name = "Back door";

        DeviceDialogHelper.deleteDevice(screen, sensor, null); // a member
        assertEquals(app.getString(R.string.dev_del_toast_msg_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        FamilyManager.setRole(FamilyInfo.ROLE_FAMILY_HEADER);
        DeviceDialogHelper.deleteDevice(screen, sensor, null);
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(confirm.getMessageView().getText().toString().contains("\"Back door\""));
    }
}
