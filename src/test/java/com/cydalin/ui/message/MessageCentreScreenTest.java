/*
 * Drives the message centre under Robolectric by handing messages straight to MessageMaster
 * instead of going through a network. lockMessage signs in to home 3, registers a door lock and
 * pushes one SMessage for it, so a test calls it before it builds MessageActivity. contacts,
 * lockRow and cell then reach into the contact list's rows by child position. The tests check a
 * row's preview, time and unread badge, that recreation leaves one page in the container, and that
 * opening a device's messages or the system messages lists them in MessageDetailActivity.
 */
package com.cydalin.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.message.activity.MessageActivity;
import com.cydalin.ui.message.detail2.MessageDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/** L1/L2: the message centre's rows (preview, time, unread badge) and a device's own messages. */
public class MessageCentreScreenTest extends ShellTest {
    /**
     * Cut to whole seconds, which is all the create time string can carry, so the time shown and
     * the HH:mm strings the assertions build from this same instant agree.
     */
    private final Date now = new Date(System.currentTimeMillis() / 1000 * 1000);

    /**
     * The device name given here is the one lockRow matches, so renaming it breaks every row
     * lookup in this class.
     */
    private void lockMessage(String text) {
        signIn(7, 3, "family_head");
        device("lock1", "Front door", CategoryType.DoorLock);
        push(3, 1L, "device", "lock1", text);
    }

    private void push(int home, long id, String type, String devId, String text) {
        SMessage msg = new SMessage();
        msg.setId(id);
        msg.setExMsgType(type);
        msg.getEx().put("msg_type", type);
        msg.getBody().basicInfo.devId = devId;
        msg.getBody().basicInfo.homeId = home;
        msg.getBody().text = text;
        msg.getBody().textFormat = new HashMap<>();
        // The create time carries no zone suffix, and the assertions format now with the default
        // zone too.
        msg.setCreateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now));
        // Hands over a one-element mutable list for the given home and user 7; the store this
        // feeds outlives the test, as the system-message test notes.
        MessageMaster.Companion.getInstance().onReceivePushMessage(home, 7, new ArrayList<>(Collections.singletonList(msg)));
    }

    /** The message centre's contact list: row views are [icon, [name, last text], [time, unread]]. */
    private static RecyclerView contacts(MessageActivity centre) {
        // A missing tab makes this null and fails with NullPointerException in the loop, not with
        // the AssertionError below.
        Fragment tab = centre.getSupportFragmentManager().findFragmentByTag("MessageFragment");
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // The contact list is the RecyclerView at index 0 of the first child fragment whose
            // root view is a ViewGroup; the first match wins.
            if (f.getView() instanceof ViewGroup && ((ViewGroup) f.getView()).getChildAt(0) instanceof RecyclerView) {
                return (RecyclerView) ((ViewGroup) f.getView()).getChildAt(0);
            }
        }
        throw new AssertionError("no contact list");
    }

    /** The lock's row (the support service has one too). */
    private static ViewGroup lockRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if ("Front door".equals(((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString())) {
                return row;
            }
        }
        // Null while the lock's row is not bound yet, which the tests poll for before they call
        // cell.
        return null;
    }

    private static TextView cell(RecyclerView list, int column, int line) {
        // Assumes lockRow found a row, and throws NullPointerException otherwise; cell(list, 1, 1)
        // is the last text, cell(list, 2, 0) the time and cell(list, 2, 1) the unread badge.
        return (TextView) ((ViewGroup) lockRow(list).getChildAt(column)).getChildAt(line);
    }

    @Test
    public void aRowShowsTheLinksNameAndTheMessagesTime() {
        // The link markup must render as its name alone, so the preview expected is the plain
        // sentence followed by Watch.
        lockMessage("Door opened. linkapp://links.example?name=Watch&go=url&url=http://cloud/v.mp4&end=linkapp");
        final RecyclerView list = contacts(Robolectric.buildActivity(MessageActivity.class).setup().get());
        assertTrue(until(() -> lockRow(list) != null));
        assertEquals("Door opened. Watch", cell(list, 1, 1).getText().toString());
        // The time column shows now formatted as HH:mm.
        assertEquals(new SimpleDateFormat("HH:mm").format(now), cell(list, 2, 0).getText().toString());
    }

    @Test
    public void turningThePhoneShowsTheMessageCentreOnce() {
        lockMessage("Door opened");
        ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class).setup();
        // Recreating must not stack a second page into message_container; exactly one child is
        // expected afterwards.
        centre.recreate();
        assertEquals(1, ((ViewGroup) centre.get().findViewById(R.id.message_container)).getChildCount());
        centre.pause().stop().destroy();
    }

    @Test
    public void readingADevicesMessagesClearsItsBadge() {
        lockMessage("Door opened");
        ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class).setup();
        final RecyclerView list = contacts(centre.get());
        assertTrue(until(() -> lockRow(list) != null));
        assertEquals(View.VISIBLE, cell(list, 2, 1).getVisibility());
        // The badge counts the single unread lock message.
        assertEquals("1", cell(list, 2, 1).getText().toString());

        lockRow(list).performClick();
        Intent open = shadowOf(centre.get()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        // The centre is paused and stopped while the detail page is open, then restarted below, so
        // the badge is checked after it resumes.
        centre.pause().stop();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        final RecyclerView messages = detail.findViewById(R.id.swipe_target);
        // The detail page lists exactly the one lock message.
        assertTrue(until(() -> messages.getChildCount() == 1));
        assertEquals(new SimpleDateFormat("HH:mm").format(now),
                ((TextView) messages.getChildAt(0).findViewById(R.id.text_time)).getText().toString());
        detail.finish();

        centre.restart().start().resume();
        // After reading, the badge must go GONE rather than show 0.
        assertTrue(until(() -> cell(list, 2, 1).getVisibility() == View.GONE));
    }

    @Test
    public void theSystemMessagesPageListsTheSystemMessages() {
        signIn(7, 4, "family_head"); // a home of its own: the message store outlives the test
        push(4, 2L, "sys", null, "Service tonight");
        ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class).setup();
        final RecyclerView list = contacts(centre.get());
        // A one-element array lets the lambda hand the matching row out; a later match overwrites
        // an earlier one.
        final View[] row = {null};
        assertTrue(until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ViewGroup r = (ViewGroup) list.getChildAt(i);
                if ("Service tonight".equals(((TextView) ((ViewGroup) r.getChildAt(1)).getChildAt(1)).getText().toString())) row[0] = r;
            }
            return row[0] != null;
        }));
        row[0].performClick();
        ActivityController<MessageDetailActivity> detail = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(centre.get()).getNextStartedActivity()).setup();
        final RecyclerView messages = detail.get().findViewById(R.id.swipe_target);
        assertTrue(until(() -> messages.getChildCount() == 1));
        assertEquals("Service tonight", ((TextView) messages.getChildAt(0).findViewById(R.id.text_content)).getText().toString());
        detail.pause().stop().destroy();
        centre.pause().stop().destroy();
    }
}
