/*
 * Checks that the playback screen for an event video, opened for a known camera with two clip file
 * names, stays open. It waits until the clip list holds both clips and has drawn rows, then checks
 * that the list sits below a player of non-zero height.
 */
package com.cydalin.ui.message.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

/** L3: an event video of a camera of the home opens with its player and its list of clips. */
public class EventVideoScreenTest extends ShellTest {

    @Test
    public void theScreenOpensWithThePlayerAndTheClips() {
        signIn(7, 3, "family_head");
        device("cam1", "Porch", CategoryType.MDB);
        // The camera id in the intent matches the device added just above, and the list holds one
        // file name per expected clip.
        IPCMsgPlaybackActivity page = Robolectric.buildActivity(IPCMsgPlaybackActivity.class, IPCMsgPlaybackActivity.createIntent(app,
                "cam1", new ArrayList<>(Arrays.asList("20240503100000_1_12.mp4", "20240503100500_1_8.mp4")))).setup().get();
        assertFalse(page.isFinishing());
        View player = page.findViewById(R.id.layout_video_play);
        final RecyclerView clips = page.findViewById(R.id.rcv_playback_list);
        // Waits for both the adapter count and at least one attached row, since the adapter can
        // hold items before any row is laid out.
        assertTrue(until(() -> clips.getAdapter().getItemCount() == 2 && clips.getChildCount() > 0));
        // The clips' top edge must be at or below the player's bottom edge, so the two do not
        // overlap.
        assertTrue(player.getHeight() > 0 && clips.getTop() >= player.getBottom());
    }
}
