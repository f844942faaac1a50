/*
 * Lets the user pick the actions one door lock performs in the scene being edited: an unlock
 * action plus at most one of four voice levels. On start it resolves the lock from the "device_id"
 * extra, collects user ids from the scene's MDB-category trigger conditions, including those
 * nested in "group" triggers, and marks the icons matching the lock's existing instructions. The
 * visibility of each icon is the selection state. Choosing unlock opens a password screen under
 * request code 1010, and its result stores the credential. On finish, each visible icon becomes an
 * Instruction built for the lock's variant, and the list replaces or removes the lock's
 * instructions in the scene, which is then written back to SceneManager.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV1;
import com.cydalin.spotmau.dev.door.DoorLockV2;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.execute.SceneExecute;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 门锁执行动作设置界面
 *
 */
public class SceneDLockExecuteActivity extends BaseSpotmauActivity implements View.OnClickListener {

    /**
     * Resolved in loadDeviceAndScene; initData stops before any view setup when the device is
     * missing or is not a DoorLock, so later code can use it without a null check.
     */
    private DoorLock doorLock;
    private ControlScene scene;
    /**
     * Keyed by consecutive indices from 0 in the order found, each value taken from a
     * "face_user_id" or "user_id" subjoin. Unlock can be chosen only when exactly one entry
     * exists.
     */
    private SparseArray<String> userIds;
    /**
     * Set from the password screen's result, and reset to null and -1 when unlock is deselected.
     * buildInstruction forces curUserId to 0 for userless locks.
     */
    private String password;
    private int curUserId;
    /**
     * The lock's existing unlock instruction, found in initData. On save, its payload replaces the
     * one built from password, for V1 and V2 locks, until setUnlockCredential clears it.
     */
    private Instruction savedUnlockInstruction;

    /**
     * Visible means selected; saveSceneAndFinish reads these icons to decide which instructions to
     * build.
     */
    private View openIcon;
    private View voiceLowIcon;
    private View voiceMidIcon;
    private View voiceHighIcon;
    private View voiceEmptyIcon;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_adddlockexecute;
    }

    /**
     * The screen uses no presenter.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Must run first: everything below reads doorLock and scene, and on failure the activity
        // is already finishing.
        if (!loadDeviceAndScene()) {
            return;
        }
        final CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_adddlockexecute_titlebar);
        titlebar.showTitleAndRight("", ResourceUtil.getString(R.string.str_gobal_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                // The back button finishes without writing the scene, so edits are discarded; only
                // the right button saves.
                if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (type == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveSceneAndFinish();
                }
            }
        });
        titlebar.setTitleTxt(doorLock.name);

        View statusLayout = findViewById(R.id.ll_dlock_execute_status);
        View openLayout = findViewById(R.id.ll_dlock_execute_open);
        View voiceLowLayout = findViewById(R.id.ll_dlock_execute_voice_low);
        View voiceMidLayout = findViewById(R.id.ll_dlock_execute_voice_mid);
        View voiceHighLayout = findViewById(R.id.ll_dlock_execute_voice_height);
        View voiceEmptyLayout = findViewById(R.id.ll_dlock_execute_voice_empty);
        openIcon = findViewById(R.id.iv_dlock_execute_open);
        voiceLowIcon = findViewById(R.id.iv_dlock_execute_voice_low);
        voiceMidIcon = findViewById(R.id.iv_dlock_execute_voice_mid);
        voiceHighIcon = findViewById(R.id.iv_dlock_execute_voice_height);
        voiceEmptyIcon = findViewById(R.id.iv_dlock_execute_voice_empty);
        openLayout.setOnClickListener(this);
        voiceLowLayout.setOnClickListener(this);
        voiceMidLayout.setOnClickListener(this);
        voiceHighLayout.setOnClickListener(this);
        voiceEmptyLayout.setOnClickListener(this);

        // Restores the selection. Each instruction decodes to a mode: 0 to 3 are voice levels and
        // -1 is unlock. For example, an instruction decoding to mode 2 shows the mid-voice icon.
        // Any other mode shows no icon.
        List<Instruction> instructions = scene.getInstructionsBy(doorLock.id);
        for (Instruction instruction : instructions) {
            SceneExecute.LockExecute lockExecute = SceneExecute.LockExecute.getLockExecute(instruction.action, instruction.payload);
            switch (lockExecute.mode) {
                case 0:
                    voiceEmptyIcon.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    voiceLowIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    voiceMidIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    voiceHighIcon.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    // Kept so that saving without entering a new password reuses this
                    // instruction's payload.
                    savedUnlockInstruction = instruction;
                    openIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }

        //该门锁没有状态输出
        if (doorLock.hasNoStatus()){
            statusLayout.setVisibility(View.GONE);
        }

        //没有关联人脸锁或按键锁触发无法设置开锁权限
        if (userIds == null || userIds.size() < 1) {
            // Only greys the text; the row stays clickable, and checkUnlockPermission then
            // explains why unlock is unavailable.
            TextView openTv = (TextView) findViewById(R.id.tv_dlock_execute_open);
            openTv.setTextColor(ResourceUtil.getColor(R.color.public_color_text_offline));
        }
        // Hidden in every case, whatever the lock type.
        findViewById(R.id.ll_dlock_execute_open_status).setVisibility(View.GONE);
    }

    /**
     * 加载门锁设备，并从场景触发中查找关联的用户ID
     */
    private boolean loadDeviceAndScene() {
        String id = getIntent().getStringExtra("device_id");
        DeviceBase base = DeviceCenter.getInstance().getDevice(id);
        // An unknown id or any non-lock device shows an error, finishes, and returns false.
        if (base != null && base instanceof DoorLock) {
            doorLock = (DoorLock) base;
            // The scene is edited in place and set back on SceneManager when saving.
            scene = SceneManager.getInstance().getCurrentScene();
            userIds = new SparseArray<>();
            if (scene.getTrigger() != null && !scene.getTrigger().isEmpty()) {
                // The index counts across all triggers, so keys run 0, 1, 2 and so on. For
                // example, one trigger carrying a face_user_id and another carrying a user_id give
                // two entries, which blocks unlock.
                int index = 0;
                for (IntelligentBean intelligentBean : scene.getTrigger()) {
                    if ("group".equals(intelligentBean.dev_id)) {
                        // For a group trigger, the value of its first condition is cast to the
                        // list of nested triggers. Each nested trigger is then scanned the same
                        // way as a top-level one.
                        ArrayList<IntelligentBean> list = (ArrayList<IntelligentBean>) intelligentBean.cnd.get(0).val;
                        for (IntelligentBean bean : list) {
                            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(bean.dev_id);
                            // Only devices of category MDB contribute user ids; conditions on
                            // other devices are skipped.
                            if (deviceBase != null && deviceBase.category == CategoryType.MDB) {
                                for (CndBean cndBean : bean.cnd) {
                                    if (cndBean.subjoin != null) {
                                        for (SceneSubjoinBeanForV5 sceneSubjoinBean : cndBean.subjoin) {
                                            if ("face_user_id".equals(sceneSubjoinBean.key)) {
                                                userIds.put(index, sceneSubjoinBean.value);
                                                index++;
                                            }
                                            if ("user_id".equals(sceneSubjoinBean.key)) {
                                                userIds.put(index, sceneSubjoinBean.value);
                                                index++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(intelligentBean.dev_id);
                        if (deviceBase != null && deviceBase.category == CategoryType.MDB) {
                            for (CndBean cndBean : intelligentBean.cnd) {
                                if (cndBean.subjoin != null) {
                                    for (SceneSubjoinBeanForV5 sceneSubjoinBean : cndBean.subjoin) {
                                        if ("face_user_id".equals(sceneSubjoinBean.key)) {
                                            userIds.put(index, sceneSubjoinBean.value);
                                            index++;
                                        }
                                        if ("user_id".equals(sceneSubjoinBean.key)) {
                                            userIds.put(index, sceneSubjoinBean.value);
                                            index++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } else {
            showError(ResourceUtil.getString(R.string.global_invalid_device));
            finish();
            return false;
        }
    }

    /**
     * 保存锁相关的动作后退出界面
     */
    private void saveSceneAndFinish() {
        // Instructions are added in a fixed order: unlock first, then low, mid, high and empty
        // voice.
        List<Instruction> instructions = new ArrayList<>();
        // isShown is true only when the icon and all its ancestors are visible and attached to a
        // window.
        if (openIcon.isShown()) {
            instructions.add(buildInstruction(SceneExecute.LockExecute.LOCK_LOS15_OPEN_4.statusText));
        }
        if (voiceLowIcon.isShown()) {
            instructions.add(buildInstruction(SceneExecute.LockExecute.LOCK_LOS15_VOICE_1.statusText));
        }
        if (voiceMidIcon.isShown()) {
            instructions.add(buildInstruction(SceneExecute.LockExecute.LOCK_LOS15_VOICE_2.statusText));
        }
        if (voiceHighIcon.isShown()) {
            instructions.add(buildInstruction(SceneExecute.LockExecute.LOCK_LOS15_VOICE_3.statusText));
        }
        if (voiceEmptyIcon.isShown()) {
            instructions.add(buildInstruction(SceneExecute.LockExecute.LOCK_LOS15_VOICE_0.statusText));
        }
        // An empty selection removes all of this lock's instructions instead of storing an empty
        // list.
        if (!instructions.isEmpty()) {
            scene.updateInstructions(doorLock.id, instructions);
        } else {
            scene.removeInstructionsBy(doorLock.id);
        }
        SceneManager.getInstance().setCurrentScene(scene);
        finish();
    }

    /**
     * 根据状态文本和门锁类型生成执行指令
     */
    private Instruction buildInstruction(String statusText) {
        Instruction instruction = new Instruction();
        // Mode 0 is the default, 1 is for DoorLockV2, and 2 (with type 4) is for locks where
        // isV4Lock is true. The V2 check comes first, so a DoorLockV2 never gets mode 2.
        int mode = 0;
        boolean isV2 = doorLock instanceof DoorLockV2;
        if (isV2) {
            mode = 1;
        } else {
            boolean isV5 = doorLock.isV4Lock();
            if (isV5) {
                mode = 2;
                instruction.type = 4;
            }
        }
        // Looks up the table entry for this status text and mode; there is no entry when the
        // lookup returns null.
        SceneExecute.LockExecute lockExecute = SceneExecute.LockExecute.getLockExecute(statusText, mode);
        if (lockExecute == null)
            return null;

        instruction.action = lockExecute.action;
        instruction.dev_id = doorLock.id;
        instruction.payload = lockExecute.getPayload();
        // Only unlock actions carry a user and credential. For DoorLockV1 and DoorLockV2 the
        // payload from the table is replaced by one built from password and curUserId, or by the
        // saved payload when no new password was entered. Other lock types keep the payload from
        // the table.
        if ((lockExecute.action.equals("dev/opera/unlocking") || lockExecute.action.equals("ctrl/unlocking"))) {
            // A userless lock unlocks as user 0 with no extra. Otherwise the single id at key 0
            // goes into the "user_id" extra.
            if (isUserless()) {
                curUserId = 0;
            } else {
                instruction.extra = new HashMap<>();
                instruction.extra.put("user_id", userIds.get(0));
            }
            if (doorLock instanceof DoorLockV2) {
                instruction.payload = SceneExecute.LockExecute.LOCK_LOS15_OPEN_4.getPayload(password, curUserId);
            }
            if (doorLock instanceof DoorLockV1) {
                instruction.payload = SceneExecute.LockExecute.LOCK20_OPEN_4.getPayload(password, curUserId);
            }
            // This check runs last, so a saved payload overrides the one just built from password
            // and curUserId.
            if (savedUnlockInstruction != null && (doorLock instanceof DoorLockV1 || doorLock instanceof DoorLockV2)) {
                instruction.payload = savedUnlockInstruction.payload;
            }
        }
        return instruction;
    }

    /**
     * Clearing savedUnlockInstruction makes the next save build the payload from the new password.
     * Showing the icon marks unlock as selected.
     */
    public void setUnlockCredential(String pwd, int curUserId) {
        this.password = pwd;
        this.curUserId = curUserId;
        this.savedUnlockInstruction = null;
        openIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 未设置任何门锁开锁权限
     */
    private void showNoOpenDlockDialog() {
        // A single-button dialog whose callback only dismisses it. It is shown when the triggers
        // yield no user id.
        CustomDialog okDialog = new CustomDialog(SceneDLockExecuteActivity.this);
        okDialog.setMessage(ResourceUtil.getString(R.string.onekey_edit_execute_no_open_dlock));
        okDialog.setButtonTexts("", ResourceUtil.getString(R.string.common_ok));
        okDialog.showSingleButton();
        okDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog) {
                dialog.cancel();
            }
        });
        okDialog.show();
    }

    /**
     * 不能同时设置多把门锁的开锁权限
     */
    private void showOnlyOpenDlockDialog() {
        // Shown when the triggers yield more than one user id, since only one user can be bound to
        // the unlock.
        CustomDialog okDialog = new CustomDialog(SceneDLockExecuteActivity.this);
        okDialog.setMessage(ResourceUtil.getString(R.string.onekey_edit_execute_only_open_dlock));
        okDialog.setButtonTexts("", ResourceUtil.getString(R.string.common_ok));
        okDialog.showSingleButton();
        okDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog) {
                dialog.cancel();
            }
        });
        okDialog.show();
    }

    private boolean isUserless() {
        // Decides whether unlock uses a fixed user 0 or the user id from the trigger.
        return doorLock.isUserless();
    }

    @Override
    public void onClick(View v) {
        // Deselecting unlock clears the credential from the password screen. Only
        // setUnlockCredential, called from onActivityResult, sets it again.
        switch (v.getId()) {
            case R.id.ll_dlock_execute_open:
                if (openIcon.isShown()) {
                    openIcon.setVisibility(View.GONE);
                    this.password = null;
                    this.curUserId = -1;
                } else {
                    // Selecting unlock does not show the icon here; the icon appears only after
                    // the password screen returns OK.
                    checkUnlockPermission();
                }
                break;
            // The voice options are mutually exclusive. Each tap toggles its own icon and hides
            // the other three, so at most one is visible, and tapping the selected one leaves
            // none. Unlock is independent of them.
            case R.id.ll_dlock_execute_voice_low:
                voiceLowIcon.setVisibility(voiceLowIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                voiceMidIcon.setVisibility(View.GONE);
                voiceHighIcon.setVisibility(View.GONE);
                voiceEmptyIcon.setVisibility(View.GONE);
                break;
            case R.id.ll_dlock_execute_voice_mid:
                voiceMidIcon.setVisibility(voiceMidIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                voiceLowIcon.setVisibility(View.GONE);
                voiceHighIcon.setVisibility(View.GONE);
                voiceEmptyIcon.setVisibility(View.GONE);
                break;
            case R.id.ll_dlock_execute_voice_height:
                voiceHighIcon.setVisibility(voiceHighIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                voiceLowIcon.setVisibility(View.GONE);
                voiceMidIcon.setVisibility(View.GONE);
                voiceEmptyIcon.setVisibility(View.GONE);
                break;
            case R.id.ll_dlock_execute_voice_empty:
                voiceEmptyIcon.setVisibility(voiceEmptyIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                voiceLowIcon.setVisibility(View.GONE);
                voiceMidIcon.setVisibility(View.GONE);
                voiceHighIcon.setVisibility(View.GONE);
                break;
        }
    }

    private void checkUnlockPermission() {
        // Unlock needs exactly one user id; zero or several show a dialog instead.
        if (userIds == null || userIds.size() < 1) {
            showNoOpenDlockDialog();
        } else if (userIds.size() > 1) {
            showOnlyOpenDlockDialog();
        } else {
            int uid = 0;
            // A non-numeric value leaves uid at 0. For example, "12" gives 12 and "abc" gives 0.
            try {
                uid = Integer.parseInt(userIds.get(0));
            } catch (Exception e) {
            }
            // Request code 1010 must match the check in onActivityResult.
            ActivityLauncher.openOnekeyCheckDLockPwd(this, uid, doorLock.id, 1010);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves the selection unchanged.
        if (resultCode == RESULT_OK && requestCode == 1010 && data != null) {
            String pwd = data.getStringExtra("pwd");
            // A missing extra gives user id 0.
            int curUserId = data.getIntExtra("doorlock_cur_user_id", 0);
            setUnlockCredential(pwd, curUserId);
        }
    }

}
