package com.cydalin.ui.entrance.broadcast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.log.FileLogger;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.Log.LogUploadService;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.CollectionService;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.entrance.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A8: the logs left on the phone go up when the upload alarm set at start fires; the user's actions go up once enough have gathered. */
public class PeriodicUploadTest extends ShellTest {

    /** Fires the pending alarm whose broadcast goes to the receiver (the one not of the daily hour). */
    public static void fireAlarm(String receiver) throws Exception {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            if (receiver.equals(sent.getComponent().getClassName()) && sent.getExtras().size() == 1
                    && !sent.getExtras().getBoolean(sent.getExtras().keySet().iterator().next())) {
                alarm.operation.send();
                return;
            }
        }
        throw new AssertionError("no alarm for " + receiver);
    }

    /** Runs the service of that type the app asked the system to start, as the system would. */
    public static <T extends Service> void runStartedService(Class<T> type) {
        final Intent[] started = {null};
        assertTrue(until(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null
                && type.getName().equals(started[0].getComponent().getClassName())));
        Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** User 7 signed in, as the login leaves it (the user's id kept in the app settings), on an app the cloud registered. */
    public static void signedIn() {
        AppSettings.getInstance().setUserId("7"); // first: the user's settings are kept under it
        signIn(7, 3, "family_head");
        AppContext.getInstance().getAppConfig().setAppId("app1");
    }

    /**
     * A log file of an earlier day, as the app's file logger leaves them. It is written once the logger writes to a
     * file: a logger that opens one later goes on with the newest log it finds, and its own file is not sent.
     */
    public static void earlierLog() throws Exception {
        File dir = new File(Logs.getConfig().getLogDir());
        Logs.debug("LogUpload", "today");
        assertTrue(until(() -> FileLogger.getInstance().getLogFile() != null && FileLogger.getInstance().getLogFile().exists()));
        dir.mkdirs();
        FileWriter log = new FileWriter(new File(dir, "2020-01-01.log"));
        log.write("earlier day\n");
        log.close();
    }

    @Test
    public void theLogsGoUpWhenTheAlarmSetAtStartFires() throws Exception {
        signedIn();
        earlierLog();
        fireAlarm("com.cydalin.spotmau.Log.LogUploadReceiver"); // set 5 s after the start
        runStartedService(LogUploadService.class);
        assertTrue(sent("/applog/upload/").contains("2020-01-01.log"));
        assertTrue(until(() -> !new File(Logs.getConfig().getLogDir(), "2020-01-01.log").exists())); // packed and sent
    }

    @Test
    public void aZipLeftByAFailedUploadIsKeptWhenItsLogIsPackedAgain() throws Exception {
        signedIn();
        Logs.debug("LogUpload", "today");
        assertTrue(until(() -> FileLogger.getInstance().getLogFile() != null && FileLogger.getInstance().getLogFile().exists()));
        File dir = new File(Logs.getConfig().getLogDir());
        ZipOutputStream earlier = new ZipOutputStream(new FileOutputStream(new File(dir, "p2p_sdk.zip"))); // its upload failed
        earlier.putNextEntry(new ZipEntry("p2p_sdk"));
        earlier.write("earlier run\n".getBytes());
        earlier.close();
        byte[] kept = Files.readAllBytes(new File(dir, "p2p_sdk.zip").toPath());
        FileWriter log = new FileWriter(new File(dir, "p2p_sdk")); // the SDK's log, written again since
        log.write("this run\n");
        log.close();
        reply("/applog/upload/", 500, ""); // both fail again: the zips stay for the next run
        fireAlarm("com.cydalin.spotmau.Log.LogUploadReceiver");
        runStartedService(LogUploadService.class);
        assertTrue(until(() -> asked("/applog/upload/").size() == 2));
        assertTrue(Arrays.equals(kept, Files.readAllBytes(new File(dir, "p2p_sdk.zip").toPath())));
    }

    @Test
    public void theUsersActionsGoUpOnceEnoughHaveGathered() throws Exception {
        signedIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(until(() -> main.findViewById(R.id.btn_menu_add_dev) != null));
        for (int i = 0; i < 64; i++) {
            main.findViewById(R.id.btn_menu_add_dev).performClick(); // each tap is recorded; at 64 records they go up
        }
        runStartedService(CollectionService.class);
        String usage = sent("/applog/upload_behavior/");
        assertTrue(usage, usage.contains("spa_uData_ul.log") && usage.contains("\"app_id\"") && usage.contains("app1"));
    }
}
