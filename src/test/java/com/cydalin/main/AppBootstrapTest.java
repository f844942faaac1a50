/*
 * Checks the app-wide background timer in AppBootstrap. Going to the background schedules closing
 * the tracked activities after an hour, and an inactive call in between cancels that. Time is
 * advanced on Robolectric's paused main looper, so the timer runs without real waiting.
 */
package com.cydalin.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.spotmau.main.ActivityTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** A rule of the start chain (jobs A1/A2) that runs without the device link: the background close. */
@RunWith(RobolectricTestRunner.class)
public class AppBootstrapTest {

    @Before
    public void setUp() {
        Logs.init(RuntimeEnvironment.getApplication());
        JsonConfig.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void activitiesCloseAfterAnHourInTheBackgroundUnlessTheAppReturns() {
        ActivityTracker.getInstance().register(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppBootstrap boot = AppBootstrap.getInstance();

        boot.onAppBecomingBackground(activity);
        // The 59 and 2 minutes add up to more than an hour, yet the activity stays open because
        // onAppBecomingInactive came before the hour ran out.
        shadowOf(Looper.getMainLooper()).idleFor(59, TimeUnit.MINUTES);
        boot.onAppBecomingInactive(activity);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        assertFalse(activity.isFinishing());

        // A fresh background call starts the count again, and 61 minutes is past the hour, so this
        // time the activity is finished.
        boot.onAppBecomingBackground(activity);
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.MINUTES);
        assertTrue(activity.isFinishing());
    }
}
