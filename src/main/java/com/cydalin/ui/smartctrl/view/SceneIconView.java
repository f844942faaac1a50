/*
 * Shows a scene's icon in an on or off variant, picked from the SceneIcon found by the scene's
 * icon name. Each setter stores the scene, and refreshIcon draws it either as the view background
 * or as its image source. The off variant appears when the scene's state reports it cannot execute
 * or when isForcedOff returns true, which it never does here.
 */
package com.cydalin.ui.smartctrl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.smartctrl.adapter.SceneState;

public class SceneIconView extends ImageView {
    private ControlScene scene;

    public SceneIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSceneIcon(ControlScene scene) {
        setSceneIcon(scene, true);
    }

    /**
     * With a null scene nothing is changed, so the view keeps whatever it showed before.
     */
    private void refreshIcon(boolean isSetBackground) {
        if (scene != null) {
            if (isSceneOff(scene)) {
                if (isSetBackground)
                    setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOff());
                else
                    setImageResource(SceneIcon.getSceneIconByName(scene.icon).getIconOff());
            } else {
                if (isSetBackground)
                    setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOn());
                else
                    setImageResource(SceneIcon.getSceneIconByName(scene.icon).getIconOn());
            }
        }
    }

    private boolean isSceneOff(ControlScene scene) {
        return !SceneState.getSceneState(scene).canExecute || isForcedOff();
    }

    /**
     * Draws the state-dependent icon as the image source rather than the background.
     */
    public void setSceneStatusIcon(ControlScene scene) {
        this.scene = scene;
        refreshIcon(false);
    }

    /**
     * With isSetBackground false the on icon is always set as background, whatever the scene
     * state; this branch dereferences scene directly, so it must not be null.
     */
    public void setSceneIcon(ControlScene scene, boolean isSetBackground) {
        this.scene = scene;
        if (isSetBackground) {
            refreshIcon(true);
        } else {
            setBackgroundResource(SceneIcon.getSceneIconByName(this.scene.icon).getIconOn());
        }
    }


    private boolean isForcedOff() {
        return false; // 默认不显示关闭图标
    }
}
