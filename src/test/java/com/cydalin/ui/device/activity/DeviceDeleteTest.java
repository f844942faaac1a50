/*
 * Runs a bound plug's delete button first as a home member, who gets a refusal toast, then as the
 * home's head. The head confirms the dialog, which must send the unbind request, close the page
 * and remove the plug from the device centre. The plug is put online and the home loaded first, so
 * the settings intent can be built from the device centre's record.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * F10: from a device's settings page a member is refused; the home's head confirms, the device is unbound in the
 * cloud, leaves the home's devices and the page closes.
 */
public class DeviceDeleteTest extends DeviceTest {

    @Test
    public void headUnbindsTheDeviceAMemberIsRefused() throws Exception {
        atHome("plug-1", 5001, 500, "{\"signal\":3,\"ch1_status\":\"0\"}");
        // Loading the home registers the plug in the device centre, which the settings intent is
        // built from.
        loadHome("{\"id\":\"plug-1\",\"name\":\"Kettle\",\"category_id\":500,\"product_id\":5001,\"zone_id\":3,\"dev_sn\":\"SN-P1\"}");
        DeviceInfoSettingActivity screen = Robolectric.buildActivity(DeviceInfoSettingActivity.class,
                ActivityLauncher.buildDeviceSettingIntent(app, DeviceCenter.getInstance().getDevice("plug-1"))).setup().get();

        FamilyManager.setRole("family_member");
        screen.findViewById(R.id.btn_setting_del).performClick();
        // The member's tap only shows the refusal toast.
        assertTrue(app.getString(R.string.not_header_cant_del_dev).equals(ShadowToast.getTextOfLatestToast()));

        FamilyManager.setRole("family_head");
        screen.findViewById(R.id.btn_setting_del).performClick();
        // The head's tap opens a confirmation dialog; nothing is unbound until its right button is
        // pressed.
        confirmDialog();
        assertTrue(sent("/home/unbind_device/").contains("plug-1"));
        assertTrue(until(screen::isFinishing));
        // After the unbind the device centre no longer knows the plug.
        assertNull(DeviceCenter.getInstance().getDevice("plug-1"));
    }
}
