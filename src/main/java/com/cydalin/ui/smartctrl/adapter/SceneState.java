/*
 * Display states for a scene, each holding a label text and four flags (showError, setNormal,
 * executeNormal, canExecute); getSceneState derives one from a ControlScene.
 */
package com.cydalin.ui.smartctrl.adapter;

import com.cydalin.spotmau.scene.bean.ControlScene;

public enum SceneState {
    OldSceneAbnormal("异常", true, true,false,false),
    OldSceneEnable("启用", false, true,true,true),
    OldTimingEnable("启用", false, true,true,true),
    Abnormal("异常", true, true,false,false), Mutex("冲突", true, true,false,false), Disable("停用", false, true,false,false), Enable("启用", false, true,true,true);
    // 显示内容
    public final String stateText;
    public final boolean showError;
    public final boolean setNormal;
    public final boolean executeNormal;
    public final boolean canExecute;

    private SceneState(String string, boolean showError, boolean setNormal,boolean executeNormal,boolean canExecute) {
        stateText = string;
        this.showError = showError;
        this.setNormal = setNormal;
        this.executeNormal = executeNormal;
        this.canExecute = canExecute;
    }

    /**
     * Precedence is abnormal, then mutex, then enable == 1; any other enable value gives Disable,
     * and the Old* constants are never returned here.
     */
    public static SceneState getSceneState(ControlScene scene) {
        return scene.isAbnormity ? Abnormal : scene.isMutex ? Mutex : scene.enable == 1 ? Enable : Disable;
    }
}
