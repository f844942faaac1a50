package com.cydalin.ui.ipc.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.CameraTest;
import com.cydalin.ui.ipc.album.data.AlbumSection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Camera album (job H2) against the camera stand-in: the card's files are listed by day, newest first, in rows of
 * four; the owner selects all and deletes them from the camera.
 */
public class AlbumTest extends CameraTest {

    @Test
    public void theCardsFilesAreListedByDayAndDeleted() throws Exception {
        // Five videos on one day at hours 10 to 14, plus one picture a day earlier. With rows of
        // four this gives three sections: four videos, then the fifth video, then the picture.
        for (int hour = 10; hour < 15; hour++) {
            camera.files.put("20240503" + hour + "0000_2_15.mp4", 2048);
        }
        camera.files.put("20240502090000_4.jpg", 512);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        IPCAlbumListActivity album = open(IPCAlbumListActivity.class, new Intent(app, IPCAlbumListActivity.class).putExtra("deviceId", ID));
        ListView list = album.findViewById(R.id.swipe_target);
        // The adapter may still be null while the listing loads, so it is checked before its count
        // is read.
        assertTrue("listed", until(30000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        AlbumSection first = (AlbumSection) list.getAdapter().getItem(0);
        assertEquals(4, first.items.size());
        assertEquals("20240503140000_2_15.mp4", first.items.get(0).getUrl());
        assertEquals("20240502090000_4.jpg", ((AlbumSection) list.getAdapter().getItem(2)).items.get(0).getUrl());

        album.findViewById(R.id.iv_titlebar_right).performClick(); // edit
        album.findViewById(R.id.tv_photoalbum_selectall).performClick();
        album.findViewById(R.id.iv_photoalbum_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        // Runs any main-thread work queued by the confirm click before the test polls for the
        // deletion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("deleted", until(30000, () -> camera.files.isEmpty() && list.getAdapter().getCount() == 0));
    }

    @Test
    public void anHourLongVideoShowsItsHour() throws Exception {
        camera.files.put("20240503100000_2_3600.mp4", 2048);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        IPCAlbumListActivity album = open(IPCAlbumListActivity.class, new Intent(app, IPCAlbumListActivity.class).putExtra("deviceId", ID));
        ListView list = album.findViewById(R.id.swipe_target);
        assertTrue("listed", until(30000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // Without measure and layout the list creates no row views, so the duration label would
        // not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView duration = list.findViewById(R.id.text_duration);
        assertEquals("01:00:00", duration.getText().toString());
    }
}
