/*
 * Delivers a home invitation as the push service's message-arrived broadcast, with the notice JSON
 * in a bundle under ex, and checks the notification and its tap. MainActivity is built first so
 * that the app is running when the broadcast arrives. The content intent of the single
 * notification posted is sent, and the activity it starts must be FamilySwitchActivity carrying
 * the home id from the notice.
 */
package com.cydalin.ui.message.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cydalin.ui.ShellTest;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.usr.activity.FamilySwitchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** L4: an invitation pushed through the phone's push service shows in the notification bar; its tap opens the list of homes to answer it. */
public class PushNotificationTest extends ShellTest {

    @Test
    public void aPushedInvitationIsShownAndItsTapOpensTheHomes() throws Exception {
        signIn(7, 3, "family_head");
        Robolectric.buildActivity(MainActivity.class).setup(); // the app is running
        Bundle extra = new Bundle();
        // home_id 8 in the notice is the family_id expected in the opened intent; custom_go names
        // the invitation kind.
        extra.putString("ex", "{\"t\":\"ntc\",\"id\":51,\"ex\":{\"msg_type\":\"home\",\"custom_go\":\"INVITE_USER_JOIN_HOME\"},"
                + "\"bd\":{\"basic\":{\"home_id\":8},\"title\":\"Lake house\",\"text\":\"Bob invites you\"}}");
        // the push service hands its notification message to the app's receiver
        app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("title", "Lake house").putExtra("description", "Bob invites you").putExtra("extra", extra));
        final NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted.
        assertTrue(until(() -> shadowOf(bar).size() == 1));
        Notification shown = shadowOf(bar).getAllNotifications().get(0);
        assertEquals("Bob invites you", shown.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent acts as the tap.
        shown.contentIntent.send(); // tapped
        final Intent[] opened = {null};
        // The assignment inside the lambda keeps the started intent once one appears.
        assertTrue(until(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(FamilySwitchActivity.class.getName(), opened[0].getComponent().getClassName());
        // The notice's home id arrives as the family_id extra; -1 marks it as missing.
        assertEquals(8, opened[0].getIntExtra("family_id", -1));
    }
}
