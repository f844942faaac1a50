/*
 * Builds the scene that the scene add/edit screens work on and stores it as SceneManager's current
 * scene. The constructor reads the scene id and advanced flag from the launching intent. An id
 * other than -1 makes the current scene a clone of the stored scene. Otherwise a fresh scene with
 * a free default name is created. Views that read SceneManager's current scene see this scene only
 * once the constructor has run.
 */
package com.cydalin.ui.onekey.add;

import android.content.Intent;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.scene.util.SceneIds;

public class SceneEditHelper {

    private int sceneId;
    private boolean isAdvanced;

    public SceneEditHelper(Intent intent) {
        init(intent);
    }

    public ControlScene getCurrentScene() {
        return SceneManager.getInstance().getCurrentScene();
    }

    /**
     * 处理编辑基本信息要执行的方法
     */
    private void init(Intent data) {
        // These defaults stay when the intent is null or lacks the extras, so the helper then
        // treats the scene as new.
        sceneId = -1;
        isAdvanced = false;
        if (data != null) {
            sceneId = data.getIntExtra("sscene_id", -1);
            isAdvanced = data.getBooleanExtra("scene_is_advanced", false);
        }

        if (sceneId != -1) {
            ControlScene currentScene = SceneManager.getInstance().getScene(sceneId);
            if (currentScene != null) {
                try {
                    // If the id is unknown or cloning fails, the current scene is left as it was.
                    SceneManager.getInstance().setCurrentScene(currentScene.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

            }
        } else {
            //非编辑时候的初始化
            String tempString = ResourceUtil.getString(R.string.onekey_edit_name_hint);
            String name = tempString;
            int letter = 0;
            // Appends a growing counter until the name is free: if the hint and the hint followed
            // by 1 are both taken, the name becomes the hint followed by 2.
            while (SceneManager.getInstance().hasSceneNamed(name)) {
                letter++;
                name = tempString + letter;
            }
            ControlScene controlScene = new ControlScene(SceneIds.nextSecondId(), name, SceneIcon.DEFAULT.getSceneIcon());
            // 默认都是未选中状态
            controlScene.zone_id = -1;
            // A sceneId of -1 marks the scene as unsaved; SceneInfoView tests sceneId <= 0 for
            // that case.
            controlScene.sceneId = -1;
            controlScene.setIsAdvanced(isAdvanced);
            SceneManager.getInstance().setCurrentScene(controlScene);
        }
    }

    public boolean isNewScene() {
        return sceneId == -1;
    }

    public boolean isAdvanced() {
        return isAdvanced;
    }
}
