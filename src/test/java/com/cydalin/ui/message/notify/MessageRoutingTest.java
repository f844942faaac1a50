package com.cydalin.ui.message.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.message.notify.action.DeviceRingingAction;
import com.cydalin.ui.message.notify.action.FamilyInviteAction;
import com.cydalin.ui.message.notify.action.FirmwareUpgradeAction;
import com.cydalin.ui.message.notify.action.GoActionRegistry;
import com.cydalin.ui.message.notify.action.MainActivityAction;
import com.cydalin.ui.message.notify.action.MediaEventAction;
import com.cydalin.ui.message.notify.action.SysAppUpgradeAction;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.PushGoAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Job L4: a pushed message is routed to the screen its event type names, and notifications are grouped. */
@RunWith(RobolectricTestRunner.class)
public class MessageRoutingTest {

    private static SMessage message(String customGo, String devIdInEx) {
        SMessage msg = new SMessage();
        msg.getEx().put("custom_go", customGo);
        if (devIdInEx != null) {
            msg.getEx().put("device_id", devIdInEx);
        }
        msg.getBody().basicInfo.homeId = 5;
        msg.getBody().title = "Front door";
        msg.getBody().text = "Someone rang";
        return msg;
    }

    @Test
    public void registryPicksTheActionOfEachEventType() {
        GoActionRegistry registry = GoActionRegistry.getInstance();
        assertTrue(registry.getAction("EVENT_MDB_RINGING") instanceof DeviceRingingAction);
        assertTrue(registry.getAction("EVENT_CAPT_VIDEO") instanceof MediaEventAction);
        assertTrue(registry.getAction("SYS_APP_UPGRADE") instanceof SysAppUpgradeAction);
        assertTrue(registry.getAction("FIRMWARE_UPGRADE_RESULT") instanceof FirmwareUpgradeAction);
        assertTrue(registry.getAction("INVITE_USER_JOIN_HOME") instanceof FamilyInviteAction);
        assertTrue(registry.getAction("NO_SUCH_EVENT") instanceof MainActivityAction);
        assertTrue(registry.getAction(null) instanceof MainActivityAction);
    }

    @Test
    public void aTappedMessageCarriesItsTypeHomeDeviceAndBody() {
        SMessage msg = message("EVENT_MDB_RINGING", "dev-9");
        GoMessage go = MessageNotifier.buildNotifyInfo(msg, MessageNotifier.serialize(msg));
        assertEquals("EVENT_MDB_RINGING", go.type);
        assertEquals(5, go.homeId);
        assertEquals("dev-9", go.deviceId);
        // the body read back is the message that was tapped
        assertEquals("Front door", MessageNotifier.deserialize(go.msgData).getBody().title);
        assertFalse(new PushGoAction(RuntimeEnvironment.getApplication(), go.type).isFallbackAction());
    }

    @Test
    public void urlMessagesOpenTheLinkAndColdStartsGoThroughSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GoMessage url = new GoMessage();
        url.type = "url";
        url.url = "https://example.org/notice";
        Intent view = new PushGoAction(app, url.type).resolveIntent(url);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/notice"), view.getData());

        // a cold start: screens that earlier tests left open are forgotten
        Field stack = ActivityTracker.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((List<?>) stack.get(ActivityTracker.getInstance())).clear();
        SMessage msg = message("EVENT_MDB_RINGING", "dev-9");
        GoMessage ring = MessageNotifier.buildNotifyInfo(msg, MessageNotifier.serialize(msg));
        Intent splash = new PushGoAction(app, ring.type).resolveIntent(ring);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(ring.msgData, splash.getBundleExtra("key_msg_bundle").getString("push_msg_data"));
    }

    @Test
    public void batchesShareOneNotificationButUpgradesGetTheirOwn() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        MessageNotifier notifier = MessageNotifier.getInstance();
        notifier.onNotifyRemove(new Intent());

        notifier.showMessages(Arrays.asList(message("EVENT_MDB_RINGING", "d1")));
        notifier.showMessages(Arrays.asList(message("EVENT_CAPT_IMG", "d1"), message("EVENT_CAPT_IMG", "d2")));
        assertNotNull(notifications.getNotification(0x111));
        assertEquals(app.getString(com.cydalin.spotmau.R.string.msg_notification_hint, 3),
                notifications.getNotification(0x111).extras.getString("android.text"));

        notifier.showMessages(Arrays.asList(message("SYS_APP_UPGRADE", null)));
        assertEquals(2, notifications.size());
    }
}
