/*
 * Drives the scene edit screen: it loads the scene being edited, sorts its devices into rooms,
 * validates it, saves it, and then checks face-recognition triggers before closing. onSave must
 * run first, because it caches the view and the scene that setSaving and the save callbacks read.
 * setSaving runs permission, content, door-lock, abnormal-device and high-frequency checks; each
 * one shows an error and stops on failure, and only if all pass is the scene upserted. A 200
 * response leads to collectFaceUserIds, which records face user ids and the first camera lacking
 * the required feature in failedDeviceId and failedMessage. verifyUserPermission then closes the
 * view or shows that device, and onDelete reads the same two fields.
 */
package com.cydalin.ui.onekey.add;

import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.support.SceneTriggerChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 联动保存和保存并开启逻辑处理类
 */
public class OneKeyEditPresenter extends SceneInfoContract.Presenter {

    /**
     * Set from getAttachedView in onSave and onDelete. setSaving and every asynchronous callback
     * use whichever view the last of those calls cached.
     */
    private SceneInfoContract.View view;

    private SceneEditHelper intentHelper;

    /**
     * The scene under edit, taken from the intent helper in onSave. saveScene also receives it as
     * a parameter and sets fields through this field, which holds the same reference.
     */
    private ControlScene scene;

    /**
     * The camera id and message for the first face trigger whose device lacks the required
     * feature, or null when there is none. Both are reset at the start of each collectFaceUserIds
     * pass and read by onDelete and the verify callback.
     */
    private String failedDeviceId;
    private String failedMessage;
    /**
     * Taken from the intent's scene_recommend_id extra, with -1 when the extra is absent. Any
     * value other than -1 makes a successful save mark that recommendation as used instead of
     * logging a usage event.
     */
    private int recommendId;

    /**
     * Face user ids gathered from the triggers. The list is created on first use and cleared on
     * each collection, so ids from an earlier save do not carry over.
     */
    private ArrayList<Integer> faceUserIds;

    public OneKeyEditPresenter(Intent intent) {

        intentHelper = new SceneEditHelper(intent);
        if (intent != null) {
            this.recommendId = intent.getIntExtra("scene_recommend_id", -1);
        }
    }


    @Override
    public void start() {

    }

    @Override
    public void onSave() {
        // Caches the view for the later steps; with no view attached, nothing is loaded.
        view = getAttachedView();
        if (view == null) return;

        this.scene = intentHelper.getCurrentScene();
        // Without a scene there is nothing to edit, so an app error is shown and the screen
        // closes.
        if (scene == null) {
            view.showError(false, ResourceUtil.getString(R.string.common_app_err));
            view.finishView();
            return;
        }

        // 设置房间信息
        resetRoomIdMap();
        String name = scene.name;

        view.showToast(name, hasEditPermission());
        // Buttons for an existing scene depend on sceneId being above 0, so an id of 0 or below is
        // treated as new both here and in showScene.
        view.setButtonsEnabled(scene.sceneId > 0, isEnabled(), hasEditPermission());
        view.showScene(scene, scene.sceneId <= 0);

    }

    /**
     * 保存联动
     *
     * @param enabled true保持并开启， false只保存
     */
    @Override
    public void setSaving(boolean enabled) {


        // Relies on the scene and view cached by onSave. Permission is checked before any content
        // check, so a user without rights gets only the permission message.
        if (!hasEditPermission()) {
            this.view.showError(true, ResourceUtil.getString(R.string.scene_not_permission));
            return;
        }
        // 校验场景数据有效性
        if (!checkSceneValid()) return;

        // The door-lock unlocking rules apply both to a plain save and to save-and-enable.
        if (!checkDoorLockUnlock()) return;

        // 如果是开启, 判断是否有异常设备, 如果有, 则提示不能开启
        if (enabled && scene.checkHasAbnormalDevices(scene)) {
            // Abnormal devices block only enabling; a plain save continues past this check.
            view.showError(true, ResourceUtil.getString(R.string.onekey_edit_has_abnormal_device_can_not_open));
            return;
        }

        // 判断是否有高频触发的场景, 如果有, 则提示不能开启
        if (SceneTriggerChecker.hasSupportedTrigger() && SceneTriggerChecker.hasSendSmsInstruction()) {
            // Applies to both save modes. The check reads state from SceneTriggerChecker, since
            // nothing from this presenter is passed to it.
            view.showError(true, ResourceUtil.getString(R.string.onekey_edit_has_high_frequency_trigger_scene));
            return;
        }

        // 保存暂停联动
        scene.enable = enabled ? 1 : 0;/* 新建联动的状态，在saveScene前修改 */
        saveScene(scene);
    }


    @Override
    public void onDelete() {
        // Closes the screen unless the last face check left both a device id and a message; in
        // that case the device is shown with its message.
        view = getAttachedView();
        if (view == null) return;

        if (TextUtils.isEmpty(failedDeviceId) || TextUtils.isEmpty(failedMessage)) {
            view.finishView();
            return;
        }
        view.showNameAndDesc(failedDeviceId, failedMessage);
    }

    /**
     * 创建／保存联动
     */
    private void saveScene(final ControlScene scene) {
        // Besides time mode NONE, isTimeModeOnly also requires an empty or null trigger list.
        // assignDefaultRoom then settles the room map before the upsert sends the scene.
        this.scene.isSureOneKeyCtrl = isTimeModeOnly(ControlScene.TimeMode.NONE); /*如果是时间模式设置为NONE,则为一键联动*/
        assignDefaultRoom();
        SceneManager.getInstance().upsertScene(scene, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int resultCode, Boolean data) {
                handleSaveResult(resultCode, data);
            }

            public void handleSaveResult(int resultCode, Boolean sucSave) {

                Logs.debug("OnekeyEditActivity", " request update scene result: " + resultCode + " data:" + sucSave + " scene:" + scene);

                // Only 200 counts as success. 409 is shown as a conflict and any other code as a
                // general failure; in both error cases the screen stays open.
                if (200 == resultCode) {
                    // The room named in the success message is looked up from the zone_id of the
                    // presenter's scene field.
                    DeviceGroup deviceGroup = ComponentLocator.getDeviceSceneManager().getZoneById(OneKeyEditPresenter.this.scene.zone_id);
                    String roomName = GroupHelper.GroupPermissionHelper.getGroupName(deviceGroup);
                    view.showError(false, ResourceUtil.getFormattedString(R.string.onekey_edit_save_suc_room, new Object[]{roomName}));

                    // A recommended scene is marked as used. Otherwise only a newly created scene
                    // logs a usage event, with a separate label when intentHelper.isAdvanced() is
                    // true.
                    if (-1 != recommendId) {
                        SceneManager.getInstance().markSceneUsed(recommendId, null);
                    } else if (intentHelper.isNewScene()) {
                        UsageLogger.uploadBehaviorEvent("changjing-ck", "changjing-ck",
                                intentHelper.isAdvanced() ? "changjing-ck-baocun-gj" : "changjing-ck-baocun",
                                1, null);
                    }
                    // Closing the screen is left to this step, which calls finishView itself when
                    // there are no triggers or when verification succeeds with no failed device.
                    collectFaceUserIds();

                } else if (resultCode == 409) { /**添加一键联动时联动冲突*/
                    view.showError(true, ResourceUtil.getString(R.string.onkey_edit_request_add_conflict));
                } else {
                    view.showError(true,ResourceUtil.getString(R.string.onkey_edit_request_run_failure));
                }
            }
        });
    }


    //------------------------------------------------------------------------------------------------------------------------

    /**
     * 房间信息不唯一或含有系统指令时，默认放到第一个分组
     */
    private void assignDefaultRoom() {
        // With no zones, the map is left untouched. When the map holds zero or several rooms, it
        // is replaced by a single entry for the first zone with an empty device list.
        List<DeviceGroup> tempGroupList;
        tempGroupList = ComponentLocator.getDeviceSceneManager().getZones();
        if (tempGroupList == null || tempGroupList.isEmpty()) {
            return;
        }
        if (scene.mTempRooIdMap.size() != 1) {
            scene.mTempRooIdMap.clear();
            scene.mTempRooIdMap.put(tempGroupList.get(0).groupId, new ArrayList<String>());
        } else {
            // 含有系统指令时, 也设置到第一个分组
            for (ControlScene.InstructionWrapper instructionWrapper : scene.getCmds()) {
                // 短信和推送是系统指令
                if (instructionWrapper.devId.equals("sendNotice") || instructionWrapper.devId.equals("sendSms")) {
                    // Repeating the clear-and-put for every system command still leaves the same
                    // single first-zone entry.
                    scene.mTempRooIdMap.clear();
                    scene.mTempRooIdMap.put(tempGroupList.get(0).groupId, new ArrayList<String>());
                }
            }
        }
    }

    /**
     * 将设备按照对应的分组分类
     */
    private void resetRoomIdMap() {
        Logs.debug("OnekeyEditActivity", "resetRoomIdMap start");
        // The map is rebuilt from scratch on each load. It stays empty when the scene has no
        // execute or trigger devices, or when no zones exist.
        scene.mTempRooIdMap.clear();
        List<String> excuteDevices = scene.getExcuteDevices();
        List<String> triggerDevices = scene.getTriggerDevices();
        if (excuteDevices.isEmpty() && triggerDevices.isEmpty()) {
            return;
        }
        List<DeviceGroup> tempGroupList;
        tempGroupList = ComponentLocator.getDeviceSceneManager().getZones();
        if (tempGroupList == null || tempGroupList.isEmpty()) {
            return;
        }
        // The first zone is matched against its own device list. Devices still unplaced are later
        // matched against each zone's tags through assignDevicesToRoom.
        DeviceGroup deviceGroup = tempGroupList.get(0);
        List<DeviceBase> oldDevicesList = ComponentLocator.getDeviceSceneManager().getDevices(deviceGroup);
        for (DeviceBase deviceBase : oldDevicesList) {
            // Each placed id is removed from the list it matched. What remains after the loop is
            // the set of devices not found in the first zone.
            if (excuteDevices.contains(deviceBase.id)) {
                if (scene.mTempRooIdMap.get(deviceGroup.groupId) == null) {
                    scene.mTempRooIdMap.put(deviceGroup.groupId, new ArrayList<String>());
                }
                scene.mTempRooIdMap.get(deviceGroup.groupId).add(deviceBase.id);
                excuteDevices.remove(deviceBase.id); //用完的从这移除
            } else if (triggerDevices.contains(deviceBase.id)) {
                if (scene.mTempRooIdMap.get(deviceGroup.groupId) == null) {
                    scene.mTempRooIdMap.put(deviceGroup.groupId, new ArrayList<String>());
                }
                scene.mTempRooIdMap.get(deviceGroup.groupId).add(deviceBase.id);
                triggerDevices.remove(deviceBase.id);
            }
        }
        if (excuteDevices.isEmpty() && triggerDevices.isEmpty()) {
            Logs.verbose("devices empty!");
        } else { //剩余设备按分组标签分配
            List<DeviceGroup> groupList;
            groupList = ComponentLocator.getDeviceSceneManager().getZones();
            // Every zone, the first included, is scanned again for the leftovers. An id that no
            // zone tags stays in its list and gets no room.
            for (DeviceGroup deviceGroup1 : groupList) {
                if (!excuteDevices.isEmpty()) {
                    assignDevicesToRoom(deviceGroup1, excuteDevices);
                }
                if (!triggerDevices.isEmpty()) {
                    assignDevicesToRoom(deviceGroup1, triggerDevices);
                }
            }
        }
        Logs.debug("OnekeyEditActivity", "resetRoomIdMap end = " + scene.mTempRooIdMap.toString());
    }

    //按组分配设备
    private void assignDevicesToRoom(DeviceGroup deviceGroup, List<String> devices) {
        if (deviceGroup.tags == null || deviceGroup.tags.isEmpty() || devices == null || devices.isEmpty()) {
            return;
        }
        // Tags are copied into a HashSet for fast lookups, and the iterator's remove drops matched
        // ids from the caller's list during the scan. For example, tags {a, b} and devices [a, c]
        // file a under this group and leave [c].
        HashSet<String> tags = new HashSet<>(deviceGroup.tags);
        Iterator<String> it = devices.iterator();
        while (it.hasNext()) {
            String deviceId = it.next();
            if (tags.contains(deviceId)) {
                if (scene.mTempRooIdMap.get(deviceGroup.groupId) == null) {
                    scene.mTempRooIdMap.put(deviceGroup.groupId, new ArrayList<String>());
                }
                scene.mTempRooIdMap.get(deviceGroup.groupId).add(deviceId);
                //分配完房间后从临时列表移除
                it.remove();
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 校验场景数据有效性
     * 1）是否有指令或触发条件
     * 2）触发条件和指令是否有效
     * 3）非房主时执行设备中不能有门锁
     */
    private boolean checkSceneValid() {

        //是否没有指令
        boolean cmdsEmpty = (scene.getCmds() != null && scene.getCmds().isEmpty());
        //是否是有条件模式
        boolean conditionModeOnly = isTimeModeOnly(ControlScene.TimeMode.RANGE);

        // Missing commands and a RANGE-only time mode without triggers each have their own
        // message, and both together get a third. Only a non-null empty command list counts as
        // empty.
        if (cmdsEmpty && conditionModeOnly) {

            view.showError(true, ResourceUtil.getString(R.string.scene_need_set_trigger_execute));
            return false;
        } else if (cmdsEmpty) {


            view.showError(true, ResourceUtil.getString(R.string.scene_need_set_execute));
            return false;
        } else if (conditionModeOnly) {

            view.showError(true, ResourceUtil.getString(R.string.scene_need_set_trigger));
            return false;
        }

        // Trigger content is checked before command content, and both are checked only after the
        // presence checks pass.
        if (!scene.checkTrigger()) {

            view.showError(true, ResourceUtil.getString(R.string.onekey_edit_add_trigger_invalidate));
            return false;
        }

        if (!scene.checkOperation()) {

            view.showError(true, ResourceUtil.getString(R.string.onekey_edit_add_exute_invalidate_hint));
            return false;
        }
        // 非房主时判断门锁是否在执行列表中
        if (!FamilyManager.isFamilyHead()) {
            // Any execute device that DeviceCenter resolves to a DoorLock blocks a non-head user.
            // Ids that do not resolve to a DoorLock pass.
            List<String> exeDeviceIds = scene.getExcuteDevices();
            for (String exeId : exeDeviceIds) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(exeId);
                if (device instanceof DoorLock) {

                    //不能添加门锁
                    view.showError(true, ResourceUtil.getString(R.string.onekey_opreate_device_doorlock));
                    return false;
                }
            }
        }


        return true;
    }

    //------------------------------------------------------------------------------------------------------------------------
    private boolean isSingleGroupTrigger() {

        // True for exactly one trigger that is either a plain device trigger or a group whose
        // first condition value holds one entry. No triggers, or two or more, give false.
        if (scene.getTrigger() == null) {
            return false;
        }
        if (scene.getTrigger().size() == 1 ) {
            if (!scene.getTrigger().get(0).dev_id.equals("group")){
                return true;
            }else if (((ArrayList)(scene.getTrigger().get(0)).cnd.get(0).val).size()==1){
                return true;
            }
        }
        return false;
    }

    /**
     * 执行开锁指令时需要判断
     * 1:只能有一个触发条件且只有一个人脸ID。
     * 2:不支持的门锁, 触发的人脸必须与开锁用户一致。
     */
    private boolean checkDoorLockUnlock() {

        // Each unlock instruction on a DoorLock, under either action name, needs a single trigger
        // and exactly one MDB face id; other commands are not checked. The method returns false at
        // the first failure.
        for (ControlScene.InstructionWrapper instructionWrapper : scene.getCmds()) {
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(instructionWrapper.devId);
            if (deviceBase instanceof DoorLock) {
                for (Instruction cmd : instructionWrapper.instructions) {
                    if ("dev/opera/unlocking".equals(cmd.action) ||
                            "ctrl/unlocking".equals(cmd.action)) {

                        // The face id list is read again for each unlock instruction. A null list,
                        // or a size other than 1, fails.
                        ArrayList<String> faceids = scene.getTriggerMDBFaceIDList();

                        if (!isSingleGroupTrigger()) {
                            view.showName(ResourceUtil.getString(R.string.onekey_edit_only_trigger));
                            return false;
                        }

                        if (faceids == null || faceids.size() != 1) {
                            view.showName(ResourceUtil.getString(R.string.onekey_edit_only_trigger));
                            return false;
                        } else {
                            DoorLock doorLock = (DoorLock) deviceBase;
                            // For a lock whose firmware check returns false, the single trigger
                            // face id must also equal the instruction's user_id extra.
                            if (!doorLock.isFirmwareSupported() && !faceids.get(0).equals(cmd.extra.get("user_id"))) {
                                view.showName(ResourceUtil.getString(R.string.onekey_edit_save_face_err));
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 收集人脸触发的用户id和未开启对应功能的设备
     *
     * @return true:所有设备都已开启对应功能
     */
    private boolean collectFaceUserIds() {
        // With no triggers there are no face ids to check, so the screen closes at once and
        // verifyUserPermission is never called.
        if (scene.getTrigger() == null || scene.getTrigger().isEmpty()) {
            view.finishView();
            return true;
        }

        if (faceUserIds == null) {
            faceUserIds = new ArrayList<>();
        }
        faceUserIds.clear();

        // Clearing the failure fields here means a later onDelete sees only a failure found in
        // this pass.
        failedDeviceId = null;
        failedMessage = null;
        for (IntelligentBean bean : scene.getTrigger()) {
            //组合触发条件
            if ("group".equals(bean.dev_id)) {
                // A group trigger keeps its sub-triggers as a list in its first condition's val.
                // Each sub-trigger is checked exactly like a plain trigger in the else branch.
                for (IntelligentBean tempBean : (ArrayList<IntelligentBean>) (bean.cnd.get(0).val)) {
                    DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(tempBean.dev_id);
                    if (deviceBase instanceof MdbDevice) {
                        for (CndBean cndBean : tempBean.cnd) {
                            if (cndBean.subjoin != null) {
                                for (SceneSubjoinBeanForV5 subJoin : cndBean.subjoin) {
                                    // 移动侦测脸部
                                    if ("face_user_id".equals(subJoin.key)) {
                                        // A face_user_id subjoin needs motion-detect-face set to 1
                                        // on the camera, and a user_id subjoin needs bioassay set
                                        // to 1. The id is added before the feature check, the
                                        // value must be a decimal integer string for parseInt, and
                                        // the first camera lacking its feature ends the scan.
                                        faceUserIds.add(Integer.parseInt(subJoin.value));
                                        if (((MdbDevice) deviceBase).getMotionDetectFace() != 1) {
                                            failedDeviceId = tempBean.dev_id;
                                            failedMessage = ResourceUtil.getString(R.string.onekey_edit_motion_detect_content);
                                            // Verification still runs after a failure, and its
                                            // callback then shows this device instead of closing
                                            // the screen.
                                            verifyUserPermission();
                                            return false;
                                        }
                                    }
                                    //活体检测
                                    if ("user_id".equals(subJoin.key)) {
                                        faceUserIds.add(Integer.parseInt(subJoin.value));
                                        if (((MdbDevice) deviceBase).getBioassay() != 1) {
                                            failedDeviceId = tempBean.dev_id;
                                            failedMessage = ResourceUtil.getString(R.string.onekey_edit_bioassay_content);
                                            verifyUserPermission();
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(bean.dev_id);
                if (deviceBase instanceof MdbDevice) {
                    for (CndBean cndBean : bean.cnd) {
                        if (cndBean.subjoin != null) {
                            for (SceneSubjoinBeanForV5 subJoin : cndBean.subjoin) {
                                if ("face_user_id".equals(subJoin.key)) {
                                    faceUserIds.add(Integer.parseInt(subJoin.value));
                                    if (((MdbDevice) deviceBase).getMotionDetectFace() != 1) {
                                        failedDeviceId = bean.dev_id;
                                        failedMessage = ResourceUtil.getString(R.string.onekey_edit_motion_detect_content);
                                        verifyUserPermission();
                                        return false;
                                    }
                                }
                                //活体检测
                                if ("user_id".equals(subJoin.key)) {
                                    faceUserIds.add(Integer.parseInt(subJoin.value));
                                    if (((MdbDevice) deviceBase).getBioassay() != 1) {
                                        failedDeviceId = bean.dev_id;
                                        failedMessage = ResourceUtil.getString(R.string.onekey_edit_bioassay_content);
                                        verifyUserPermission();
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when every face camera has its feature. failedDeviceId therefore stays
        // null, and a successful verification closes the screen.
        verifyUserPermission();
        return true;
    }

    /**
     * 验证当前登录用户是否在脸部列表中
     */
    private void verifyUserPermission() {
        checkUserInFaceList(new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int resultCode, Void data) {
                handleVerifyResult(resultCode, data);
            }

            public void handleVerifyResult(int resultCode, Void data) {
                // The null-message showError runs on every result before the code is checked. Any
                // non-success code, such as the -1 for a user with no registered face, leaves the
                // screen open.
                view.showError(true, null);
                if (ResponseCodes.isSuccessCode(resultCode)) {
                    if (TextUtils.isEmpty(failedDeviceId)) {
                        view.finishView();
                    } else {
                        view.showNameAndDesc(failedDeviceId,failedMessage);
                    }
                }

            }
        });
    }

    /**
     * 验证当前用户是否在人脸列表中
     */
    private void checkUserInFaceList(final ResultCallback<Void> callback) {
        UserSession userComponent = ComponentHub.getComponent(UserSession.class);
        // With no user session component, the face check is skipped and reported as success.
        if (userComponent == null) {
            Logs.error("OnekeyEditActivity", "mUserComponent == null");
            callback.onResultCallback(200, null);
            return;
        }
        // A user who is not among the triggers' face ids needs no registered face and passes at
        // once with 200.
        if (faceUserIds.indexOf(userComponent.getUserId()) < 0) {
            callback.onResultCallback(200, null);
            return;
        }

        FaceRecogManager.getInstance().getUserFaces(userComponent.getUserId(), new ResultCallback<List<FaceInfo>>() {
            @Override
            public void onResultCallback(int resultCode, List<FaceInfo> data) {
                handleFaceResult(resultCode, data);
            }

            // Registered faces or a failed request both count as success; the failure also shows
            // an error. An answered request with no faces yields -1 and the view's showFaceEmptyDialog
            // prompt.
            public void handleFaceResult(int resultCode, List<FaceInfo> data) {
                if (data != null && !data.isEmpty()) {
                    callback.onResultCallback(200, null);
                } else {
                    if (resultCode!=200){
                        callback.onResultCallback(200, null);
                        view.showError(true,ResourceUtil.getString(R.string.onekey_edit_request_face_err));
                    }else{
                        callback.onResultCallback(-1, null);
                        view.showFaceEmptyDialog();
                    }
                }
            }
        });
    }

    /**
     * 判断是否为指定的时间模式(没有触发条件)
     *
     * @param timeMode 时间模式
     */
    private boolean isTimeModeOnly(ControlScene.TimeMode timeMode) {
        // True only for the given mode with no triggers. For example, mode NONE with one trigger
        // gives false.
        return (ControlScene.getTimeMode(scene) == timeMode)
                && (scene.getTrigger() == null
                || scene.getTrigger().isEmpty());
    }


    private boolean isEnabled() {
        return scene.enable == 1;
    }

    /**
     * 是否有编辑权限
     */
    private boolean hasEditPermission() {

        // The family head may always edit. Other users may create a scene when its sceneId is
        // below 0 and they manage some zone, or edit it when they manage the zone the scene
        // belongs to. A sceneId of 0 counts as new in onSave but not in this check.
        boolean isRun = FamilyManager.isFamilyHead();
        if (isRun) {
            return true;
        }
        boolean createPermission = scene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone();
        if (createPermission) {
            return true;
        }
        DeviceGroup groupId = ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId);

        boolean groupPermission = ComponentLocator.getDeviceSceneManager().isZoneManager(groupId);
        return groupPermission;
    }

}
