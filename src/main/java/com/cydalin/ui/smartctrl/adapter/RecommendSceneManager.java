/*
 * Builds recommended linkage scenes from the server's scene beans and the user's door locks and
 * mdb devices, caches their preview videos, and walks the user through applying one.
 * buildRecommendScenes reads SceneManager's bean map by Recommend id, keeps only beans not yet
 * used, and fills each scene with one trigger per lock and instructions per mdb device.
 * applyRecommendScene, directly or through a preview dialog, checks the family-head role and
 * device counts, shows an extra guide for the power-saving scene, and then saveScene gives the
 * scene a fresh id, stores it as SceneManager's current scene and opens the editor. A single
 * instance is created lazily.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringHasher;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneBeanForV5;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.scene.util.SceneIds;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.onekey.execute.SceneExecute;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendSceneManager {

    private RecommendSceneManager() {

    }

    public static RecommendSceneManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, so class-init rules create
     * the instance once and only when it is first needed.
     */
    private static class InstanceHolder{
        private static RecommendSceneManager INSTANCE = new RecommendSceneManager();
    }

    /**
     * 缓存推荐场景
     */
    public void cacheVideos(Context context){

        // build scene
        List<ControlScene> recommendScenes = buildRecommendScenes();
        // download video

        downloadVideos(recommendScenes,context);
    }

    /**
     * Result order is the capture scene first, then the mode-saving scene; either may be missing,
     * and a null bean map yields an empty list.
     */
    public List<ControlScene> buildRecommendScenes() {

        List<ControlScene> recommendScenes = new ArrayList<>();
        HashMap<String, SceneBeanForV5> sceneBeanMap = SceneManager.getInstance().getSceneBeanMap();
        if (sceneBeanMap == null) {
            return recommendScenes;
        }
        // The bean map is keyed by the id as a string, so Capture is looked up under "2".
        SceneBeanForV5 captureSceneBean = sceneBeanMap.get(String.valueOf(Recommend.Capture.id));
        if (isAvailable(captureSceneBean)) {
            ControlScene controlScene = buildCaptureScene(captureSceneBean);
            recommendScenes.add(controlScene);
        }

        // The mode-saving bean is only consulted when at least one mdb device reports remote
        // support, so users without such a device never see it.
        if (hasModeSavingDevice()){
            SceneBeanForV5 modeSavingSceneBean = sceneBeanMap.get(String.valueOf(Recommend.MDB_MODE_SAVING.id));
            if (isAvailable(modeSavingSceneBean)) {
                ControlScene modeSavingScene = buildModeSavingScene(modeSavingSceneBean);
                recommendScenes.add(modeSavingScene);
            }
        }

        return recommendScenes;
    }

    /**
     * Skips null scenes, scenes without a video URL and URLs whose cache file already exists, so
     * repeated calls only start downloads for missing files; the download is passed a null
     * callback, so no result is observed here.
     */
    private void downloadVideos(List<ControlScene> recommendScenes,Context context){

        for (ControlScene scene : recommendScenes) {
            if (scene == null) continue;
            String desc_video = scene.desc_video;
            if (TextUtils.isEmpty(desc_video)) continue;
            String path = getVideoCachePath(desc_video);
            File file = new File(path);
            if (file.exists()){
                Logs.error(desc_video+"  exists");
                continue;
            }
            ImageLoader.downloadFile(context, desc_video, path,null);
        }
    }

    /**
     * The local name is the base-36 hash of the URL placed under the app cache dir, so the same
     * URL always maps to the same path; showRecommendDialog relies on this to find the cached
     * file.
     */
    private String getVideoCachePath(String desc_video) {
        StringHasher sh = new StringHasher();
        String localName = sh.hashToBase36(desc_video);
        String path = AppContext.getInstance().getAppConfig().getCacheDir() + File.separator + localName;
        return path;
    }

    /**
     * 构建抓拍mdb的场景
     */
    private ControlScene buildCaptureScene(SceneBeanForV5 sceneBeanForV5) {

        // The scene keeps the Recommend id as its sceneId until saveScene replaces it;
        // applyRecommendScene compares against that id to recognise the mode-saving scene.
        ControlScene scene = new ControlScene(Recommend.Capture.id, sceneBeanForV5.name, SceneIcon.OPEN_DOOR.getSceneIcon(), sceneBeanForV5.description, sceneBeanForV5.desc_video);
        final List<DeviceBase> devicesByClass = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);

        // One trigger per lock, OR-associated, with the trigger chosen by model: 2002/2003 or 2004
        // use LOS15_1, 2005/2006 use LOS20_1, every other model uses W200_1.
        for (int i = 0; i < devicesByClass.size(); i++) {
            DoorLock lock = (DoorLock) devicesByClass.get(i);
            IntelligentBean bean = new IntelligentBean(lock.id);
            bean.asso = IntelligentBean.OR;
            if (lock.isModel2002Or2003() || lock.isModel2004()) {
                bean.addCndBean(SceneTrigger.LOCK_LOS15_1.getTriggerKey(), 1, SceneTrigger.LOCK_LOS15_1.getTriggerValue());
            } else if (lock.isModel2005Or2006()) {
                bean.addCndBean(SceneTrigger.LOCK_LOS20_1.getTriggerKey(), 1, SceneTrigger.LOCK_LOS20_1.getTriggerValue());
            } else {
                bean.addCndBean(SceneTrigger.LOCK_W200_1.getTriggerKey(), 1, SceneTrigger.LOCK_W200_1.getTriggerValue());
            }
            scene.addFirstTrigger(-1, bean);
        }

        final List<DeviceBase> mdbDevices = DeviceCenter.getInstance().getDevicesByClass(MdbDevice.class);

        // Each mdb device gets exactly one capture instruction: attrVer 4 selects the V4 action
        // and payload, any other value the V3 ones; updateInstructions sets the list for that
        // device id.
        for (int i = 0; i < mdbDevices.size(); i++) {
            DeviceBase mdb = mdbDevices.get(i);
            List<Instruction> instructions = new ArrayList<>();
            Instruction instruction = new Instruction();
            instruction.dev_id = mdb.id;
            instruction.type = 2;
            int attrVer = mdb.getAttrVer();
            if (attrVer == 4) {
                instruction.action = SceneExecute.IpcExecute.CAPT_IMG_V4.action;
                instruction.payload = SceneExecute.IpcExecute.CAPT_IMG_V4.getPayload(0);
                instructions.add(instruction);
            } else {
                instruction.action = SceneExecute.IpcExecute.CAPT_IMG_V3.action;
                instruction.payload = SceneExecute.IpcExecute.CAPT_IMG_V3.getPayload(0);
                instructions.add(instruction);
            }
            scene.updateInstructions(mdb.id, instructions);
        }
        return scene;
    }

    /**
     * 构建打开省电模式的联动场景
     */
    private ControlScene buildModeSavingScene(SceneBeanForV5 sceneBeanForV5) {

        // Same shape as the capture scene, but with the default icon, the "_2" triggers with extra
        // conditions, and instructions only for remote-capable mdb devices.
        ControlScene scene = new ControlScene(Recommend.MDB_MODE_SAVING.id, sceneBeanForV5.name, SceneIcon.DEFAULT.getSceneIcon(), sceneBeanForV5.description, sceneBeanForV5.desc_video);
        final List<DeviceBase> devicesByClass = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);

        for (int i = 0; i < devicesByClass.size(); i++) {
            // A fresh pair of conditions is built for each lock: privilege_id must equal "1" and
            // the user name must equal the current user's name.
            ArrayList<SceneSubjoinBeanForV5> conditions = new ArrayList<>(2);
            UserInfo userInfo = ComponentHub.getComponent(UserSession.class).getUserInfo();
            // An empty profile name falls back to getValidUserName, so the name condition never
            // compares against an empty value taken from name.
            String userName = TextUtils.isEmpty(userInfo.name) ? userInfo.getValidUserName() : userInfo.name;

            SceneSubjoinBeanForV5 privilegeSubjoin = new SceneSubjoinBeanForV5("privilege_id", "1", "==");

            SceneSubjoinBeanForV5 userSubJoin = new SceneSubjoinBeanForV5("__USER_NAME__", userName, "==");
            conditions.add(privilegeSubjoin);
            conditions.add(userSubJoin);

            DoorLock lock = (DoorLock) devicesByClass.get(i);
            IntelligentBean bean = new IntelligentBean(lock.id);
            bean.asso = IntelligentBean.OR;
            if (lock.isModel2002Or2003() || lock.isModel2004()) {
                // The model-to-trigger mapping mirrors buildCaptureScene, using the "_2" trigger
                // variants and attaching the conditions list.
                bean.addCndBean(SceneTrigger.LOCK_LOS15_2.getTriggerKey(), 1, SceneTrigger.LOCK_LOS15_2.getTriggerValue(), conditions);
            } else if (lock.isModel2005Or2006()) {
                bean.addCndBean(SceneTrigger.LOCK_LOS20_2.getTriggerKey(), 1, SceneTrigger.LOCK_LOS20_2.getTriggerValue(), conditions);
            } else {
                bean.addCndBean(SceneTrigger.LOCK_W200_2.getTriggerKey(), 1, SceneTrigger.LOCK_W200_2.getTriggerValue(), conditions);
            }
            Logs.debug("createCacheScene","bean:"+bean);
            scene.addFirstTrigger(-1, bean);
        }

        final List<DeviceBase> mdbDevices = DeviceCenter.getInstance().getDevicesByClass(MdbDevice.class);

        for (int i = 0; i < mdbDevices.size(); i++) {
            DeviceBase mdb = mdbDevices.get(i);
            // Devices without remote support get no instruction at all, matching the
            // hasModeSavingDevice check that gated building this scene.
            if (((MdbDevice) mdb).isRemoteSupported()){
                List<Instruction> instructions = new ArrayList<>();
                Instruction instruction = new Instruction();
                instruction.dev_id = mdb.id;
                instruction.type = 2;
                instruction.action = SceneExecute.IpcExecute.MODE_SAVING_V3.action;
                instruction.payload = SceneExecute.IpcExecute.MODE_SAVING_V3.getPayload(3600);
                instructions.add(instruction);

                scene.updateInstructions(mdb.id, instructions);
            }
        }

        return scene;
    }

    /**
     * show dialog and check params
     */
    public void applyRecommendScene(final Context context, boolean showDialog, final ControlScene scene) {

        // With showDialog true, every check is deferred to the dialog's confirm button; with
        // false, the same check-then-save path runs immediately.
        if (showDialog){
            showRecommendDialog(context, scene);
        }else{
            // check device count
            if (checkDevicesReady(context)) {
                if (scene.sceneId == Recommend.MDB_MODE_SAVING.id){
                    showModeSavingHint(context,scene);
                }else{
                    saveScene(context, scene);
                }
            }
        }
    }

    /**
     * The preview uses the cached file when it exists at the path derived by getVideoCachePath,
     * otherwise loads the URL itself, and shows a load-failed placeholder when there is no URL.
     */
    public void showRecommendDialog(final Context context, final ControlScene scene) {

        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle(scene.name);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_recommend_scene_image, customDialog.getContentContainer(), false);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.iv_recommend_scene_image);
        if (!TextUtils.isEmpty(scene.desc_video)) {
            String cacheFilePath = RecommendSceneManager.getInstance().getVideoCachePath(scene.desc_video);
            File file = new File(cacheFilePath);
            ImageOptions options = new ImageOptions.Builder().centerCrop().build();
            // using cache file
            if (file.exists()) {
                ImageLoader.showBitmap(context, cacheFilePath, imageView, options);
            } else {
                ImageLoader.showWithOptions(context, scene.desc_video, imageView, options);
            }
        } else {
            imageView.setImageResource(R.drawable.default_loadfailed);
        }
        customDialog.setContentView(inflate);

        customDialog.setButtonTexts(R.string.cancel, R.string.confirm_to_user);
        customDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {

                // Only the right button runs the device checks and save path; every button,
                // including cancel, dismisses the dialog afterwards.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    // check device count
                    if (checkDevicesReady(context)) {

                        if (scene.sceneId == Recommend.MDB_MODE_SAVING.id){
                            showModeSavingHint(context,scene);
                        }else{
                            saveScene(context, scene);
                        }
                    }
                }

                dialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * The hint string must be at least 8 characters long, since both spans start at length minus 8
     * and a shorter text gives a negative start index.
     */
    private void showModeSavingHint(final Context context, final ControlScene scene) {

        String modeSavingGuide = ResourceUtil.getString(R.string.recommend_mdb_saving_guide_hint);

        SpannableStringBuilder ssb = new SpannableStringBuilder(modeSavingGuide);

        // the last 8 characters of the hint are the link to the guide
        ssb.setSpan(new UnderlineSpan(), ssb.length()-8, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int ents = ResourceUtil.getColor(R.color.public_color_main);
        ssb.setSpan(new ForegroundColorSpan(ents), ssb.length()-8, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(ssb);

        View messageView = customDialog.getMessageView();
        // Tapping anywhere on the message view opens the guide web page, not just the underlined
        // part; the dialog stays open.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String geModeSavingGuideUrl = AppContext.getInstance().getAppConfig().getModeSavingGuideUrl();
                ActivityLauncher.openCustomWeb(context,geModeSavingGuideUrl);
            }
        });
        customDialog.setButtonTexts(R.string.common_cancel,R.string.common_ok);
        customDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {

                // Saving happens only on the right button; the scene has already passed
                // checkDevicesReady before this hint is shown.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    saveScene(context,scene);
                }

                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    private void showNoDeviceTip(final Context context, String deviceName) {

        showNoDeviceDialog(context, deviceName);
    }

    /**
     * Single-button dialog whose message names the missing device type, as passed by
     * checkDevicesReady; the button only dismisses it.
     */
    private void showNoDeviceDialog(final Context context, String deviceName) {

        // tip dialog
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle(R.string.unfortunately);
        customDialog.setMessage(ResourceUtil.formatString(R.string.scene_tip_content_scene_with_no_device, new Object[]{deviceName}));
        customDialog.setButtonTexts(null, ResourceUtil.getString(R.string.confirm));
        customDialog.showSingleButton();
        customDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Mutates the passed scene: its Recommend id is swapped for a new id from
     * SceneIds.nextSecondId, and both ids go to the editor, so afterwards scene.sceneId no longer
     * matches any Recommend id.
     */
    private void saveScene(Context context, ControlScene scene) {

        int recommendSceneId = scene.sceneId;
        scene.sceneId = SceneIds.nextSecondId();
        SceneManager.getInstance().setCurrentScene(scene);
        ActivityLauncher.openOnekeyEdit(context,scene.sceneId, recommendSceneId);
    }

    /**
     * check param
     *
     * @return true if check ok
     */
    private boolean checkDevicesReady(Context context) {

        // Checks run in order role, mdb count, lock count, and the first failure shows its message
        // and stops, so a non-head user only sees the toast and no device dialog.
        if (!FamilyManager.isFamilyHead()) {
            ToastUtils.showResText(context, R.string.operate_only_header, Toast.LENGTH_SHORT);
            return false;
        }
        // check mdb
        int mdbCount = DeviceCenter.getInstance().getDevicesByClass(MdbDevice.class).size();
        if (mdbCount == 0) {
            showNoDeviceTip(context, ResourceUtil.getString(R.string.mdb_devices));
            return false;
        }

        // check lock
        int lockCount = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class).size();
        if (lockCount == 0) {
            showNoDeviceTip(context, ResourceUtil.getString(R.string.door_lock_devices));
            return false;
        }

        return true;
    }

    /**
     * A null bean or one flagged as used is not recommended, so a scene already applied disappears
     * from the list on the next build.
     */
    private boolean isAvailable(SceneBeanForV5 captureSceneBean){
        return captureSceneBean != null && !captureSceneBean.used ;
    }

    /**
     * Returns true as soon as one mdb device supports remote, false when the list is empty or none
     * does; the cast relies on the lookup by MdbDevice class returning MdbDevice instances.
     */
    private boolean hasModeSavingDevice(){

        List<DeviceBase> halDevices = DeviceCenter.getInstance().getDevicesByClass(MdbDevice.class);
        if (CollectionUtils.isEmpty(halDevices)){
            return false;
        }
        for (DeviceBase halDevice : halDevices) {
            if (((MdbDevice) halDevice).isRemoteSupported()){
                return true;
            }
        }

        return false;
    }
}
