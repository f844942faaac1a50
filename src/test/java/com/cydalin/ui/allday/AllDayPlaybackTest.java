/*
 * Checks 24-hour playback of one doorbell's cloud records, opened both from the album player and
 * directly with a start time. Each test answers the record list and the signing call with its own
 * bodies and serves the covers and clip. It then drives the screen through the mobile-data dialog
 * and waits on what it shows: the cover's centre colour, the player's path and the status text.
 * Covers are plain single-colour PNGs, so a single pixel tells which record is on screen. The
 * second test changes the record reply between days, so the later day's reload sees the new list.
 */
package com.cydalin.ui.allday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.common.util.DateUtils;
import com.cydalin.spotmau.R;
import com.cydalin.standin.camera.PatternEncoder;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.allday.view.AllDayView;
import com.cydalin.ui.ipc.DoorbellTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * 24-hour playback (job H6) of the doorbell's cloud records, opened from a record in the album player: the day's
 * records come from the cloud and stand on the day's line at their time of day; the picture record shows its signed
 * cover for two seconds, then the video record's cover shows while its video is fetched into the cache and handed to
 * the player; played to its end, the day is complete.
 */
public class AllDayPlaybackTest extends DoorbellTest {

    /**
     * Builds a 64 x 36 PNG filled with one colour. PNG is lossless (the quality 100 is ignored),
     * so the decoded cover's centre pixel is exactly that colour and can be compared with ==.
     */
    private static byte[] picture(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * Builds a ring record; only media type 2 gets a video path, so a type 1 record is a picture
     * with an image only.
     */
    private static CloudVisitorRecord record(String id, String ctime, int mediaType) {
        CloudVisitorRecord r = new CloudVisitorRecord();
        r.id = id;
        r.ctime = ctime;
        r.type = CloudVisitorRecord.TYPE_RING;
        r.media_type = mediaType;
        r.image = "v/" + id + ".png";
        r.video = mediaType == 2 ? "v/" + id + ".mp4" : null;
        return r;
    }

    /**
     * Gives 0 (transparent) while no bitmap is set, which never equals RED or BLUE, so the waits
     * below keep polling until a cover arrives.
     */
    private static int coverColour(ImageView picture) {
        if (!(picture.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void theDayPlaysFromTheCloudOnItsTimeline() throws Exception {
        // The clip bytes are kept so the cached file can be compared with them byte for byte.
        byte[] clip = new PatternEncoder().encode(true);
        // The list gives the 13:30 video record before the 06:45 picture record, so seeing red
        // before blue below shows the screen plays by time of day, not list order.
        reply("/V4/devbiz_doorbell/get_visitor_record/", "{\"status\":200,\"result\":["
                + "{\"id\":\"b\",\"ctime\":\"2024-05-03T13:30:00\",\"type\":3,\"media_type\":2,\"image\":\"v/b.png\",\"video\":\"v/b.mp4\"},"
                + "{\"id\":\"a\",\"ctime\":\"2024-05-03T06:45:00\",\"type\":3,\"media_type\":1,\"image\":\"v/a.png\"}]}");
        // Each signed URL points at a served file plus a query, so the app must fetch the signed
        // URL and not the raw filename.
        reply("/v5/cloud_store/file/sign_url", "[{\"filename\":\"v/a.png\",\"url\":\"" + serve("/store/a.png", picture(Color.RED)) + "?sig=1\"},"
                + "{\"filename\":\"v/b.png\",\"url\":\"" + serve("/store/b.png", picture(Color.BLUE)) + "?sig=1\"},"
                + "{\"filename\":\"v/b.mp4\",\"url\":\"" + serve("/store/b.mp4", clip) + "?sig=1\"}]");

        // the album player, as the visitor list opens it on a record, and its 24-hour button
        AlbumPlayerActivity album = open(AlbumPlayerActivity.class, AlbumPlayerActivity.createIntent(app, ID,
                Arrays.asList(record("a", "2024-05-03T06:45:00", 1)), 0));
        // The 24-hour button is looked up by polling because it may not be there as soon as the
        // activity opens.
        assertTrue(until(5000, () -> album.findViewById(R.id.btn_all_day_playback) != null));
        album.findViewById(R.id.btn_all_day_playback).performClick();
        Intent allDay = shadowOf(album).getNextStartedActivity();
        assertEquals(AllDayPlaybackActivity.class.getName(), allDay.getComponent().getClassName());

        AllDayPlaybackActivity screen = open(AllDayPlaybackActivity.class, allDay);
        assertTrue("asked to play on mobile data", until(10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        // The right button accepts playing over mobile data; nothing is fetched until it is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();

        ImageView picture = screen.findViewById(R.id.imv_picture);
        assertTrue("the picture record's cover", until(10000, () -> coverColour(picture) == Color.RED));
        // The record request must carry the doorbell's device id.
        assertTrue(sent("/V4/devbiz_doorbell/get_visitor_record/").contains("\"device_id\":\"" + ID + "\""));

        // the day's line: 06:45 stands at x = 135 of 480, 13:30 at x = 270; the hour lines every 40 px
        AllDayView line = screen.findViewById(R.id.adv_all_day);
        // 480 px over 24 h is 20 px per hour: 06:45 is 6.75 x 20 = 135 and 13:30 is 13.5 x 20 =
        // 270.
        Bitmap drawn = Bitmap.createBitmap(480, 60, Bitmap.Config.ARGB_8888);
        line.layout(0, 0, 480, 60);
        line.draw(new Canvas(drawn));
        // Row 5 is drawn 2 px right of each mark, at 137 and 272, and left transparent 4 px to its
        // left, at 131 and 266.
        assertTrue(drawn.getPixel(137, 5) != 0 && drawn.getPixel(272, 5) != 0);
        assertEquals(0, drawn.getPixel(131, 5));
        assertEquals(0, drawn.getPixel(266, 5));

        VideoView video = screen.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        // The second cover is blue and the player has a path only once the clip is fetched; both
        // must hold at once.
        assertTrue("the video record's cover, its video fetched", until(15000, () -> coverColour(picture) == Color.BLUE
                && player.getVideoPath() != null));
        // The path is a local file holding exactly the served clip, so the video went through the
        // cache before reaching the player.
        assertArrayEquals(clip, Files.readAllBytes(Paths.get(player.getVideoPath())));
        // The screenshot confirms the blue cover is actually drawn in the window, not only set on
        // the view; the window position is added to the view's centre.
        Bitmap shot = screenshot(screen, "allday-playback");
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        assertEquals(Color.BLUE, shot.getPixel(at[0] + picture.getWidth() / 2, at[1] + picture.getHeight() / 2));

        // the system's player has the clip ready (3 s): it plays, timed, to the end of the day
        player.setDuration(3000);
        // Null is passed as the MediaPlayer, so the screen's listener must do its work without it.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        TextView status = screen.findViewById(R.id.tv_status);
        // The status reaches the completion text once the clip's 3 s have run, within the 10 s
        // wait.
        assertTrue("played to the end", until(10000, () -> app.getString(R.string.all_day_play_complete).equals(status.getText().toString())));
    }

    @Test
    public void theDayBeforeIsNotEndedByThePictureLeftPlaying() throws Exception {
        // The path is kept because the same request is answered again with an empty day.
        String records = "/V4/devbiz_doorbell/get_visitor_record/";
        reply(records, "{\"status\":200,\"result\":[{\"id\":\"a\",\"ctime\":\"2024-05-03T06:45:00\",\"type\":3,\"media_type\":1,\"image\":\"v/a.png\"}]}");
        reply("/v5/cloud_store/file/sign_url", "[{\"filename\":\"v/a.png\",\"url\":\"" + serve("/store/a.png", picture(Color.RED)) + "?sig=1\"}]");
        // Opened directly with the device id and the start time as epoch milliseconds, without
        // going through the album player.
        AllDayPlaybackActivity screen = open(AllDayPlaybackActivity.class, new Intent(app, AllDayPlaybackActivity.class)
                .putExtra("deviceId", ID).putExtra("start_time", DateUtils.parseDate("2024-05-03T06:45:00").getTime()));
        assertTrue(until(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        ImageView picture = screen.findViewById(R.id.imv_picture);
        // The red cover marks the start of the picture's two seconds on the first day.
        assertTrue("the picture's two seconds begin", until(10000, () -> coverColour(picture) == Color.RED));

        // the user goes back to the 2nd, a day without records
        reply(records, "{\"status\":200,\"result\":[]}");
        // The empty reply is set before the tap, so the previous day's reload reads no records.
        screen.findViewById(R.id.btn_pre_day).performClick();
        TextView status = screen.findViewById(R.id.tv_status);
        // 4 s is longer than the picture's two seconds, so a timer left from the first day would
        // have fired by now; the status must still not say the day is complete.
        assertFalse("the 2nd is not ended", until(4000, () -> app.getString(R.string.all_day_play_complete).equals(status.getText().toString())));
        // The day before shows the empty-data tip instead.
        assertEquals(app.getString(R.string.all_day_data_empty_tips), status.getText().toString());
    }
}
