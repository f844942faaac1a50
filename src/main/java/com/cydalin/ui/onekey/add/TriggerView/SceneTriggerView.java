/*
 * Hosts the trigger section of a scene editor: it is inflated from XML, binds its children in
 * onFinishInflate, then gets its scene through setScene, which redraws the header and rebuilds the
 * TriggerView holding the rows. Row callbacks return through triggerListener, which deletes, opens
 * the editor activity, or moves the single selection kept in hasSelection, selectedRootId and
 * selectedChildId. That selection tells the add-trigger activity which root and child to add
 * under. setOldTrigger must come before setScene, since it picks the header layout and whether
 * rows are selectable; scene changes are reported through TriggerChangeListener.
 */
package com.cydalin.ui.onekey.add.TriggerView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.onekey.trigger.OnekeyAddTriggerActivity;
import com.cydalin.ui.onekey.trigger.device.OneKeyTriggerActivity;

import java.util.ArrayList;

/**
 * Description : 触发器列表视图
 */

public class SceneTriggerView extends LinearLayout implements View.OnClickListener {
    private TriggerView triggerView;
    private ControlScene scene;
    private boolean hasPermission;

    private LinearLayout triggerSetLayout;
    private LinearLayout noTriggerLayout;
    private View triggerAddView;
    private ImageView deleteImage;
    private View addRootView;
    private View addChildView;
    private ImageView orImage;
    /**
     * True shows the old header and builds a selectable TriggerView with root and group rows;
     * false uses the new non-selectable rows.
     */
    private boolean oldTrigger = false;
    private LinearLayout triggerContainer;
    private View oldTriggerAddView;
    private View hintView;
    /**
     * Single selection; -1 at either level means nothing chosen there, and both ids go back to -1
     * whenever the selection is dropped.
     */
    private boolean hasSelection = false;
    private int selectedRootId = -1;
    private int selectedChildId = -1;
    private TriggerChangeListener deleteListener;

    private TriggerView.TriggerOperateListener triggerListener = new TriggerView.TriggerOperateListener() {
        @Override
        public void onDelete(int rootId, int childId) {
            deleteTrigger(rootId, childId);
        }

        @Override
        public void onEdit(int rootId, int childId) {
            openTriggerEditor(rootId, childId);
        }

        @Override
        public void onSelect(int rootId, int childId) {
            selectTrigger(rootId, childId, false);
        }
    };

    /**
     * With nothing selected the item becomes selected; a different item moves the highlight from
     * the old one; the selected item again clears it unless isRevert is true, which keeps it. E.g.
     * select (3,-1) then tap (3,-1): cleared; restoring (3,-1) with isRevert: unchanged.
     */
    private void selectTrigger(int rootId, int childId, boolean isRevert) {
        if (hasSelection) {
            if (selectedRootId != rootId || selectedChildId != childId) {
                triggerView.setSelectStatus(selectedRootId, selectedChildId, false);
                triggerView.setSelectStatus(rootId, childId, true);
                selectedRootId = rootId;
                selectedChildId = childId;
            } else if (!isRevert) {
                triggerView.setSelectStatus(rootId, childId, false);
                hasSelection = false;
                selectedRootId = -1;
                selectedChildId = -1;
            }
        } else {
            triggerView.setSelectStatus(rootId, childId, true);
            hasSelection = true;
            selectedRootId = rootId;
            selectedChildId = childId;
        }
    }

    private Context context;

    public SceneTriggerView(Context context) {
        this(context, null);
    }

    public SceneTriggerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SceneTriggerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor has no scene or managers, so binding is skipped there.
        if (isInEditMode()) return;
        // Read once at inflate time from the current scene in SceneManager; later permission
        // changes are not picked up.
        this.hasPermission = checkEditPermission();

        triggerSetLayout = (LinearLayout) findViewById(R.id.llTriggerSet);
        orImage = (ImageView) findViewById(R.id.image_trigger_or);
        noTriggerLayout = (LinearLayout) findViewById(R.id.llNoTrigger);
        deleteImage = (ImageView) findViewById(R.id.ivDelOnekey);
        triggerAddView = findViewById(R.id.iv_trigger_add);
        addRootView = findViewById(R.id.text_add_root);
        addChildView = findViewById(R.id.text_add_child);
        triggerContainer = (LinearLayout) findViewById(R.id.llTriggerContainer);
        oldTriggerAddView = findViewById(R.id.layout_old_trigger_add);
        hintView = findViewById(R.id.rl_trigger_hint);

        deleteImage.setOnClickListener(this);
        triggerAddView.setOnClickListener(this);
        addRootView.setOnClickListener(this);
        addChildView.setOnClickListener(this);
        hintView.setOnClickListener(this);

        //与或切换
        orImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleAssociate flips the and/or relation, and the icon is set from the new
                // state right away.
                if (!hasPermission) return;

                scene.toggleAssociate();
                orImage.setImageResource(scene.isAndAssociate() ?
                        R.drawable.scene_icon_add_and : R.drawable.scene_icon_add_or);
            }
        });
    }

    //动态判断或和且的关系，更新场景数据
    public void refreshView() {
        // Needs scene already set by setScene; it reads the precise-linkage flag, the trigger list
        // and the and/or relation.
        scene.updateAssociate();

        //精准联动
        if (scene.isSureOneKeyCtrl) {
            // In precise-linkage mode this panel replaces the trigger list, and its delete button
            // is shown only to users with permission.
            noTriggerLayout.setVisibility(VISIBLE);
            deleteImage.setVisibility(hasPermission ? VISIBLE : GONE);
        } else {
            noTriggerLayout.setVisibility(GONE);
        }
        triggerSetLayout.setVisibility(scene.isSureOneKeyCtrl ? GONE : VISIBLE);
        //触发器列表
        if (oldTrigger) {
            oldTriggerAddView.setVisibility(VISIBLE);
            triggerAddView.setVisibility(GONE);
            orImage.setVisibility(GONE);
        } else {
            oldTriggerAddView.setVisibility(GONE);
            triggerAddView.setVisibility(scene.isSureOneKeyCtrl ? GONE : VISIBLE);
            orImage.setImageResource(scene.isAndAssociate() ?
                    R.drawable.scene_icon_add_and : R.drawable.scene_icon_add_or);
            // The and/or switch only matters with two or more triggers, so it is hidden for zero
            // or one.
            orImage.setVisibility((null != scene.getTrigger() && scene.getTrigger().size() > 1) ? VISIBLE : GONE);
        }

        // The empty hint shows only in new mode, outside precise linkage, with a null or empty
        // trigger list.
        hintView.setVisibility(scene.isSureOneKeyCtrl || oldTrigger ||
                (scene.getTrigger() != null && !scene.getTrigger().isEmpty()) ? GONE : VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDelOnekey:
                clearOneKeyCtrl();
                break;
            case R.id.text_add_root:
                if (checkPermission()) {
                    //新增根触发器
                    openAddRootTrigger(false);
                }
                break;
            case R.id.text_add_child:
                if (checkPermission()) {
                    //新增子触发器
                    openAddChildTrigger();
                }
                break;
            // The hint and the add icon both start a root add with true; the old header's root
            // button passes false.
            case R.id.rl_trigger_hint:
            case R.id.iv_trigger_add:
                if (checkPermission()) {
                    //新增根触发器
                    openAddRootTrigger(true);
                }
                break;
            default:
                break;
        }
    }

    private boolean checkPermission() {
        if (hasPermission) {
            return true;
        }

        Toast.makeText(context, R.string.scene_not_permission, Toast.LENGTH_SHORT).show();
        return false;
    }

    private void openAddRootTrigger(boolean isNewFirmware) {
        // Checked first, so a mode 2 scene is rejected before selection or trigger validity is
        // looked at.
        if (scene.getMode() == 2) {//定时场景不能设置触发器
            Toast.makeText(context, R.string.scene_time_no_set_trigger, Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a selection the activity gets -1 as root, so the new trigger is added at top
        // level instead of under a stale id.
        if (!hasSelection) {
            selectedRootId = -1;
        }

        if (!scene.checkTrigger()) {
            Toast.makeText(context, R.string.onekey_edit_add_trigger_invalidate, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent addIntent = new Intent(context, OnekeyAddTriggerActivity.class);
        // Add type 1 asks for a root trigger; the firmware flag travels under the "scene_mode"
        // key.
        addIntent.putExtra("trigger_add_type", 1);
        addIntent.putExtra("trigger_root", selectedRootId);
        addIntent.putExtra("scene_mode", isNewFirmware);
        context.startActivity(addIntent);
    }

    private void openAddChildTrigger() {
        if (scene.getMode() == 2) {//定时场景不能设置触发器
            Toast.makeText(context, R.string.scene_time_no_set_trigger, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both ids fall back to -1 so an unselected state never passes stale ids.
        if (!hasSelection) {
            selectedRootId = -1;
            selectedChildId = -1;
        }

        if (!scene.checkTrigger()) {
            Toast.makeText(context, R.string.onekey_edit_add_trigger_invalidate, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent addIntent = new Intent(context, OnekeyAddTriggerActivity.class);
        // Add type 2 asks for a child trigger under the selected root and child.
        addIntent.putExtra("trigger_add_type", 2);
        addIntent.putExtra("trigger_root", selectedRootId);
        addIntent.putExtra("trigger_child", selectedChildId);
        context.startActivity(addIntent);
    }

    /**
     * Clearing the flag and redrawing brings the trigger list back before the listener hears of
     * it.
     */
    private void clearOneKeyCtrl() {
        scene.isSureOneKeyCtrl = false;
        refreshView();
        if (deleteListener != null) {
            deleteListener.onOneKeyCleared(scene);
        }
    }

    public void setOldTrigger(boolean oldTrigger) {
        this.oldTrigger = oldTrigger;
    }

    /**
     * Replaces the whole TriggerView on each call, including after every delete, so highlights
     * must be re-applied to the fresh rows afterwards.
     */
    public void setScene(ControlScene scene) {
        this.scene = scene;
        refreshView();
        this.triggerContainer.removeAllViews();
        this.triggerView = new TriggerView(context, this.scene, triggerListener, oldTrigger);
        // Width fills the container and height wraps, so the list grows with its rows.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        triggerView.setLayoutParams(layoutParams);
        triggerContainer.addView(triggerView);

        // An empty list can hold no selection, so the stored ids are cleared.
        if (this.scene.getTrigger() == null || this.scene.getTrigger().isEmpty()) {
            hasSelection = false;
            selectedRootId = -1;
            selectedChildId = -1;
        }

        // A selection carried by the scene is applied with isRevert true so an equal current
        // selection is kept, not toggled off; the carried ids and flag are then reset and the
        // scene is stored back as current, so the restore runs once.
        if (this.scene.isSelectChange) {
            selectTrigger(this.scene.selFristId, this.scene.selSecondId, true);
            triggerView.setSelectStatus(this.scene.selFristId, this.scene.selSecondId, true);
            Log.d("SceneTriggerView", "updateTriggerView reset select id(first,second): " + this.scene.selFristId + " : " + this.scene.selSecondId + " : " + true);
            this.scene.isSelectChange = false;
            this.scene.selFristId = -1;
            this.scene.selSecondId = -1;
            SceneManager.getInstance().setCurrentScene(this.scene);
        } else if (hasSelection) {
            triggerView.setSelectStatus(selectedRootId, selectedChildId, true);
        }
    }

    /**
     * Removes the trigger and its device id from the temp map, drops the selection if it pointed
     * at the deleted item, lets the scene recompute its mode, notifies the listener, then rebuilds
     * through setScene.
     */
    public void deleteTrigger(int rootId, int childId) {
        IntelligentBean intelligentBean = scene.removeTrigger(rootId, childId);
        removeTempDevice(intelligentBean);

        if (hasSelection && rootId == selectedRootId && childId == selectedChildId) {
            hasSelection = false;
            selectedRootId = -1;
            selectedChildId = -1;
        }

        scene.updateSceneMode();
        if (deleteListener != null) {
            deleteListener.onTriggerChanged(scene);
        }
        setScene(scene);
    }

    private void removeTempDevice(IntelligentBean bean) {
        int size = scene.mTempRooIdMap.size();
        String devId = bean.dev_id;
        // Group triggers use "group" as dev_id, so the device is taken from the first condition's
        // first nested trigger, or null when a list is null.
        if ("group".equals(devId)) {
            //如果是组对象,取第一个子项目
            ArrayList<CndBean> cndList = bean.getCndList();
            if (cndList != null) {
                CndBean cndBean = cndList.get(0);
                ArrayList<IntelligentBean> intelligentBeens = (ArrayList<IntelligentBean>) cndBean.val;
                if (intelligentBeens != null) {
                    devId = intelligentBeens.get(0).dev_id;
                } else {
                    devId = null;
                }
            } else {
                devId = null;
            }
        }

        // Walks backwards so removeAt(i) only shifts entries already visited; the id is removed
        // from every list and emptied lists are dropped.
        for (int i = size - 1; i >= 0; i--) {
            ArrayList<String> list = scene.mTempRooIdMap.valueAt(i);
            list.remove(devId);
            if (list.isEmpty()) {
                scene.mTempRooIdMap.removeAt(i);
            }
        }
    }

    private void openTriggerEditor(int rootId, int childId) {
        if (scene.getTrigger() != null) {
            // The context is cast to Activity, which receives the result under request code 1001.
            Intent intent = new Intent(context, OneKeyTriggerActivity.class);
            intent.putExtra("trigger_root", rootId);
            intent.putExtra("trigger_child", childId);
            ((Activity) context).startActivityForResult(intent, 1001);
        }
    }


    /**
     * Same rule as the row view: family head, negative scene id with any managed zone, or manager
     * of the scene's zone.
     */
    private boolean checkEditPermission() {
        boolean editable;
        ControlScene controlScene = SceneManager.getInstance().getCurrentScene();
        if (FamilyManager.isFamilyHead()) {
            editable = true;
        } else if (controlScene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone()) {
            editable = true;
        } else {
            editable = ComponentLocator.getDeviceSceneManager().isZoneManager(
                    ComponentLocator.getDeviceSceneManager().getZoneOfScene(controlScene.sceneId));
        }
        return editable;
    }

    public void setOnTriggerDelete(TriggerChangeListener listener) {
        this.deleteListener = listener;
    }

    /**
     * onTriggerChanged follows a delete and onOneKeyCleared follows leaving precise linkage; both
     * get the scene object this view edits.
     */
    public interface TriggerChangeListener {
        void onTriggerChanged(ControlScene controlScene);

        void onOneKeyCleared(ControlScene scene);
    }
}
