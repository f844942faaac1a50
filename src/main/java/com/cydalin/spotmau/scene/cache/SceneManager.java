/*
 * Keeps the app's in-memory list of scenes for the current family and syncs it with a remote scene
 * service through asynchronous Retrofit calls that fetch, create, update, delete, run and mark
 * recommended scenes. Network callbacks write the shared sceneList, which getSceneList creates
 * lazily, and then report changes to listeners held through SoftReference, pruning cleared entries
 * during each notify pass. fetchScenes turns each server bean into a ControlScene, flags scenes
 * whose devices are absent via checkSceneDevices, and hands the result to replaceSceneList, which
 * compares old and new lists before notifying. upsertScene picks create or modify by whether the
 * id is already cached, so the list should be loaded before scenes are saved.
 */
package com.cydalin.spotmau.scene.cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.BaseResponse;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.SceneFrequencyCache;
import com.cydalin.spotmau.scene.api.SceneApi;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneBeanForV5;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description:场景管理类
 */
public class SceneManager {

    /**
     * Initialization-on-demand holder: the instance is built when SingletonHolder is first touched
     * by this call, and JVM class initialization guarantees it is constructed once.
     */
    public static SceneManager getInstance() {
        return SceneManager.SingletonHolder.INSTANCE;
    }

    /**
     * Soft references let listener objects be collected; a cleared reference is detected and
     * removed inside each notify loop. The list has no synchronization, so adds, removes and
     * notifications should happen on one thread.
     */
    private ArrayList<SoftReference<SceneListener>> listeners = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until getSceneList creates it, and set back to null by resetSceneList; readers such as
     * canAddScene and hasSceneNamed treat null as an empty list.
     */
    private ArrayList<ControlScene> sceneList;
    /**
     * Only changed by the setter and clearCurrentScene; nothing here keeps it in step with
     * sceneList.
     */
    private ControlScene currentScene;
    /**
     * Recommended scenes keyed by their id string; stays null until fetchSceneBeanMap first
     * succeeds.
     */
    private HashMap<String, SceneBeanForV5> sceneBeanMap;

    private SceneManager() {
        // Runs resetSceneList while no listeners are registered yet, so the notification it sends
        // reaches nobody; field initializers have already run, so listeners exists by then.
        init();
    }

    private void init() {
        resetSceneList();
    }

    /**
     * Replaces the cached scene with the same sceneId in place, or appends if none matches;
     * returns its argument and sends no notification. A null scene changes nothing and returns
     * null.
     */
    public ControlScene putScene(ControlScene scene) {
        if (scene == null) {
            return null;
        }

        int index = indexOfScene(scene.sceneId, getSceneList());
        if (index < 0) {
            this.getSceneList().add(scene);
            return scene;
        }
        this.getSceneList().set(index, scene);
        return scene;
    }

    public ControlScene getScene(int sceneId) {
        return findScene(sceneId, getSceneList());
    }

    public List<ControlScene> copySceneList() {
        // Shallow copy: a new list holding the same ControlScene objects, so changing a scene
        // through the copy changes the cached one. Never null, because getSceneList creates the
        // list if needed.
        return (List<ControlScene>) getSceneList().clone();
    }

    public void resetSceneList() {
        // Snapshot taken before the field is cleared so listeners receive what was dropped; an
        // absent or empty list is reported as null instead of an empty copy.
        List<ControlScene> list = sceneList == null || sceneList.isEmpty() ? null : copySceneList();
        sceneList = null;
        // 重置场景列表默认为成功
        notifySceneListChanged(true, list, null);
    }

    /**
     * Only delegates to fetchScenes and forwards its result; synchronized covers just the
     * enqueueing, since the method returns before the response arrives.
     */
    public synchronized void loadScene(final String familyId, final ResultCallback<Boolean> callback) {
        this.fetchScenes(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errorCode, Boolean result) {
                handleResult(errorCode, result);
            }

            private void handleResult(int errorCode, Boolean result) {
                if (callback == null) {
                    return;
                }
                callback.onResultCallback(errorCode, result);
            }
        });
    }

    /**
     * Same behaviour as upsertScene.
     */
    public void saveScene(ControlScene scene, ResultCallback<Boolean> callback) {
        upsertScene(scene, callback);
    }

    /**
     * 创建或者更新（存在即更新）场景
     * @param scene 目标场景
     * @param callback 创建或更新结果得回调方法
     */
    public void upsertScene(ControlScene scene, ResultCallback<Boolean> callback) {
        // The scene must be non-null. The choice depends on the local cache: with scene 12 cached
        // this goes to modifyScene, but if the list has not been loaded yet it goes to
        // createScene, which resets the id to 0 and creates a new scene on the server.
        if (indexOfScene(scene.sceneId, getSceneList()) < 0) {
            createScene(scene, callback);
        } else {
            modifyScene(scene, callback);
        }
    }

    public ControlScene getCurrentScene() {
        return currentScene;
    }

    public void setCurrentScene(ControlScene scene) {
        this.currentScene = scene;
    }

    public void clearCurrentScene() {
        currentScene = null;
    }

    /**
     * Linear scan that returns the first matching position or -1; a null list gives -1, and every
     * element must be non-null because its sceneId is read directly.
     */
    private int indexOfScene(int sceneId, List<ControlScene> list) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).sceneId == sceneId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies a fetched list to the cache. A null or empty list leaves the cache untouched and
     * reports success only if ResponseCodes accepts the code; so a 200 with an empty body keeps
     * the old scenes.
     */
    private void replaceSceneList(int errorCode, List<ControlScene> list) {
        if (list == null || list.isEmpty()) {
            notifySceneListChanged(ResponseCodes.isSuccessCode(errorCode), copySceneList(), null);
            return;
        }
        final List<ControlScene> oldList = copySceneList();
        // First load: the cache is simply filled and listeners get a null old list.
        if (oldList == null || oldList.isEmpty()) {
            getSceneList().clear();
            getSceneList().addAll(list);
            notifySceneListChanged(true, null, copySceneList());
            return;
        }
        // olds gathers removed scenes and the old copies of moved scenes; news gathers added
        // scenes and the new copies of moved ones.
        final ArrayList<ControlScene> olds = new ArrayList<>();
        final ArrayList<ControlScene> news = new ArrayList<>();

        // 比较新旧列表，收集新增或所在房间变动的场景
        diffScenes(list, oldList, olds, news);
        // 收集已被删除的原有场景
        collectMissingScenes(list, oldList, olds);
        // 更新场景列表
        getSceneList().clear();
        // The cache is replaced wholesale, and listeners receive the snapshot taken before the
        // replacement together with a fresh copy.
        getSceneList().addAll(list);
        // 通知场景列表得变化
        notifySceneListChanged(true, oldList, copySceneList());
    }

    /**
     * Adds every old scene whose id appears nowhere in the new list; null entries in the new list
     * are skipped. Cost is old size times new size.
     */
    private void collectMissingScenes(List<ControlScene> list, List<ControlScene> oldList, List<ControlScene> olds) {
        for (ControlScene oldScene : oldList) {
            boolean isEqual = false;
            for (ControlScene sc : list) {
                if (sc != null && oldScene.sceneId == sc.sceneId) {
                    isEqual = true;
                    break;
                }
            }
            if (!isEqual) {
                olds.add(oldScene);
            }
        }
    }

    /**
     * For each new scene, looks for the same id among the old ones. Example: scene 7 moving from
     * zone 2 to zone 5 puts the new scene 7 into news and the old one into olds; an unchanged zone
     * adds nothing; an unknown id goes to news only.
     */
    private void diffScenes(List<ControlScene> list, List<ControlScene> oldList, List<ControlScene> olds, List<ControlScene> news) {
        for (ControlScene sc : list) {
            boolean isOld = false;
            for (ControlScene oldSc : oldList) {
                if (oldSc != null && sc.sceneId == oldSc.sceneId) {
                    isOld = true;
                    if (sc.zone_id != oldSc.zone_id) {
                        // 场景所在房间被修改了
                        news.add(sc);
                        olds.add(oldSc);
                    }
                    break;
                }
            }
            if (!isOld) {
                // 没有该场景，属于新增
                news.add(sc);
            }
        }
    }

    /**
     * Re-runs the device check on every cached scene, updating each isAbnormity flag in place,
     * then posts the list notification to the main looper. The old snapshot holds the same
     * objects, so its flags already show the new values.
     */
    public void verifyScenes() {
        if (sceneList == null || sceneList.isEmpty()) {
            return;
        }
        final List<ControlScene> oldList = copySceneList();
        for (ControlScene scene : sceneList) {
            checkSceneDevices(scene);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifySceneListChanged(true, oldList, copySceneList());
            }
        });
    }

    /**
     * Resets the flag, then for mode-3 scenes checks that every trigger device exists in
     * DeviceCenter, then inspects the commands; the flag ends true if any check fails.
     */
    private void checkSceneDevices(ControlScene scene) {
        scene.isAbnormity = false;
        if (scene.getMode() == 3) {
            final ArrayList<IntelligentBean> list = scene.getTrigger();
            if (list == null || list.isEmpty()) {
                Logs.debug("SceneMangerAPIrequest", "场景场景,但触发条件为空");
                scene.isAbnormity = true;
                return;
            }
            IntelligentBean bean;
            CndBean cnd;
            ArrayList<IntelligentBean> beans;
            // The loop condition stops scanning as soon as a trigger has marked the scene
            // abnormal.
            for (int i = 0; i < list.size()&& !scene.isAbnormity; ++i) {
                // 判断触发条件是否存在
                bean = list.get(i);
                // A trigger whose dev_id is "group" holds nested conditions whose values are lists
                // of further triggers, and each of those must name an existing device. A null
                // value ends the scan of that group's remaining conditions.
                if("group".equals(bean.dev_id)){
                    final ArrayList<CndBean> cndList = bean.getCndList();
                    if(cndList == null || cndList.isEmpty()){
                        Logs.debug("SceneMangerAPIrequest","场景场景有二级条件,但二级触发条件为空");
                        scene.isAbnormity = true;
                        break;
                    }
                    for(int j = 0;j < cndList.size() && !scene.isAbnormity;j++){
                        cnd = cndList.get(j);
                        // Unchecked cast; a value of another type throws ClassCastException, which
                        // fetchScenes catches and treats as a failed load.
                        beans = (ArrayList<IntelligentBean>)cnd.getVal();
                        if(beans == null){
                            break;
                        }
                        for(int k = 0;k < beans.size();k++){
                            bean = beans.get(k);
                            if (DeviceCenter.getInstance().getDevice(bean.dev_id) == null) {
                                Logs.debug("SceneMangerAPIrequest", "场景中未发现此设备:"+bean.dev_id);
                                scene.isAbnormity = true;
                                break;
                            }
                        }
                    }
                    // Skips the direct device lookup below, since "group" is not a device id.
                    continue;
                }
                if (DeviceCenter.getInstance().getDevice(bean.dev_id) == null) {
                    Logs.debug("SceneMangerAPIrequest", "场景中未发现此设备:"+bean.dev_id);
                    scene.isAbnormity = true;
                    break;
                }
            }
        }
        // 从后往前找第一个缺失设备的执行指令
        ArrayList<ControlScene.InstructionWrapper> cmds = scene.getCmds();
        // Commands are scanned from last to first and only the first missing device found decides.
        // Example: with A missing (first instruction type 1) then B missing (type 3), B is met
        // first, the loop stops, and the scene stays normal. The command list must be non-null and
        // each hit's instruction list non-empty, since get(0) is called.
        ControlScene.InstructionWrapper wrapper;
        for (int i = cmds.size() - 1; i >= 0; --i) {
            String deviceId = cmds.get(i).devId;
            if (DeviceCenter.getInstance().getDevice(deviceId) == null) {
                wrapper = cmds.get(i);
                List<Instruction> instructions = wrapper.instructions;
                // 首条指令类型为3时不算异常
                if(instructions.get(0).type != 3){
                    Log.d("SceneMangerAPIrequest", "场景中未发现此设备:"+deviceId);
                    scene.isAbnormity = true;
                }
                break;
            }
        }
    }

    /**
     * 根据场景的指令判断指令中是否带有智能省电的操作
     */
    public boolean hasPowerSavingCommand(ControlScene scene) {
        // Looks only at commands whose device in DeviceCenter is an MdbDevice, and returns true on
        // the first instruction whose action contains the substring "power_saving"; null wrappers,
        // instructions and empty actions are skipped.
        List<ControlScene.InstructionWrapper> cmds = scene.getCmds();
        if (CollectionUtils.isEmpty(cmds)) {
            return false;
        }
        for (ControlScene.InstructionWrapper wrapper : cmds) {
            if (wrapper == null) continue;
            if (DeviceCenter.getInstance().getDevice(wrapper.devId) instanceof MdbDevice) {
                List<Instruction> instructions = wrapper.instructions;
                if (CollectionUtils.isEmpty(instructions)) {
                    continue;
                }
                for (Instruction instruction : instructions) {
                    if (instruction == null || TextUtils.isEmpty(instruction.action)) {
                        continue;
                    }
                    if (instruction.action.contains("power_saving")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the cached object itself, not a copy, or null when the id is absent.
     */
    private ControlScene findScene(int sceneId, List<ControlScene> list) {
        int pos = indexOfScene(sceneId, list);
        if (pos < 0) {
            return null;
        }
        return list.get(pos);
    }

    /**
     * Exact, case-sensitive match on name; a null sceneName never matches, and an unloaded list
     * gives false.
     */
    public boolean hasSceneNamed(String sceneName) {
        if (sceneList != null) {
            for (ControlScene scene : sceneList) {
                if (scene != null && scene.name != null && scene.name.equals(sceneName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every write to the cache goes through here, so the field is never null after the first
     * write.
     */
    private ArrayList<ControlScene> getSceneList() {
        if (sceneList == null) {
            sceneList = new ArrayList<ControlScene>();
        }
        return sceneList;
    }

    /**
     * 当前场景总数不能大于50个
     */
    public boolean canAddScene() {
        // Counts cached scenes only: 49 gives true, 50 gives false, and an unloaded list always
        // allows adding.
        if (sceneList == null || sceneList.size() < 50) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * deviceBase must be non-null. Scans a snapshot copy, matching the device id against both the
     * executed-device and trigger-device lists of each scene.
     */
    public boolean isDeviceUsedByScene(DeviceBase deviceBase) {
        String id = deviceBase.id;
        List<ControlScene> sceneList = this.copySceneList();
        if (!CollectionUtils.isEmpty(sceneList)) {
            for (ControlScene scene : sceneList) {
                if (scene == null) {
                    continue;
                }
                List<String> excuteDevices = scene.getExcuteDevices();
                if (!CollectionUtils.isEmpty(excuteDevices)) {
                    if (excuteDevices.contains(id)) {
                        return true;
                    }
                }

                List<String> triggerDevices = scene.getTriggerDevices();
                if (!CollectionUtils.isEmpty(triggerDevices)) {
                    if (triggerDevices.contains(id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks only in the local cache; an unknown id reports code 405 synchronously and sends no
     * request.
     */
    public void executeSceneById(int sceneId, final ResultCallback<Boolean> callback) {
        final ControlScene scene = this.getScene(sceneId);
        if (scene == null) {
            if (callback != null) {
                callback.onResultCallback(405, false);
            }
            return;
        }
        this.executeScene(scene, callback);
    }

    /**
     * 添加场景监听器
     * 这里用一个软引用列表实现，不会出现泄露问题
     */
    public void addListener(SceneListener listener) {
        // An already registered listener is not added a second time.
        if (DevicesHelper.indexOfReference(this.listeners, listener) < 0) {
            this.listeners.add(new SoftReference<>(listener));
        }
    }

    /**
     * Removes only the entry found by indexOfReference.
     */
    public void removeListener(SceneListener listener) {
        if (this.listeners != null) {
            int postion = DevicesHelper.indexOfReference(this.listeners, listener);
            if (postion >= 0) {
                this.listeners.remove(postion);
            }
        }
    }

    private void notifySceneChanged(ControlScene newScene) {
        // Iterates backwards so removing a cleared reference at i does not shift the indexes still
        // to be visited. Used for a newly created scene.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            SoftReference<SceneListener> reference = listeners.get(i);
            SceneListener listener = reference.get();
            if (listener == null) {
                this.listeners.remove(i);
            } else {
                listener.onSceneAdded(newScene);
            }
        }
    }

    private void notifySceneRemoved(ControlScene sc) {
        // Same backward pruning loop; called after a delete, possibly with null when the scene was
        // not cached.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            SoftReference<SceneListener> reference = listeners.get(i);
            SceneListener listener = reference.get();
            if (listener == null) {
                this.listeners.remove(i);
            } else {
                listener.onSceneRemoved(sc);
            }
        }
    }

    /**
     * Same loop; markSceneUsed calls it with two nulls as a plain refresh signal.
     */
    private void notifySceneUpdated(ControlScene oldSc, ControlScene newSc) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            SoftReference<SceneListener> reference = listeners.get(i);
            SceneListener listener = reference.get();
            if (listener == null) {
                this.listeners.remove(i);
            } else {
                listener.onSceneUpdated(oldSc, newSc);
            }
        }
    }

    private void notifySceneListChanged(boolean success, List<ControlScene> oldList, List<ControlScene> newList) {
        // Same loop for whole-list changes; either list argument may be null.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            SoftReference<SceneListener> reference = listeners.get(i);
            SceneListener listener = reference.get();
            if (listener == null) {
                this.listeners.remove(i);
            } else {
                listener.onSceneListChanged(success, oldList, newList);
            }
        }
    }

    /**
     * Returns the live map, or null before fetchSceneBeanMap has succeeded.
     */
    public HashMap<String, SceneBeanForV5> getSceneBeanMap() {
        return sceneBeanMap;
    }

    /**
     * Callbacks run on the thread that triggered the change: the Retrofit callback thread, or the
     * main looper for verifyScenes.
     */
    public interface SceneListener {
        void onSceneAdded(ControlScene sc);
        void onSceneUpdated(ControlScene oldSc, ControlScene newSc);
        void onSceneRemoved(ControlScene sc);
        void onSceneListChanged(boolean success, List<ControlScene> oldLst, List<ControlScene> newLst);
    }

    /**
     * V5接口
     */

    public void createScene(final ControlScene scene, final ResultCallback<Boolean> callback) {
        // 更新场景类型
        scene.updateSceneMode();
        // The id is cleared before conversion so the request carries no old id; the real id comes
        // from the response.
        scene.sceneId = 0;
        SceneBeanForV5 bean = scene.old2NewSceneForV5();
        // Each request builds its service with HTTPS enabled; the same pattern repeats in every
        // network method below.
        SceneApi api = ApiServiceFactory.createServiceV5(SceneApi.class, new ApiConfig.Builder().https(true).build());
        Call<SceneBeanForV5> call = api.createScene(FamilyManager.getId(), bean);
        call.enqueue(new Callback<SceneBeanForV5>() {
            @Override
            public void onResponse(Call<SceneBeanForV5> call, Response<SceneBeanForV5> response) {
                SceneBeanForV5 sc = response.body();
                // Only status 200 with a non-null body counts as success; any other code,
                // including other 2xx codes, is passed to the callback as a failure.
                if (response.code() == 200 && sc != null) {
                    // The server's id string is parsed as an int, so it must be a decimal number.
                    // The zone is taken from the first key of mTempRooIdMap, which must hold at
                    // least one entry.
                    scene.sceneId = Integer.parseInt(sc.id);
                    scene.zone_id = scene.mTempRooIdMap.keyAt(0);
                    SceneFrequencyCache.getInstance().add(scene.sceneId);
                    scene.isMutex = false;
                    // The cache is updated before listeners and the caller run, so they can
                    // already find the scene with getScene.
                    putScene(scene);
                    notifySceneChanged(scene);
                    if (callback == null) {
                        return;
                    }
                    callback.onResultCallback(200, true);
                } else {
                    if (callback == null) {
                        return;
                    }
                    callback.onResultCallback(response.code(), false);
                }
            }

            @Override
            public void onFailure(Call<SceneBeanForV5> call, Throwable t) {
                // The transport error is turned into a numeric code by HttpHelper; the cache is
                // left unchanged.
                int errorCode = HttpHelper.toErrorCode(t);
                if (callback == null) {
                    return;
                }
                callback.onResultCallback(errorCode, false);
            }
        });
    }

    /**
     * 从在线获取场景列表
     * 场景获取成功才会刷新本地缓存，如果返回其他错误码则不会刷新
     */
    public void fetchScenes(final ResultCallback<Boolean> callback) {
        SceneApi api = ApiServiceFactory.createServiceV5(SceneApi.class, new ApiConfig.Builder().https(true).build());
        Call<List<SceneBeanForV5>> call = api.getScenes(FamilyManager.getId());
        call.enqueue(new Callback<List<SceneBeanForV5>>() {
            @Override
            public void onResponse(Call<List<SceneBeanForV5>> call, Response<List<SceneBeanForV5>> response) {
                int code = response.code();
                // On a non-200 status the caller hears first, then replaceSceneList(null) keeps
                // the cache and tells listeners the outcome.
                if (code != 200) {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), false);
                    }
                    replaceSceneList(response.code(), null);
                    return;
                }
                List<SceneBeanForV5> list = response.body();
                ArrayList<ControlScene> sceneList = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(list)) {
                    ControlScene controlScene;
                    // Any exception while converting or checking a single scene aborts the whole
                    // load with code -1, leaving the previous cache in place.
                    try {
                        for (SceneBeanForV5 scene : list) {
                            controlScene = new ControlScene(scene);
                            checkSceneDevices(controlScene);
                            sceneList.add(controlScene);
                        }
                    } catch (Exception e) {
                        Logs.error(e.getMessage());
                        if (callback != null) {
                            callback.onResultCallback(-1, false);
                        }
                        replaceSceneList(-1, null);
                        return;
                    }
                }
                // The caller is told of success before replaceSceneList runs, so during that
                // callback getScene still returns the previous data.
                if (callback != null) {
                    callback.onResultCallback(200, true);
                }
                replaceSceneList(200, sceneList);
            }

            @Override
            public void onFailure(Call<List<SceneBeanForV5>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(code, false);
                }
                // Network failure keeps the cached list; listeners are still sent a list-changed
                // event carrying the current copy.
                replaceSceneList(code, null);
            }
        });
    }

    /**
     * 执行场景，场景中如有门锁类设备的开锁指令，则返回错误码5900
     */
    public void executeScene(ControlScene scene, final ResultCallback<Boolean> callback) {
        // Runs entirely before any request: if any command targets a DoorLock with either
        // unlocking action, the call ends at once with 5900. For door-lock commands the
        // instruction list must be non-null.
        ArrayList<ControlScene.InstructionWrapper> commands = scene.getCmds();
        for (ControlScene.InstructionWrapper wrapper : commands) {
            if (DeviceCenter.getInstance().getDevice(wrapper.devId) instanceof DoorLock) {
                List<Instruction> instructions = wrapper.instructions;
                for (Instruction instruction : instructions) {
                    if ("dev/opera/unlocking".equals(instruction.action) || "ctrl/unlocking".equals(instruction.action)) {
                        if (callback != null) {
                            callback.onResultCallback(5900, false);
                        }
                        return;
                    }
                }
            }
        }
        SceneApi api = ApiServiceFactory.createServiceV5(SceneApi.class, new ApiConfig.Builder().https(true).build());
        // Running a scene changes no local state; only the callback is told the outcome.
        Call<Void> call = api.runScene(FamilyManager.getId(), scene.sceneId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    if (callback != null) {
                        callback.onResultCallback(200, true);
                    }
                } else {
                    if (callback != null) {
                        BaseResponse res = null;
                        try {
                            // On a non-200 status, the error body is parsed for the server's own
                            // errorCode; a missing body or a read failure gives -1.
                            if (response.errorBody() != null) {
                                res = HttpHelper.parseResponse(response.errorBody().string());
                            }
                        } catch (IOException e) {
                            Logs.error(e.getMessage());
                        }
                        callback.onResultCallback(res==null ? -1 : res.errorCode, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(code, false);
                }
            }
        });
    }

    /**
     * 删除场景，删除成功后从本地场景列表中移除该场景
     */
    public void deleteScene(final int sceneId, final ResultCallback<Boolean> callback) {
        SceneApi api = ApiServiceFactory.createServiceV5(SceneApi.class, new ApiConfig.Builder().https(true).build());
        Call<Void> call = api.deleteScene(FamilyManager.getId(), sceneId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // On success the id leaves the frequency cache and the local list. If the scene
                // was not cached, getScene returns null, remove(null) removes nothing, and
                // listeners get onSceneRemoved(null).
                if (response.code() == 200) {
                    if (SceneFrequencyCache.getInstance() != null) {
                        SceneFrequencyCache.getInstance().remove(sceneId);
                    }
                    ControlScene scene = getScene(sceneId);
                    getSceneList().remove(scene);
                    notifySceneRemoved(scene);
                    if (callback == null) {
                        return;
                    }
                    callback.onResultCallback(200, true);
                } else {
                    if (callback == null) {
                        return;
                    }
                    callback.onResultCallback(response.code(), false);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(code, false);
                }
            }
        });
    }

    /**
     * 修改场景设置,object 修改后的场景
     */
    public void modifyScene(final ControlScene scene, final ResultCallback<Boolean> callback) {
        // 更新场景类型
        scene.updateSceneMode();
        // A conversion failure reports -1 and sends no request.
        SceneBeanForV5 bean;
        try {
            bean = scene.old2NewSceneForV5();
        } catch (Exception e1) {
            Logs.error("SceneMangerAPIrequest", "reqModifySceneForV5 transform err -->" + Log.getStackTraceString(e1));
            if (callback != null) {
                callback.onResultCallback(-1, false);
            }
            return;
        }
        // The JSON string is built only for the debug log; the request body is the bean itself.
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        Logs.debug("SceneMangerAPIrequest","reqModifySceneForV5 == "+json);

        SceneApi api = ApiServiceFactory.createServiceV5(SceneApi.class, new ApiConfig.Builder().https(true).build());
        Call<Void> call = api.updateScene(FamilyManager.getId(), scene.sceneId, bean);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    // The id must still be cached, which upsertScene ensures when it routes here;
                    // a missing entry makes getScene return null. The cached object keeps its
                    // identity: its old state is cloned for listeners and readFrom copies the new
                    // fields into it.
                    checkSceneDevices(scene);
                    ControlScene old = null;
                    try {
                        // If cloning fails, old stays null and listeners receive a null old scene.
                        old = getScene(scene.sceneId).clone();
                    } catch (CloneNotSupportedException e) {
                        Logs.error(e.getMessage());
                    }
                    getScene(scene.sceneId).readFrom(scene);
                    notifySceneUpdated(old, getScene(scene.sceneId));
                    if (callback == null) {
                        return;
                    }
                    callback.onResultCallback(200, true);
                } else {
                    if (callback == null) {
                        return;
                    }
                    callback.onResultCallback(response.code(), false);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(code, false);
                }
            }
        });
    }

    public void fetchSceneBeanMap(final ResultCallback<Boolean> callback) {
        SceneApi api = ApiServiceFactory.createServiceV5(SceneApi.class, new ApiConfig.Builder().https(true).build());
        Call<List<SceneBeanForV5>> call = api.getRecommendScenes(FamilyManager.getId());
        call.enqueue(new Callback<List<SceneBeanForV5>>() {
            @Override
            public void onResponse(Call<List<SceneBeanForV5>> call, Response<List<SceneBeanForV5>> response) {
                // On 200 the map is cleared and refilled, so scenes the server no longer returns
                // disappear; a later bean with a duplicate id overwrites the earlier one. On
                // failure the previous map is kept.
                if (response.code() == 200) {
                    List<SceneBeanForV5> list = response.body();
                    if (sceneBeanMap == null) {
                        sceneBeanMap = new HashMap<>();
                    }
                    sceneBeanMap.clear();
                    if (!CollectionUtils.isEmpty(list)) {
                        for (SceneBeanForV5 scene : list) {
                            sceneBeanMap.put(scene.id, scene);
                        }
                    }
                    if (callback != null) {
                        callback.onResultCallback(200, true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<SceneBeanForV5>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(code, false);
                }
            }
        });
    }

    /**
     * 设置场景被使用
     */
    public void markSceneUsed(final int sceneId, final ResultCallback<Boolean> callback) {
        // Requires sceneBeanMap to have been filled by fetchSceneBeanMap. Unlike the other
        // methods, failures pass null rather than false as the result.
        SceneApi api = ApiServiceFactory.createServiceV5(SceneApi.class, new ApiConfig.Builder().https(true).build());
        Call<Void> call = api.markRecommendUsed(FamilyManager.getId(), sceneId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    SceneBeanForV5 scene = sceneBeanMap.get(String.valueOf(sceneId));
                    if (scene != null) {
                        // 只把used置为true
                        scene.used = true;
                    }
                    // When the id is not in the map, this stores null under that key.
                    sceneBeanMap.put(String.valueOf(sceneId), scene);
                    if (callback != null) {
                        callback.onResultCallback(200, true);
                    }
                    notifySceneUpdated(null, null);
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * Its static field is initialized only when getInstance first reads it.
     */
    private static class SingletonHolder {
        private static final SceneManager INSTANCE = new SceneManager();
    }
}
