/*
 * Opens the voice page from the volume row of a simulated lock's settings and taps level 3. The
 * test passes once the lock's own state reports vol 3 and the page has finished.
 */
package com.cydalin.ui.doorlock.setting.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** G8: the lock's voice page, opened from the volume row of its settings, sets the lock's volume, and the lock keeps it. */
public class DoorlockSetVoiceActivityTest extends DeviceTest {

    @Test
    public void chosenLevelIsSetOnTheLock() throws Exception {
        // vol starts at 1, so reaching 3 can only come from the tap.
        Device lock = lockAtHome("{\"vol\":1,\"fs\":0,\"ao\":0,\"ls\":0,\"sgn\":3,\"pwv\":90}");
        DoorlockInfoActivity settings = lockSettings(lock);
        settings.findViewById(R.id.siv_dlock_setting_info_voice).performClick();
        // The voice page is started without a result, so it is read from getNextStartedActivity.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(DoorlockSetVoiceActivity.class.getName(), opened.getComponent().getClassName());
        DoorlockSetVoiceActivity voice = Robolectric.buildActivity(DoorlockSetVoiceActivity.class, opened).setup().get();

        voice.findViewById(R.id.ll_dlockvoice_level3).performClick();
        // Waits for the lock to report the new volume before waiting for the page to close; the
        // last assertion rechecks it after the close.
        assertTrue(until(10000, () -> lock.state().optInt("vol") == 3));
        assertTrue(until(voice::isFinishing));
        assertEquals(3, lock.state().optInt("vol"));
    }
}
