/*
 * Tests the doorbell's face push settings: which kinds of face send a message. The doorbell starts
 * with the list [0], which shows as the stranger switch checked. The cloud's stranger categories
 * appear as rows in the library layout. The tests wait until the app has read the doorbell's list
 * before opening the page. Then they tick entries, save from the title bar, and compare the list
 * the doorbell now holds.
 */
package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.ipc.DoorbellTest;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;

/**
 * Doorbell faces (job I5) against the doorbell stand-in: which faces push a message is read from the doorbell,
 * listed with the cloud's stranger categories, and written back to the doorbell as one list.
 */
public class FacePushTest extends DoorbellTest {

    /**
     * [0] is stranger alone, so the family switch starts unchecked.
     */
    @Override
    protected String state() {
        return "{\"run_status\":1,\"motion_detect_face_push_config\":[0]}";
    }

    @Test
    public void checkedFacesAreWrittenToTheDoorbellAsOneList() throws Exception {
        // the category cache is process-wide: start as the app does, with none cached
        if (FaceRecogManager.getInstance().getCategories() != null) {
            FaceRecogManager.getInstance().getCategories().clear();
        }
        // One cloud category, Courier, with id 4.
        reply("/v5/facerecog/stranger/category", "[{\"id\":4,\"name\":\"Courier\"}]");
        // the page reads the doorbell's list once, when it opens: start once the app has it
        MdbDevice doorbell = (MdbDevice) DeviceCenter.getInstance().getDevice(ID);
        assertTrue("read from the doorbell", until(30000, () -> doorbell.getMotionDetectFacePushConfig() != null));
        MdbFaceRecogMsgActivity screen = open(MdbFaceRecogMsgActivity.class,
                new Intent(app, MdbFaceRecogMsgActivity.class).putExtra("deviceId", ID));
        SettingItemView stranger = screen.findViewById(R.id.siv_fdmsg_stranger);
        SettingItemView family = screen.findViewById(R.id.siv_fdmsg_family);
        LinearLayout library = screen.findViewById(R.id.libry_layout);
        // Both the doorbell's list and the cloud categories must be shown before anything is
        // clicked.
        assertTrue("shown", until(30000, () -> stranger.getCheck() && library.getChildCount() > 0));
        assertFalse(family.getCheck());

        family.performClick();
        // The last library row is the Courier row, the only category in the reply.
        View courier = library.getChildAt(library.getChildCount() - 1);
        courier.performClick();
        // The title bar's right button saves. The whole list goes to the doorbell in one write,
        // and the page then finishes.
        screen.findViewById(R.id.tv_titlebar_right).performClick();
        // [0] as read, 1 added by the family switch and 4 by the Courier category gives [0,1,4].
        assertTrue("written", until(20000, () -> "[0,1,4]".equals(String.valueOf(camera.state.opt("motion_detect_face_push_config")))));
        assertTrue(until(10000, screen::isFinishing));
    }

    @Test
    public void withNoCloudCategoriesTheDoorbellsFacesStayChecked() throws Exception {
        // Cleared as in the first test, so categories cached there do not show up here.
        if (FaceRecogManager.getInstance().getCategories() != null) {
            FaceRecogManager.getInstance().getCategories().clear();
        }
        reply("/v5/facerecog/stranger/category", "[]");
        MdbDevice doorbell = (MdbDevice) DeviceCenter.getInstance().getDevice(ID);
        assertTrue("read from the doorbell", until(30000, () -> doorbell.getMotionDetectFacePushConfig() != null));
        MdbFaceRecogMsgActivity screen = open(MdbFaceRecogMsgActivity.class,
                new Intent(app, MdbFaceRecogMsgActivity.class).putExtra("deviceId", ID));
        SettingItemView stranger = screen.findViewById(R.id.siv_fdmsg_stranger);
        assertTrue("shown", until(10000, stranger::getCheck));

        screen.findViewById(R.id.siv_fdmsg_family).performClick();
        screen.findViewById(R.id.tv_titlebar_right).performClick();
        // Stranger as read plus family gives [0,1]; with no categories, no ids follow.
        assertTrue("written", until(20000, () -> "[0,1]".equals(String.valueOf(camera.state.opt("motion_detect_face_push_config")))));
    }
}
