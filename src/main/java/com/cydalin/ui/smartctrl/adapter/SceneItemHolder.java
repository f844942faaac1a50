/*
 * Shared behaviour for scene tiles and rows: subclasses bind a ControlScene into the scene field
 * and route taps, settings clicks and long presses here. A tap runs the scene or explains why it
 * cannot run; the settings button opens the editor or shows a delete tip; a long press, for users
 * with rights, opens a menu to copy or delete. Copying saves a clone with enable 0, a new id and
 * an unused copy name through SceneManager, and reports the result code as a toast.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.util.SceneIds;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.smartctrl.scene.SceneDialogs;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class SceneItemHolder extends SceneBaseHolder {
    /**
     * Set by the subclass bind and read by every handler here, so the handlers depend on a
     * successful bind having happened first.
     */
    protected ControlScene scene;

    /**
     * When true, the settings action shows a toast instead; GridSceneHolder sets it from
     * canShowActions on each bind, and ListSceneHolder never assigns it.
     */
    protected boolean noBoxSet = false;

    public SceneItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    protected boolean onLongPress(View view, SceneState state) {
        // Allowed for the family head or the manager of the scene's zone; when the state is not
        // setNormal, the menu is restricted to delete only.
        if (FamilyManager.isFamilyHead() || ComponentLocator.getDeviceSceneManager().isZoneManager(ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId))) {
            showOperationMenu(view, scene, !state.setNormal);
        } else {
            ToastUtils.showShort(context, R.string.scene_not_permission);
        }
        // The long press is consumed only for the family head; for zone managers and others it is
        // reported as not handled, even though the menu or the toast has already appeared.
        return FamilyManager.isFamilyHead();
    }

    protected void onSceneClick(SceneState state) {
        // Control permission is checked before anything else, including the usage log.
        if (!GroupPermissionHelper.canControl(scene)) {
            ToastUtils.showShort(context, R.string.device_no_permission);
            return;
        }
        // 点击场景执行
        UsageLogger.uploadBehaviorEvent("changjing-ck", "changjing-ck-zhixing", "changjing-ck-zhixing-sby", 1, null);
        // Executable scenes run directly or after confirmation; Disable and Abnormal show a
        // failure toast; any other state shows the delete tip.
        if (state.canExecute) {
            SceneDialogs.runSceneOrConfirm(context, scene);
        } else if (state == SceneState.Disable){
            SceneDialogs.showRunResultToast(false);
        } else if (state == SceneState.Abnormal){
            SceneDialogs.showRunResultToast(false);
        } else {
            SceneDialogs.showSceneDeleteTip(state, context, scene);
        }
    }

    protected void onSettingClick(SceneState state, View view) {
        // Checked first, so a set noBoxSet overrides every state.
        if (noBoxSet) {
            Toast.makeText(context, R.string.scene_no_box_set, Toast.LENGTH_SHORT).show();
        } else if (state.setNormal) {
            openSceneDetail(scene, view);
        } else {
            SceneDialogs.showSceneDeleteTip(state, context, scene);
        }
    }

    private void openSceneDetail(ControlScene scene, View view) {
        if (scene == null) {
            return;
        }
        ActivityLauncher.openOnekeyEdit(context, scene.sceneId, 0);
    }

    /**
     * 显示长按操作菜单
     */
    private void showOperationMenu(View view, final ControlScene scene, final boolean restricted) {
        final ListPopupMenu menu = new ListPopupMenu((Activity) context);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions refer to the menu as shown: in restricted mode the only entry,
                // strings[1], sits at position 0 and still opens the delete dialog; otherwise 0
                // copies and 1 deletes. The menu closes after any click.
                switch (position) {
                    case 0:
                        if (restricted) { // 限制模式
                            showSceneDialog(scene);
                        } else {
                            copyScene(scene);
                        }
                        break;
                    case 1:
                        showSceneDialog(scene);
                        break;
                }
                menu.dismiss();
            }
        });
        String[] strings = context.getResources().getStringArray(R.array.smartctrl_opreate_header);
        // The string array must hold at least two entries because index 1 is always read.
        menu.setData(restricted ? new String[]{strings[1]} : strings);
        menu.showAtBottom(view);
    }


    /**
     * 拷贝场景
     */
    private void copyScene(final ControlScene currentScene) {
        if (currentScene == null) return;
        final ProgressDialogHelper dialog = new ProgressDialogHelper((Activity) context);
        // A missing or empty scene list ends the copy without a message, before any progress is
        // shown.
        List<ControlScene> list = SceneManager.getInstance().copySceneList();
        if (list == null || list.isEmpty()) return;
        // 生成新的场景Id和拷贝名称
        final ControlScene scene = cloneScene(currentScene, generateCopyName(currentScene, list));
        // 开启进度
        dialog.show(ResourceUtil.getString(R.string.is_copying_scene));
        // 拷贝场景请求接口修改场景
        SceneManager.getInstance().upsertScene(scene, new ResultCallback() {
            @Override
            public void onResultCallback(int resultCode, Object data) {
                // data is cast to Boolean, so the callback must deliver a Boolean or null.
                onCopyResult(resultCode, (Boolean) data);
            }

            public void onCopyResult(int resultCode, Boolean data) {
                Logs.debug("SmartSceneItem", " request update scene result: " + resultCode + " data:" + data + " scene:" + scene);
                // 不显示进度框
                dialog.cancel();
                // 200 is success and clears SceneManager's current scene; 1308, 604 and 1306 each
                // map to their own failure message, and any other code gets a generic one.
                if (200 == resultCode) {// 拷贝成功
                    SceneManager.getInstance().clearCurrentScene();
                    dialog.showToast(R.string.copy_success);
                } else if (resultCode == 1308) {
                    dialog.showToast(R.string.no_center_box_copy_fail);
                } else if (resultCode == 604) {
                    dialog.showToast(R.string.center_box_offline_copy_fail);
                } else if (resultCode == 1306) {
                    // 创建的场景数已经达到限制
                    dialog.showToastText(ResourceUtil.getString(R.string.onekey_edit_failure_outof_number));
                } else {
                    dialog.showToastText(ResourceUtil.getString(R.string.onkey_edit_request_run_failure));
                }
            }
        });
    }

    /**
     * 生成拷贝的场景名称
     */
    private String generateCopyName(ControlScene currentScene, List<ControlScene> list) {
        // Counts the existing scenes whose name starts with the plain copy name; if there are
        // none, that name is returned as is. Otherwise it tries the index-1 form and, over index
        // passes, switches to index i+1 whenever a name matches the candidate in pass i. Example:
        // if the two matching scenes are the plain copy name and the index-1 name, index is 2;
        // pass 1 finds the index-1 name and moves to index 2, and pass 2 finds no match, so the
        // index-2 name is returned.
        String copyName = ResourceUtil.formatString(R.string.copy_with_name, currentScene.name);
        int index = 0;
        // 如果存在相同拷贝场景，生成带序号的名称
        List<ControlScene> sameNameScenes = new ArrayList<>();
        for (ControlScene scene : list) {
            if (scene == null)
                continue;
            // Every name in the list must be non-null, because startsWith is called on each one.
            if (scene.name.startsWith(copyName)) {
                sameNameScenes.add(scene);
                index++;
            }
        }
        if (index > 0) {
            copyName = ResourceUtil.formatString(R.string.copy_with_index, currentScene.name, 1);
            for (int i = 1; i < index + 1; i++) {
                // 判断名字是否与已有场景名称相同
                for (ControlScene scene : sameNameScenes) {
                    if (scene == null)
                        continue;
                    if (scene.name.equals(copyName)) {
                        copyName = ResourceUtil.formatString(R.string.copy_with_index, currentScene.name, i + 1);
                    }
                }
            }
        }
        return copyName;
    }

    /**
     * 克隆场景
     */
    private ControlScene cloneScene(ControlScene originScene, String sceneName) {
        // The clone gets a new id, the given name and enable 0, and takes the original's other
        // settings.
        ControlScene cloneScene = new ControlScene(SceneIds.nextSecondId(), sceneName, originScene.icon, originScene.desc);
        cloneScene.isAbnormity = originScene.isAbnormity;
        cloneScene.delay = originScene.delay;
        cloneScene.zone_id = originScene.zone_id;
        cloneScene.isSelectChange = originScene.isSelectChange;
        cloneScene.isSureOneKeyCtrl = originScene.isSureOneKeyCtrl;
        cloneScene.enable = 0;
        cloneScene.setMode(originScene.getMode());
        cloneScene.setTrigger(originScene.getTrigger());
        cloneScene.setTiming(originScene.getTiming());
        cloneScene.setTimingV2(originScene.getTimingV2());
        cloneScene.setCmds(originScene.getCmds());
        return cloneScene;
    }

    private void showSceneDialog(ControlScene scene) {
        // The delete callback uses the holder's scene field; from the long-press menu this is the
        // same object as the parameter.
        if (FamilyManager.isFamilyHead() || ComponentLocator.getDeviceSceneManager().isZoneManager(ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId))) {
            if (scene == null) {
                return;
            }
            CustomDialog dialog = SceneDialogs.createDeleteHintDialog(context);
            dialog.setCallback(SceneDialogs.createDeleteCallback(context, this.scene));
            dialog.show();
        } else {
            ToastUtils.showShort(context, ResourceUtil.getString(R.string.device_no_permission));
        }

    }

    /**
     * 结果保存到noBoxSet，子类可覆盖这个方法
     */
    protected boolean canShowActions() {
        // The default false leaves the settings action enabled; an override that returns true
        // blocks it with the no-box toast.
        return false;
    }
}
