package com.cydalin.ui.smartctrl.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job K4: a recommended scene is only applied by the home's head, and only when the home has its devices. */
@RunWith(RobolectricTestRunner.class)
public class RecommendSceneManagerTest {

    @Test
    public void aTemplateAsksForItsMissingDevicesAndItsHead() {
        Application app = RuntimeEnvironment.getApplication();
        Logs.init(app);
        ResourceUtil.init(app);
        DeviceCenter.getInstance().reset();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ControlScene capture = new ControlScene(Recommend.Capture.id, "Capture at the door");

        FamilyManager.setRole("family_member");
        RecommendSceneManager.getInstance().applyRecommendScene(screen, false, capture);
        assertEquals(app.getString(R.string.operate_only_header), ShadowToast.getTextOfLatestToast());

        FamilyManager.setRole("family_head");
        RecommendSceneManager.getInstance().applyRecommendScene(screen, false, capture);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.scene_tip_content_scene_with_no_device, app.getString(R.string.mdb_devices)),
                dialog.getMessageView().getText().toString());
    }
}
