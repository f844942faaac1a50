package com.cydalin.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.bean.AsAddressInfo;
import com.cydalin.spotmau.coredev.gpb.task.AlarmHeartReceiver;
import com.cydalin.spotmau.coredev.gpb.task.AlarmHeartTask;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.standin.cloud.CloudSocket;
import com.cydalin.ui.usr.d.LoginRepository;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;

/**
 * {@link ShellTest} with the cloud socket: a {@link CloudSocket} stand-in on loopback, its certificate trusted
 * (javax.net.ssl.trustStore), the app's own cached login-server address (as_address_info) pointing at it.
 * The link is closed after each test.
 */
public abstract class LinkedTest extends ShellTest {
    protected static CloudSocket socket;

    @BeforeClass
    public static void socketHere() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", CloudSocket.TRUST_STORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", CloudSocket.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        socket = new CloudSocket();
    }

    @AfterClass
    public static void socketGone() throws Exception {
        socket.close();
    }

    @Before
    public void pointAppAtSocket() {
        socket.reset();
        // a fresh process: the heartbeat alarm (a singleton Robolectric keeps) is set on this application's alarm manager
        ReflectionHelpers.setField(AlarmHeartTask.getInstance(), "alarmManager", app.getSystemService(Context.ALARM_SERVICE));
        ReflectionHelpers.setField(AlarmHeartTask.getInstance(), "pendingIntent", PendingIntent.getBroadcast(app, 0,
                new Intent(app, AlarmHeartReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        pointApp();
    }

    @After
    public void linkClosed() throws Exception {
        GpbLibManager.getInstance().setUserLoggedIn(false); // no re-login
        GpbLibManager.getInstance().resetConnection();
        GpbLibManager.getInstance().closeSession();
        socket.dropLink();
    }

    /**
     * The user (phone 13800138000, password secret1) logs in as the login screen does (LoginRepository:
     * LoginHelper, UserManager, the GPB link) and is in the given home with the given role.
     */
    protected static void loggedIn(int userId, int homeId, String role) {
        socket.account("13800138000", "secret1", userId);
        pointApp();
        final int[] code = {0};
        new LoginRepository().login("13800138000", "secret1", false, new ResultCallback<UserInfo>() {
            @Override
            public void onResultCallback(int status, UserInfo user) {
                code[0] = status;
            }
        });
        if (!until(() -> code[0] != 0) || code[0] != 200) throw new AssertionError("login: " + code[0]);
        FamilyManager.setId(homeId); // the home entered after login (kept for the user who logged in)
        FamilyManager.setRole(role);
    }

    /** The first row (depth-first) of the lists in view whose texts include all the given ones, or null. */
    protected static View row(View view, String... texts) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                String all = texts(list.getChildAt(i));
                boolean match = true;
                for (String t : texts) match &= all.contains("|" + t + "|");
                if (match) return list.getChildAt(i);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), texts);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) return view.getVisibility() == View.VISIBLE ? "|" + ((TextView) view).getText() + "|" : "";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The app's cached login-server address (the lookup's answer it keeps for 7 days) set to the stand-in. */
    protected static void pointApp() {
        AppSettings.getInstance().putObject(0, IAppSettingManager.ModuleType.APP, "as_address_info",
                new AsAddressInfo("127.0.0.1", socket.port(), System.currentTimeMillis() - 1000, true));
    }
}
