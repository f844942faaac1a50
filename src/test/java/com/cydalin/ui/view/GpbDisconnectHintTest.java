package com.cydalin.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.gpb.task.AlarmHeartReceiver;
import com.cydalin.ui.LinkedTest;
import com.cydalin.ui.entrance.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

/** A7: the cloud link is kept alive by heartbeats; lost, it shows the banner, and it logs in again when the network is back. */
public class GpbDisconnectHintTest extends LinkedTest {

    @Test
    public void heartbeatsAreAnsweredAndALostLinkIsBannedUntilTheAppLogsInAgain() throws Exception {
        loggedIn(7, 5, "family_head");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GpbDisconnectHint hint = main.findViewById(R.id.net_disconnect_hint_layout);
        assertTrue(until(() -> hint.getVisibility() == View.GONE));

        // the heartbeat alarm, due a minute after login, goes off; the answer schedules the next one
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm beat = heartbeat(alarms);
        alarms.fireAlarm(beat);
        assertTrue(until(() -> socket.received("ezAppApp.HeartBeat", 1, 0) == 1));
        assertTrue(until(() -> heartbeat(alarms) != null && heartbeat(alarms).getTriggerAtMs() - System.currentTimeMillis() > 30_000));

        // the network goes, and the link with it: after 10 s the banner tells so
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        socket.dropLink();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertTrue(until(() -> hint.getVisibility() == View.VISIBLE));

        // the network is back: the app logs in again (with the auto-login password it was given) and the banner goes
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(until(() -> hint.getVisibility() == View.GONE));
        assertTrue(socket.linked(5000));
        assertEquals(2, socket.received("ezAppApp.ServLogin", 2, 0));
    }

    /** The heartbeat alarm the app has set, or null. */
    private static ShadowAlarmManager.ScheduledAlarm heartbeat(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (AlarmHeartReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
        }
        return null;
    }
}
