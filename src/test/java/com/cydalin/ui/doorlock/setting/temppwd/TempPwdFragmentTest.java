package com.cydalin.ui.doorlock.setting.temppwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;
import com.cydalin.ui.doorlock.setting.checkpwd.DoorlockUserValidateActivity;
import com.cydalin.ui.doorlock.view.DoorlockInputPwdView;
import com.cydalin.ui.view.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * G7, as far as it goes: the temporary-password page first checks the admin password on the lock (the cloud encrypts
 * it, the lock compares it); with no passwords cached, generating asks to reach the lock over Bluetooth. A sync keeps
 * the lock's passwords under a key stored with CoapCrypto.cryptoKey5, which the code hides (staV1 answers null), so
 * none could be shown or shared.
 */
public class TempPwdFragmentTest extends DeviceTest {

    @Test
    public void adminCheckOnTheLockThenBluetoothForPasswords() throws Exception {
        Device lock = lockAtHome("{\"fs\":0,\"sgn\":3,\"pw1\":\"enc-135790\"}");
        reply("/devbiz_lock/check_bind/", "{\"status\":200,\"result\":{\"lock_user_id\":1}}");
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"enc-135790\"}}");
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.openDoorlockInfo(hub, "lock-1", DoorlockSettingType.from_pwd.ordinal(), "Temporary passwords"); // the hub's entry
        DoorlockInfoActivity page = Robolectric.buildActivity(DoorlockInfoActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        assertTrue(until(10000, () -> lock.log.toString().contains("v4/dev/ats"))); // the lock's state is known

        page.findViewById(R.id.generate_pwd).performClick(); // no lock code yet: the admin password first
        Intent check = shadowOf(page).getNextStartedActivityForResult().intent;
        DoorlockUserValidateActivity validate = Robolectric.buildActivity(DoorlockUserValidateActivity.class, check).setup().get();
        ((DoorlockInputPwdView) validate.findViewById(R.id.dp_dlockvalidate_input)).setPassword("135790");
        assertTrue(until(10000, validate::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
        shadowOf(page).receiveResult(check, Activity.RESULT_OK, shadowOf(validate).getResultIntent());

        page.findViewById(R.id.generate_pwd).performClick(); // none cached yet: the lock is to be reached over Bluetooth
        CustomDialog connect = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.doorlock_connect_ble_tips), connect.getMessageView().getText().toString());
    }
}
