/*
 * Sets the zone of a scene: either a saved scene chosen by id or the scene currently being edited,
 * depending on the "type" extra. In the saved case, a copy with the new zone_id goes to
 * upsertScene, and the screen closes on status 200. In the editing case, the zone is written onto
 * the current scene and the screen closes without saving.
 */
package com.cydalin.ui.zone.activiy;

import android.content.Intent;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;

public class SceneZoneSettingActivity extends BaseZoneSettingActivity{

    /**
     * The "type" value for the saved-scene mode; any other value, including the -1 default, edits
     * the current scene.
     */
    public static final int SCENE_SETTING_INDEPEND = 0x1;
    private int type;

    /**
     * current scene
     */
    private ControlScene scene;

    @Override
    protected void loadTarget() {
        Intent intent=getIntent();
        type = intent.getIntExtra("type",-1);
        // Read only in saved-scene mode; -1 when the extra is missing.
        int sceneId= intent.getIntExtra("sscene_id",-1);
        if(SCENE_SETTING_INDEPEND == type ){
            scene= SceneManager.getInstance().getScene(sceneId);
        }else{
            scene= SceneManager.getInstance().getCurrentScene();//当前编辑的scene,设置zone方式为Zone
        }
        if(scene==null){
            showTipToast(R.string.scene_invalidate);
            finish();
            return;
        }
    }

    @Override
    protected int getSelectedZoneId(){
        return scene.zone_id;
    }


    @Override
    protected void setZone(DeviceGroup zoneInfo){
        if(zoneInfo == null){
            return;
        }

        if(SCENE_SETTING_INDEPEND == type ){
            // Picking the zone the scene already has closes without a save.
            if(scene.zone_id==zoneInfo.groupId){//都没改
                finish();
                return;
            }
            showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
            ControlScene cloned=null;
            try {
                // The new zone_id goes on the clone, not on scene, so scene itself is left
                // unchanged here.
                cloned=scene.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            if(cloned!=null)
            cloned.zone_id=zoneInfo.groupId;
            SceneManager.getInstance().upsertScene(cloned, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int i, Boolean aBoolean) {
                    showLoading();
                    Logs.debug("DeviceZoneSettingActivity", "doSetDevZone.status = " + i);
                    if (200 == i) {
                        Toast.makeText(SceneZoneSettingActivity.this, R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String error = ResourceUtil.getString(R.string.zone_setting_fail);

                        // Two failure statuses get their own messages; any other non-200 status
                        // shows the generic failure text, and the screen stays open.
                        if (1308 == i) {
                            error = ResourceUtil.getString(R.string.scenezone_set_cbox_empty);
                        } else if (604 == i) {
                            error = ResourceUtil.getString(R.string.scenezone_set_cbox_offline);
                        }
                        showError(error);
                    }
                }
            });
        }else{//刷新当前编辑的scene
            // Editing mode writes the zone into the current scene and saves nothing here.
            scene.zone_id = zoneInfo.groupId;
            SceneManager.getInstance().setCurrentScene(scene);
            finish();
        }
    }
}
