/*
 * Sends device messages through LinkedTest's socket: two are held before sign-in and one is pushed
 * after it, and then the message centre and one device's detail page are checked. message builds a
 * notice JSON for home 5 that reuses its id in the text, so message 3 reads event 3. Order matters
 * here: the devices and the held messages must exist before loggedIn, and the push reply must
 * arrive before MessageActivity is built.
 */
package com.cydalin.ui.message.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.LinkedTest;
import com.cydalin.ui.message.activity.MessageActivity;
import com.cydalin.ui.message.detail2.MessageDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** L1/L2: messages held while the app was away and one pushed live reach the message centre over the cloud socket, and a device shows its own. */
public class MessageCentreTest extends LinkedTest {

    private static String message(long id, String devId, String time) {
        return "{\"t\":\"ntc\",\"id\":" + id + ",\"ct\":\"" + time + "\",\"ex\":{\"msg_type\":\"device\"},"
                + "\"bd\":{\"basic\":{\"home_id\":5,\"dev_id\":\"" + devId + "\"},\"text\":\"event " + id + "\",\"text_format\":{}}}";
    }

    @Test
    public void heldAndPushedMessagesReachTheCentreAndTheirDevice() throws Exception {
        device("d1", "Front door", CategoryType.SensorDoorContact);
        device("d2", "Garage", CategoryType.SensorDoorContact);
        socket.hold(message(1, "d1", "2020-03-01T08:00:00"));
        socket.hold(message(2, "d2", "2020-03-01T09:00:00"));
        loggedIn(7, 5, "family_head"); // the app asks for what was held
        socket.push(message(3, "d1", "2020-03-02T10:00:00"));
        // The test goes on only once the socket has recorded one push-message reply for these
        // arguments.
        assertTrue(until(() -> socket.received("ezAppApp.PushMessageReply", 1, 0) == 1));

        final MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final View root = centre.getWindow().getDecorView();
        // Front door shows its newer message, event 3, and a count of 2 for messages 1 and 3;
        // Garage shows event 2 and a count of 1.
        assertTrue(until(() -> row(root, "Front door", "event 3", "2") != null));
        assertTrue(until(() -> row(root, "Garage", "event 2", "1") != null));

        row(root, "Front door").performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        final MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        final View page = detail.getWindow().getDecorView();
        assertTrue(until(() -> row(page, "event 3") != null && row(page, "event 1") != null));
        // Garage's message must not appear on Front door's page.
        assertEquals(null, row(page, "event 2"));
        // The adapter is counted as well, holding at least the two Front door messages.
        assertTrue(((RecyclerView) page.findViewById(R.id.swipe_target)).getAdapter().getItemCount() >= 2);
    }
}
