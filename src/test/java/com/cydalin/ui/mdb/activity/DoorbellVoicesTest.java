/*
 * Tests the doorbell's voice list, which is opened the way a user reaches it: from tile 4 on the
 * doorbell's settings grid. A family head is signed in and a doorbell mdb7 is registered before
 * each test. Server replies are set on the voice path before the list opens. The helpers lay out
 * the list's RecyclerView so rows get views, read the voice names, and open a row's long-press
 * menu and the confirm dialog. Recordings answers the media query that follows the phone
 * recorder's result. With it, the add page has a real clip to read and upload.
 */
package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.view.VoiceItemView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** I3/I4: the doorbell's voices are listed, renamed and deleted on their screen; a recording is added from it and uploaded. */
public class DoorbellVoicesTest extends ShellTest {
    /**
     * The doorbell's voice path. It serves the list, and with /id appended, a rename.
     */
    private static final String VOICES = "/v5/voice/device/mdb7/audio";

    /** The phone's media library as the recorder's answer points into it: one clip, 8 s long. */
    public static class Recordings extends ContentProvider {
        /**
         * Static because Robolectric builds the provider from its class; the test sets it before
         * registering the provider.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // The row's values fill the projection's columns by position: the clip's path, 8000 ms
            // long, id 3 and "1". A projection of other than four columns makes addRow throw.
            c.addRow(new Object[]{path, 8000, 3L, "1"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void doorbell() {
        signIn(7, 3, "family_head");
        // Signed in before the device is added; the device also gets a firmware version string.
        device("mdb7", "Front door", CategoryType.MDB).firmwareVerion = "2.10.00";
    }

    /** The voice list, opened from its tile on the doorbell's settings grid. */
    private MdbVoiceManagerActivity openVoices() {
        MdbSettingGridActivity grid = Robolectric.buildActivity(MdbSettingGridActivity.class,
                ActivityLauncher.buildDeviceSettingIntent(app, DeviceCenter.getInstance().getDevice("mdb7"))).setup().get();
        // The grid is laid out first because findViewHolderForAdapterPosition finds only rows that
        // have views; position 4 is the voices tile.
        laidOut((RecyclerView) grid.findViewById(R.id.setting_itemt_list)).findViewHolderForAdapterPosition(4).itemView.performClick();
        // The intent the grid started is built into a real activity here; Robolectric records
        // started activities but does not launch them.
        return Robolectric.buildActivity(MdbVoiceManagerActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView laidOut(RecyclerView rows) {
        // Width exactly 480 px, height at most 3000 px, then a layout at the measured height. This
        // gives views to the rows that fit within 3000 px.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        return rows;
    }

    private static RecyclerView rows(Activity page) {
        return laidOut((RecyclerView) page.findViewById(R.id.voice_list));
    }

    /** The names on the voice rows, in order. */
    private static List<String> names(Activity page) {
        List<String> names = new ArrayList<>();
        RecyclerView rows = rows(page);
        // Only rows holding a voice item view are counted. The header, tones and add rows are
        // skipped, so names lists voices alone.
        for (int i = 0; i < rows.getChildCount(); i++) {
            VoiceItemView voice = rows.getChildAt(i).findViewById(R.id.mdb_voice_list);
            if (voice != null) names.add(((TextView) voice.findViewById(R.id.voice_name)).getText().toString());
        }
        return names;
    }

    /** Long-presses the voice row at list position row and picks the menu entry. */
    private static void menu(Activity page, int row, int entry) {
        // The long press opens a popup whose content is a ListView; entry is the position clicked,
        // 0 for rename and 1 for delete in these tests.
        rows(page).findViewHolderForAdapterPosition(row).itemView.performLongClick();
        ((ListView) shadowOf(page.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, entry, entry);
    }

    private static void confirm() {
        // Both the rename and the delete dialogs confirm with their right button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
    }

    @Test
    public void voicesAreRenamedAndDeletedOnTheList() {
        reply(VOICES, "[{\"id\":1,\"name\":\"hello\"},{\"id\":2,\"name\":\"away\"}]");
        final MdbVoiceManagerActivity page = openVoices();
        // The reply arrives after the page opens, so the test waits for both rows before reading
        // names.
        assertTrue(until(() -> names(page).size() == 2));
        assertEquals("[hello, away]", names(page).toString());

        menu(page, 3, 0); // away: rename (rows: header, tones, hello, away), first to nothing
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_modifydev_name)).setText("");
        confirm();
        // An empty name is answered with the file_not_empty toast, so the rename is tried again on
        // the same row.
        assertEquals(page.getString(R.string.file_not_empty), toast());
        menu(page, 3, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_modifydev_name)).setText("back soon");
        confirm();
        assertTrue(until(() -> "[hello, back soon]".equals(names(page).toString())));
        // The rename is sent to the voice's own path: id 2 appended to VOICES.
        assertTrue(sent(VOICES + "/2").contains("back soon"));

        // After the rename, hello is still at position 2, behind the header at 0 and the tones at
        // 1.
        menu(page, 2, 1); // hello: delete
        confirm();
        assertTrue(until(() -> "[back soon]".equals(names(page).toString())));
        assertEquals(page.getString(R.string.del_suc), toast());
    }

    @Test
    public void aVoiceOfTwoMinutesAndFiftyNineSecondsShowsThreeMinutes() {
        // 179 s is 2 min 59 s.
        reply(VOICES, "[{\"id\":1,\"name\":\"hello\",\"time\":179}]");
        final MdbVoiceManagerActivity page = openVoices();
        assertTrue(until(() -> names(page).size() == 1));
        // Position 2 is the first voice row, after the header and the tones.
        TextView length = rows(page).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.voice_total_time);
        // The row shows 03:00, not 02:59.
        assertEquals("03:00", length.getText().toString());
    }

    @Test
    public void aRecordingIsAddedFromTheEmptyListAndUploaded() throws Exception {
        reply(VOICES, "[]");
        final MdbVoiceManagerActivity page = openVoices();
        // With no voices the adapter still holds three items, and the add button sits in the row
        // at position 2.
        assertTrue(until(() -> rows(page).getAdapter().getItemCount() == 3)); // header, tones, "add"
        rows(page).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.add_voice_btn).performClick();
        MdbAddVoiceActivity add = Robolectric.buildActivity(MdbAddVoiceActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();

        add.findViewById(R.id.btn_voice_record).performClick(); // the phone's recorder
        // The recorder is started for a result; its intent is kept so the result can be delivered
        // to it below.
        Intent recorder = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("android.provider.MediaStore.RECORD_SOUND", recorder.getAction());
        File clip = File.createTempFile("clip", ".amr");
        FileOutputStream out = new FileOutputStream(clip);
        // The bytes 1, 2, 3 encode in Base64 as AQID, which the upload check looks for.
        out.write(new byte[]{1, 2, 3});
        out.close();
        Recordings.path = clip.getPath();
        // Registered under the authority in the result's URI, so the add page's query of that URI
        // gets the row that points at the clip.
        Robolectric.setupContentProvider(Recordings.class, "recorder.media");
        // The upload's reply carries the new voice's id, the recording's default name and a
        // format.
        reply(VOICES, "{\"id\":5,\"name\":\"" + add.getString(R.string.mdb_record_voice) + "\",\"format\":\"mp3\"}");
        // Delivers RESULT_OK with the content URI, as the phone's recorder would.
        shadowOf(add).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://recorder.media/audio/5")));

        assertTrue(until(() -> sent(VOICES).contains("\"audio\":"))); // after the list's own request to the same path
        String upload = sent(VOICES);
        // The body carries the clip's bytes in Base64 and the default recording name from
        // R.string.mdb_record_voice.
        assertTrue(upload, upload.contains("\"audio\":\"AQID") && upload.contains("\"name\":\"" + add.getString(R.string.mdb_record_voice) + "\""));
        assertTrue(until(add::isFinishing));
        // After the upload the add page finishes and starts the voice list again.
        assertEquals(MdbVoiceManagerActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }
}
