/*
 * Keeps an in-memory list of zones (DeviceGroup) for the current home and keeps it in step with
 * the server's zone endpoints. Each zone holds device ids in tags, scene ids in ids and bound
 * users in nodes. Create, list, update and delete requests go through HomeApi with the token and
 * family id supplied by init, and change the cache only after a 200 status. Create and load then
 * re-sort the cache with default zones first, and weakly held listeners are notified. Device and
 * scene membership is rebalanced locally: devices leaving a zone fall back to the first default
 * zone, and scenes follow the zone of their devices. Device-center callbacks and pushed
 * HOME_ZONE_UPDATE messages for the current home also update the cache, the latter by reloading
 * scenes and then zones.
 */
package com.cydalin.business.zone;

import android.text.TextUtils;

import com.cydalin.business.devicescene.DeviceSceneManager;
import com.cydalin.business.home.api.HomeApi;
import com.cydalin.business.home.model.CreateZoneRequest;
import com.cydalin.business.home.model.DeleteZoneRequest;
import com.cydalin.business.home.model.GetZoneListRequest;
import com.cydalin.business.home.model.GroupBindUser;
import com.cydalin.business.home.model.GroupInfo;
import com.cydalin.business.home.model.UpdateZoneRequest;
import com.cydalin.business.home.model.ZoneInfo;
import com.cydalin.common.Marker;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.RxSchedulers;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.smessage.api.OnCustomMessageReceiveListener;
import com.cydalin.smessage.bean.CMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyIdProvider;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.utils.UserTokenHelper;

import io.reactivex.Observer;
import io.reactivex.functions.Action;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 分组管理类
 */
public class GroupManager implements DeviceSceneManager,
        OnCustomMessageReceiveListener,
        IDeviceSourceOperation.DeviceUpdateListener,
        IDeviceSourceOperation.DeviceRemoveListener {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this nested class, and JVM
     * class initialisation makes that happen exactly once.
     */
    private static class SingletonHolder {
        private static final GroupManager INSTANCE = new GroupManager();
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static GroupManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The shared zone cache read by every query and replaced or edited by the network callbacks.
     * getZones hands out a copied list, but the DeviceGroup objects are the same ones that rename,
     * bind and rebalancing edit in place.
     */
    private List<DeviceGroup> zones;
    /**
     * Listeners told about a zone being added, a full load and a removal. They are held weakly, so
     * registering does not keep a listener alive; entries whose referent was collected stay in the
     * list and are skipped when notifying.
     */
    private List<WeakReference<DeviceListener>> zoneListeners;
    /**
     * Callbacks that notifyZoneListChanged calls with the zones whose contents changed, held
     * weakly like zoneListeners.
     */
    private List<WeakReference<DeviceListCallback>> zoneListListeners;
    /**
     * Token source set by init. Every request method reads it, together with homeManager's family
     * id, so init must run before any request is made.
     */
    private UserTokenHelper user;
    private FamilyIdProvider homeManager;

    private GroupManager() {
        zones = new ArrayList<DeviceGroup>();
        zoneListeners = new ArrayList<WeakReference<DeviceListener>>();
        zoneListListeners = new ArrayList<WeakReference<DeviceListCallback>>();
    }

    /**
     * 初始化
     *
     * @param user 用户信息
     */
    public void init(UserTokenHelper user, FamilyIdProvider family) {
        // Replaces the credentials and drops the cached zones. Registered listeners are kept, and
        // nothing is fetched until loadZones runs.
        this.user = user;
        this.homeManager = family;

        clear();
    }

    /**
     * 清空所有数据
     */
    @Override
    public void clear() {
        zones.clear();
    }

    /**
     * 获取所有分组列表
     *
     * @return 分组列表
     */
    @Override
    public List<DeviceGroup> getZones() {
        // The copy stops callers from adding or removing cache entries, while the zones inside are
        // still the shared objects.
        return new ArrayList<>(zones);
    }

    /**
     * 获取默认分组列表
     *
     * @return 分组列表
     */
    @Override
    public List<DeviceGroup> getManagedZones() {
        // A zone counts as default when its expanded flag is set, which buildZones copies from the
        // server's is_default. The result keeps cache order, so after sortZones the first entry is
        // the first default zone.
        List<DeviceGroup> zones = new ArrayList<DeviceGroup>();
        for (DeviceGroup zone : this.zones) {
            if (zone.isExpanded()) {
                zones.add(zone);
            }
        }
        return zones;
    }

    /**
     * 获取默认分组
     *
     * @return 默认分组
     */
    private DeviceGroup getDefaultZone() {
        // Returns the first default zone in cache order, or null when no zone has the flag. The
        // other fallbacks that take getManagedZones().get(0) pick this same zone.
        List<DeviceGroup> zones = getManagedZones();
        if (zones != null && zones.size() > 0) {
            return zones.get(0);
        }

        return null;
    }

    /**
     * 是否是默认分组
     */
    @Override
    public boolean isDefaultZone(DeviceGroup zone) {
        return zone != null && zone.isExpanded();
    }


    /**
     * 是否是某个分组的管理员
     *
     * @return true：是分组的管理员；false：不是分组的管理员
     */
    @Override
    public boolean hasManagedZone() {
        // True as soon as the current user manages any cached zone. An empty cache gives false.
        for (DeviceGroup zone : zones) {
            if (isZoneManager(zone)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否是分组的管理员
     *
     * @return true：是分组的管理员；false：不是分组的管理员
     */
    @Override
    public boolean isZoneManager(DeviceGroup zone) {
        if (zone != null && zone.nodes != null) {
            // The current user is identified by the uid stored in UserManager.
            return isManagerOf(zone, UserManager.getInstance().getStoredUid());
        }

        return false;
    }

    /**
     * 是否是分组的管理员
     *
     * @return true：是分组的管理员；false：不是分组的管理员
     */
    public boolean isManagerOf(DeviceGroup zone, int uid) {
        if (zone != null && zone.nodes != null) {
            // The first node entry with a matching uid decides the answer, so a later duplicate
            // entry for the same uid is never consulted. A uid not listed gives false.
            List<GroupBindUser> users = getZoneUsers(zone);
            if (users != null) {
                for (GroupBindUser user : users) {
                    if (user.id == uid) {
                        return user.isManager();
                    }
                }
            }
        }

        return false;
    }

    /**
     * 是否是分组的成员
     *
     * @return true：是分组的成员；false：不是分组的成员
     */
    @Override
    public boolean isZoneMember(DeviceGroup zone) {
        if (zone != null && zone.nodes != null) {
            return isMemberOf(zone, UserManager.getInstance().getStoredUid());
        }

        return false;
    }

    /**
     * 是否是分组的成员
     *
     * @return true：是分组的成员；false：不是分组的成员
     */
    public boolean isMemberOf(DeviceGroup zone, int uid) {
        if (zone != null && zone.nodes != null) {
            // Same lookup as isManagerOf, but it returns the member flag of the first entry that
            // matches the uid.
            List<GroupBindUser> users = getZoneUsers(zone);
            if (users != null) {
                for (GroupBindUser user : users) {
                    if (user.id == uid) {
                        return user.isMember();
                    }
                }
            }
        }

        return false;
    }

    /**
     * 是否有这个分组
     *
     * @return true：有；false：没有
     */
    @Override
    public boolean containsZone(DeviceGroup zone) {
        // Membership is decided by DeviceGroup.equals through List.contains.
        return zones.contains(zone);
    }

    /**
     * 获取指定ID的分组
     *
     * @return 指定ID的分组
     */
    @Override
    public DeviceGroup getZoneById(int groupId) {
        if (zones != null && zones.size() > 0) {
            for (DeviceGroup zone : zones) {
                // Linear scan that returns the first zone with this id. buildZones uses it to find
                // the existing object it should reuse.
                if (zone.groupId == groupId) {
                    return zone;
                }
            }
        }

        return null;
    }

    /**
     * 获取包含指定场景ID的分组，ID为0时返回默认分组
     *
     * @return 指定ID所在的分组
     */
    @Override
    public DeviceGroup getZoneOfScene(int sceneId) {
        if (zones == null || zones.isEmpty()) {
            return null;
        }

        // Scene id 0 maps to the first default zone. When no zone is default, control falls
        // through to the id search, which finds 0 only if some zone actually lists it.
        if (sceneId == 0) {
            List<DeviceGroup> zones = getManagedZones();
            if (zones != null && zones.size() > 0) {
                return zones.get(0);
            }
        }

        // The int is boxed for contains, which compares Integer values, so ids match by value.
        for (DeviceGroup zone : zones) {
            if (zone.ids != null && zone.ids.size() > 0) {
                if (zone.ids.contains(sceneId)) {
                    return zone;
                }
            }
        }

        return null;
    }

    /**
     * 获取设备所在的分组，找不到时返回默认分组
     *
     * @return 设备所在的分组
     */
    @Override
    public DeviceGroup getGroupOfDevice(String tag) {
        DeviceGroup group = null;
        // A null or empty tag skips the search and goes straight to the default-zone fallback.
        if (!TextUtils.isEmpty(tag) && zones != null) {
            for (DeviceGroup zone : zones) {
                if (zone.tags != null &&
                        zone.tags.size() > 0 &&
                        zone.tags.contains(tag)) {
                    group = zone;
                    break;
                }
            }
        }

        // Because of this fallback, the result is null only when the device is listed nowhere and
        // no default zone exists. For example, with zones 4 (default) and 7 listing "a", tag "a"
        // gives 7 and tag "b" gives 4.
        if (group == null) {
            group = getDefaultZone();
        }

        return group;
    }

    /**
     * 获取指定用户管理的分组列表
     *
     * @param uid 用户Id
     * @return 用户管理的分组列表
     */
    @Override
    public List<DeviceGroup> getManagedZonesOf(int uid) {
        List<DeviceGroup> zoneList = new ArrayList<DeviceGroup>();
        if (zones != null && !zones.isEmpty()) {
            for (DeviceGroup zone : zones) {
                List<GroupBindUser> zoneUsers = getZoneUsers(zone);
                // getZoneUsers always returns a list, so no null check is needed. The contains
                // check keeps a zone once even if the uid appears in it as a manager twice.
                for (GroupBindUser user : zoneUsers) {
                    if (user.id == uid && user.isManager()) {
                        if (!zoneList.contains(zone)) {
                            zoneList.add(zone);
                        }
                    }
                }
            }
        }

        return zoneList;
    }

    /**
     * 获取分组中所有的设备
     */
    @Override
    public List<DeviceBase> getDevices(DeviceGroup zone) {
        List<DeviceBase> devices = new ArrayList<DeviceBase>();
        // tags hold device ids. Each id is resolved through DeviceCenter, and ids it does not know
        // are left out of the result, so the result can be shorter than tags.
        if (zone != null && zone.tags != null) {
            for (String deviceId : zone.tags) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                if (device != null) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    /**
     * 获取分组中所有的场景
     */
    @Override
    public List<ControlScene> getScenes(DeviceGroup zone) {
        List<ControlScene> scenes = new ArrayList<ControlScene>();
        if (zone != null && zone.ids != null) {
            // Scene ids are resolved through SceneManager. Each lookup is logged, including
            // misses, and null results are dropped.
            for (Integer sceneId : zone.ids) {
                ControlScene scene = SceneManager.getInstance().getScene(sceneId.intValue());
                Logs.debug("GroupManager", "Scene:" + scene);
                if (scene != null) {
                    scenes.add(scene);
                }
            }
        }
        return scenes;
    }

    /**
     * 获取分组中所有的成员
     */
    @Override
    public List<GroupBindUser> getZoneUsers(DeviceGroup zone) {
        // Expects a non-null zone, since nodes is read right away. nodes may hold other Marker
        // types, and only GroupBindUser entries are kept. The returned list is new and never null.
        List<Marker> users = zone.nodes;
        List<GroupBindUser> groupUsers = new ArrayList<GroupBindUser>();
        if (users != null && !users.isEmpty()) {
            for (Marker user : users) {
                if (user instanceof GroupBindUser) {
                    groupUsers.add((GroupBindUser) user);
                }
            }
        }

        return groupUsers;
    }

    /**
     * 获取分组中指定的成员
     */
    @Override
    public GroupBindUser getZoneUser(DeviceGroup zone, int uid) {
        // Returns the first entry matching the uid, or null when the zone has no such user.
        List<GroupBindUser> users = getZoneUsers(zone);
        if (users != null) {
            for (GroupBindUser user : users) {
                if (user.id == uid) {
                    return user;
                }
            }
        }

        return null;
    }


    /**
     * 增加单个监听
     */
    @Override
    public void addListener(final DeviceListener listener) {
        // The duplicate check looks up the listener among the weak references with
        // CollectionUtils.indexOfReference, where a negative index means it is not registered yet.
        if (listener != null && CollectionUtils.indexOfReference(zoneListeners, listener) < 0) {
            zoneListeners.add(new WeakReference<DeviceListener>(listener));
        }
    }

    /**
     * 删除单个监听
     */
    @Override
    public void removeZoneListener(final DeviceListener listener) {
        if (listener != null) {
            int index = CollectionUtils.indexOfReference(zoneListeners, listener);
            // The index is range-checked before removal, so an unregistered listener is a no-op.
            if (index >= 0 && index < zoneListeners.size()) {
                zoneListeners.remove(index);
            }
        }
    }

    /**
     * 增加分组列表监听
     */
    @Override
    public void loadDevices(final DeviceListCallback callback) {
        // Only registers the callback for onZonesChanged broadcasts; no zone request is made here.
        if (callback != null && CollectionUtils.indexOfReference(zoneListListeners, callback) < 0) {
            zoneListListeners.add(new WeakReference<DeviceListCallback>(callback));
        }
    }

    /**
     * 删除监听
     */
    @Override
    public void removeZoneListListener(final DeviceListCallback listener) {
        if (listener != null) {
            int index = CollectionUtils.indexOfReference(zoneListListeners, listener);
            if (index >= 0 && index < zoneListListeners.size()) {
                zoneListListeners.remove(index);
            }
        }
    }


    /**
     * 创建分组
     */
    @Override
    public void createZone(final String zoneName, final List<GroupBindUser> bindUsers, final ResultCallback<DeviceGroup> callback) {
        // An invalid name is rejected with code 1001 before any request is sent.
        if (StringUtils.isInvalid(zoneName)) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
        } else {
            if (bindUsers != null) {
                // The current user is appended with role value 1 to the caller's own list, so the
                // list passed in is modified. When bindUsers is null, no user entry is added at
                // all.
                bindUsers.add(new GroupBindUser(user.getUserId(), 1));
            }

            CreateZoneRequest request = new CreateZoneRequest(zoneName, bindUsers, user.getUserToken(), homeManager.getFamilyId());
            HomeApi service = ApiServiceFactory.createServiceV4(HomeApi.class,
                    new ApiConfig.Builder().rxjava().build());
            RxSchedulers.applySchedulers(service.createZone(request))
                    .subscribe(new Observer<ApiResponse<ZoneInfo>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(ApiResponse<ZoneInfo> value) {
                            // A 200 response is still checked for a usable zone id before anything
                            // is cached.
                            if (value != null && value.status == 200) {
                                ZoneInfo zoneInfo = value.result;
                                // A non-positive zone id is reported as -1 and the cache is left
                                // untouched.
                                if (zoneInfo.zone_id <= 0) {
                                    if (callback != null) {
                                        callback.onResultCallback(-1, null);
                                    }
                                    return;
                                }

                                DeviceGroup gp = new DeviceGroup(zoneInfo.zone_id);
                                gp.groupName = zoneName;
                                if (bindUsers != null) {
                                    // The local zone mirrors the users sent in the request,
                                    // including the appended current user.
                                    gp.nodes.addAll(bindUsers);
                                }
                                zones.add(gp);
                                // The new zone is sorted into place before listeners and the
                                // caller see it, so the default-first order holds when they read
                                // getZones.
                                sortZones(zones);
                                notifyZoneAdded(gp);
                                if (callback != null) {
                                    callback.onResultCallback(200, gp);
                                }
                            } else if (callback != null) {
                                // A null response is reported as -1; otherwise the server's status
                                // is passed through with no zone.
                                int status = -1;
                                if (value != null) {
                                    status = value.status;
                                }
                                callback.onResultCallback(status, null);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Transport and parse failures are turned into a numeric code by
                            // HttpHelper; the cache is not changed.
                            int code = HttpHelper.toErrorCode(error);
                            if (callback != null) {
                                callback.onResultCallback(code, null);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * 获取分组列表
     */
    @Override
    public void loadZones(String sceneType, final ResultCallback<List<DeviceGroup>> callback) {
        requestZoneList(new ResultCallback<List<GroupInfo>>() {
            @Override
            public void onResultCallback(int code, List<GroupInfo> value) {
                if (200 == code) {
                    // buildZones runs before clear because it finds existing DeviceGroup objects
                    // through getZoneById, which searches the cache. Clearing first would make
                    // every zone a new object, and objects already held by callers would stop
                    // receiving later edits.
                    List<DeviceGroup> zoneList = buildZones(value);
                    clear();
                    zones.addAll(zoneList);
                    sortZones(zones);
                    notifyZonesLoaded();
                    if (callback != null) {
                        // The caller receives the zones in server order, while the cache was
                        // sorted separately, so the two orders can differ.
                        callback.onResultCallback(code, zoneList);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * 加载分组列表
     *
     * @param callback 加载结果回调
     */
    private void requestZoneList(final ResultCallback<List<GroupInfo>> callback) {
        GetZoneListRequest request = new GetZoneListRequest(user.getUserToken(), homeManager.getFamilyId());
        HomeApi service = ApiServiceFactory.createServiceV4(HomeApi.class,
                new ApiConfig.Builder().rxjava().build());
        RxSchedulers.applySchedulers(service.getZoneList(request))
                .subscribe(new Observer<ApiResponse<List<GroupInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ApiResponse<List<GroupInfo>> value) {
                        if (value != null && 200 == value.status) {
                            List<GroupInfo> infos = value.result;
                            // A missing result becomes an empty list, so a 200 always arrives with
                            // a non-null list. loadZones then empties the cache.
                            if (infos == null) {
                                infos = new ArrayList<GroupInfo>(0);
                            }
                            if (callback != null) {
                                callback.onResultCallback(200, infos);
                            }
                        } else if (callback != null) {
                            int status = -1;
                            if (value != null) {
                                status = value.status;
                            }
                            callback.onResultCallback(status, null);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        int code = HttpHelper.toErrorCode(error);
                        if (callback != null) {
                            callback.onResultCallback(code, null);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 删除分组
     */
    @Override
    public void deleteZone(final DeviceGroup zone, final ResultCallback<Boolean> callback) {
        // The zone must be non-null, because its id is read while building the request.
        DeleteZoneRequest request = new DeleteZoneRequest(zone.groupId, user.getUserToken(), homeManager.getFamilyId());
        HomeApi service = ApiServiceFactory.createServiceV4(HomeApi.class,
                new ApiConfig.Builder().rxjava().build());
        RxSchedulers.applySchedulers(service.deleteZone(request))
                .subscribe(new Observer<ApiResponse<Void>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ApiResponse<Void> value) {
                        if (value != null && value.status == 200) {
                            // Devices of the deleted zone move to the first default zone, and
                            // scenes are then re-evaluated while the deleted zone is still in the
                            // cache. Nothing moves when no default zone exists.
                            List<String> devices = zone.tags;
                            if (devices != null && devices.size() > 0) {
                                List<DeviceGroup> zones = getManagedZones();
                                if (zones != null && zones.size() > 0) {
                                    DeviceGroup defZone = zones.get(0);
                                    defZone.tags.addAll(devices);
                                    updateScenesZone();
                                }
                            }

                            // Removal happens after rebalancing, and listeners are told only once
                            // the cache no longer holds the zone.
                            GroupManager.this.zones.remove(zone);
                            notifyZoneRemoved(zone);
                            if (callback != null) {
                                callback.onResultCallback(200, true);
                            }
                        } else if (callback != null) {
                            int status = -1;
                            if (value != null) {
                                status = value.status;
                            }
                            // Failure reports false together with the server status, or -1 for a
                            // null response.
                            callback.onResultCallback(status, false);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        int code = HttpHelper.toErrorCode(error);
                        if (callback != null) {
                            callback.onResultCallback(code, false);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 重命名分组
     */
    @Override
    public void renameZone(final DeviceGroup zone, final String zoneName, final ResultCallback<DeviceGroup> callback) {
        // An invalid name returns 1001 with the unchanged zone, and no request is sent.
        if (StringUtils.isInvalid(zoneName)) {
            if (callback != null) {
                callback.onResultCallback(1001, zone);
            }
        } else {
            // Only the id and new name are set; updateZone adds the token and home id.
            UpdateZoneRequest request = new UpdateZoneRequest();
            request.zone_id = zone.groupId;
            request.zone_name = zoneName;
            updateZone(zone, request, new ResultCallback<ZoneInfo>() {
                @Override
                public void onResultCallback(int code, ZoneInfo value) {
                    if (200 == code) {
                        // The local name changes only after a 200, so on failure the zone keeps
                        // its old name and is still handed back with the error code.
                        zone.groupName = zoneName;
                        notifyZoneListChanged(Arrays.asList(zone));
                        if (callback != null) {
                            callback.onResultCallback(200, zone);
                        }
                    } else if (callback != null) {
                        callback.onResultCallback(code, zone);
                    }
                }
            });
        }
    }

    /**
     * 设置分组的设备
     */
    @Override
    public void bindDevices(final DeviceGroup zone, final List<DeviceBase> devices, final ResultCallback<DeviceGroup> callback) {
        // Devices are sent as their ids. A null or empty list sends an empty binding, and on
        // success every device then leaves the zone.
        List<String> deviceIds = new ArrayList<String>();
        if (devices != null && devices.size() > 0) {
            for (DeviceBase device : devices) {
                deviceIds.add(device.id);
            }
        }

        UpdateZoneRequest requst = new UpdateZoneRequest();
        requst.zone_id = zone.groupId;
        requst.bind_devices = deviceIds;
        updateZone(zone, requst, new ResultCallback<ZoneInfo>() {
            @Override
            public void onResultCallback(int code, ZoneInfo value) {
                if (200 == code) {
                    List<DeviceGroup> changedZones = new ArrayList<>();
                    // Devices are reassigned before scenes are re-evaluated, because
                    // updateScenesZone finds each device's zone through tags, and those must
                    // already reflect the new binding.
                    List<DeviceGroup> deviceZones = reassignDevices(devices, zone);
                    List<DeviceGroup> sceneZones = updateScenesZone();

                    // The two lists are concatenated without removing duplicates, so listeners can
                    // receive the same zone more than once.
                    if (deviceZones != null) {
                        changedZones.addAll(deviceZones);
                    }

                    if (sceneZones != null) {
                        changedZones.addAll(sceneZones);
                    }

                    notifyZoneListChanged(changedZones);
                    if (callback != null) {
                        callback.onResultCallback(200, zone);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(code, zone);
                }
            }
        });
    }

    /**
     * 设置分组的成员
     */
    @Override
    public void setZoneUsers(final DeviceGroup zone, final List<GroupBindUser> users, final ResultCallback<DeviceGroup> callback) {
        final List<GroupBindUser> bindUsers = new ArrayList<>();
        if (users != null) {
            // Looks for the current user among the requested users.
            boolean containsSelf = false;
            for (GroupBindUser user : users) {
                if (user.id == UserManager.getInstance().getStoredUid()) {
                    containsSelf = true;
                    break;
                }
            }

            // When the current user is missing, it is put first with role value 1. For example,
            // with stored uid 3 and users [7], the request sends [3, 7].
            if (!containsSelf) {
                bindUsers.add(new GroupBindUser(UserManager.getInstance().getStoredUid(), 1));
            }

            // When users is null, bindUsers stays empty, so the request carries no users, not even
            // the current one.
            bindUsers.addAll(users);
        }

        UpdateZoneRequest requst = new UpdateZoneRequest();
        requst.zone_id = zone.groupId;
        requst.bind_users = bindUsers;
        updateZone(zone, requst, new ResultCallback<ZoneInfo>() {
            @Override
            public void onResultCallback(int code, ZoneInfo value) {
                if (200 == code) {
                    // On success the node list is replaced with exactly the users that were sent.
                    zone.nodes.clear();
                    zone.nodes.addAll(bindUsers);
                    List<DeviceGroup> zoneList = new ArrayList<>();
                    zoneList.add(zone);
                    notifyZoneListChanged(zoneList);
                    if (callback != null) {
                        callback.onResultCallback(200, zone);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(code, zone);
                }
            }
        });
    }

    /**
     * 更新分组
     */
    private void updateZone(final DeviceGroup zone, UpdateZoneRequest request, final ResultCallback<ZoneInfo> callback) {
        // Every update carries the current token and family id, overwriting whatever the caller
        // set in those two fields.
        if (request != null) {
            request.user_token = user.getUserToken();
            request.home_id = homeManager.getFamilyId();
        }
        HomeApi service = ApiServiceFactory.createServiceV4(HomeApi.class,
                new ApiConfig.Builder().rxjava().build());
        RxSchedulers.applySchedulers(service.updateZone(request))
                .subscribe(new Observer<ApiResponse<ZoneInfo>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ApiResponse<ZoneInfo> value) {
                        // The ZoneInfo result may be null; the callers in this class use only the
                        // code.
                        if (value != null && 200 == value.status) {
                            ZoneInfo info = value.result;
                            if (callback != null) {
                                callback.onResultCallback(200, info);
                            }
                        } else if (callback != null) {
                            int status = -1;
                            if (value != null) {
                                status = value.status;
                            }
                            callback.onResultCallback(status, null);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        int code = HttpHelper.toErrorCode(error);
                        if (callback != null) {
                            callback.onResultCallback(code, null);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 广播分组新增
     */
    private void notifyZoneAdded(final DeviceGroup zone) {
        // Observable.empty completes at once, and the doOnComplete action runs the broadcast when
        // that completion is delivered through applySchedulers. subscribe starts it, so listener
        // calls happen on whatever scheduler applySchedulers applies.
        RxSchedulers.applySchedulers(Observable.empty())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Each weak reference is resolved when the broadcast runs, and collected
                        // listeners are skipped.
                        if (zoneListeners != null && zoneListeners.size() > 0) {
                            for (WeakReference<DeviceListener> listener : zoneListeners) {
                                if (listener != null) {
                                    DeviceListener item = listener.get();
                                    if (item != null) {
                                        item.onZoneAdded(zone);
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribe();
    }

    /**
     * 广播分组列表加载完成
     */
    private void notifyZonesLoaded() {
        // Same completion-driven broadcast as notifyZoneAdded, signalling that the cache was
        // replaced by a full load.
        RxSchedulers.applySchedulers(Observable.empty())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (zoneListeners != null && zoneListeners.size() > 0) {
                            for (WeakReference<DeviceListener> listener : zoneListeners) {
                                if (listener != null) {
                                    DeviceListener item = listener.get();
                                    if (item != null) {
                                        item.onZonesLoaded();
                                    }
                                }
                            }
                        }
                    }
                }).subscribe();
    }

    /**
     * 广播分组删除
     */
    private void notifyZoneRemoved(final DeviceGroup zone) {
        // Same completion-driven broadcast, carrying the zone that was already removed from the
        // cache.
        RxSchedulers.applySchedulers(Observable.empty())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (zoneListeners != null && zoneListeners.size() > 0) {
                            for (WeakReference<DeviceListener> listener : zoneListeners) {
                                if (listener != null) {
                                    DeviceListener item = listener.get();
                                    if (item != null) {
                                        item.onZoneRemoved(zone);
                                    }
                                }
                            }
                        }
                    }
                }).subscribe();
    }

    /**
     * 广播分组改变
     */
    private void notifyZoneListChanged(final List<DeviceGroup> zoneList) {
        // Goes to zoneListListeners rather than zoneListeners, carrying the zones whose devices,
        // scenes, users or name changed.
        RxSchedulers.applySchedulers(Observable.empty())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (zoneListListeners != null && zoneListListeners.size() > 0) {
                            for (WeakReference<DeviceListCallback> listener : zoneListListeners) {
                                if (listener != null) {
                                    DeviceListCallback item = listener.get();
                                    if (item != null) {
                                        item.onZonesChanged(zoneList);
                                    }
                                }
                            }
                        }
                    }
                }).subscribe();
    }

    /**
     * 根据服务器数据构建分组列表
     */
    private List<DeviceGroup> buildZones(List<GroupInfo> infoList) {
        // A null list yields no zones, and loadZones then leaves the cache empty.
        if (infoList == null) {
            return new ArrayList<DeviceGroup>(0);
        }

        List<DeviceGroup> zoneList = new ArrayList<DeviceGroup>();
        for (GroupInfo info : infoList) {
            if (info == null) {
                continue;
            }

            // An existing zone with the same id is reused, so holders of that object see the new
            // data. Its lists are cleared first so none of its old entries survive.
            DeviceGroup zone = getZoneById(info.zone_id);
            if (zone == null) {
                zone = new DeviceGroup(info.zone_id);
            } else {
                zone.tags.clear();
                zone.ids.clear();
                zone.nodes.clear();
            }

            zone.groupName = info.zone_name;
            // The server lists are assigned rather than copied. When the server omits a list, the
            // zone keeps the list left empty by the clear, or whatever the constructor gave a new
            // zone.
            if (info.bind_devices != null) {
                zone.tags = info.bind_devices;
            }
            if (info.bind_scenes != null) {
                zone.ids = info.bind_scenes;
            }
            if (info.bind_users != null) {
                // nodes gets a fresh list filled from bind_users.
                zone.nodes = new ArrayList<Marker>();
                zone.nodes.addAll(info.bind_users);
            }
            // The server's is_default becomes the expanded flag, which the rest of the class
            // treats as the default marker.
            zone.setExpanded(info.is_default);

            zoneList.add(zone);
        }

        return zoneList;
    }

    /**
     * 排序分组：默认分组在前，其余按ID降序
     *
     * @param zones 服务器分组
     */
    private void sortZones(List<DeviceGroup> zones) {
        Collections.sort(zones, new Comparator<DeviceGroup>() {
            @Override
            public int compare(DeviceGroup lhs, DeviceGroup rhs) {
                return compareZones(lhs, rhs);
            }

            private int compareZones(DeviceGroup lhs, DeviceGroup rhs) {
                // Null entries compare as equal to anything.
                if (lhs == null || rhs == null) {
                    return 0;
                }

                // Default zones sort first, and the rest sort by descending id. For example, zones
                // 5 (default), 3 and 9 sort to [5, 9, 3].
                if (lhs.isExpanded() && !rhs.isExpanded()) {
                    return -1;
                } else if (rhs.isExpanded() && !lhs.isExpanded()) {
                    return 1;
                } else {
                    return rhs.groupId - lhs.groupId;
                }
            }
        });
    }

    /**
     * 重新分配设备
     *
     * @param modifiedDevices 新的设备列表
     * @param group           分组
     * @return 受影响的分组
     */
    private List<DeviceGroup> reassignDevices(List<DeviceBase> modifiedDevices, DeviceGroup group) {
        List<DeviceGroup> zones = new ArrayList<DeviceGroup>();

        // 从指定组排除设备
        List<DeviceBase> items = getDevices(group);
        // First pass: every device currently in the group that is not in the new list moves to the
        // first default zone. Only devices that DeviceCenter resolves are visited, and the
        // contains test uses DeviceBase.equals.
        if (items != null && items.size() > 0) {
            for (DeviceBase device : items) {
                if (modifiedDevices == null || !modifiedDevices.contains(device)) {
                    // 从当前组删除当前设备
                    group.tags.remove(device.id);
                    // 添加到默认组
                    List<DeviceGroup> managedZones = getManagedZones();
                    // With no default zone, the device is removed from the group, placed nowhere,
                    // and neither zone is recorded as affected.
                    if (managedZones != null && managedZones.size() > 0) {
                        DeviceGroup hiddenGp = managedZones.get(0);
                        hiddenGp.tags.add(device.id);
                        if (!zones.contains(hiddenGp)) {
                            zones.add(hiddenGp);
                        }
                        if (!zones.contains(group)) {
                            zones.add(group);
                        }
                    }
                }
            }
        }

        // Second pass: each new device leaves its current zone and joins the group. For example,
        // group G holds A and B, C is in Z, and the list is [B, C]. A moves to default D (affected
        // [D, G]), B is removed from G and re-added, and C leaves Z (affected [D, G, Z]).
        if (modifiedDevices != null && modifiedDevices.size() > 0) {
            for (DeviceBase device : modifiedDevices) {
                // getGroupOfDevice falls back to the default zone, so a device listed by no zone is
                // removed from the default zone, which does nothing if it is not there. The device
                // is then added to the target. A device already in the group is removed and
                // re-added, so it stays listed once.
                DeviceGroup srcGp = getGroupOfDevice(device.id);
                if (srcGp != null) {
                    srcGp.tags.remove(device.id);
                    if (!zones.contains(srcGp)) {
                        zones.add(srcGp);
                    }
                }
                group.tags.add(device.id);
            }
            // The group is appended again without a contains check, so the example above returns
            // [D, G, Z, G]. With an empty list, the group is recorded only if the first pass moved
            // something out.
            zones.add(group);
        }

        return zones;
    }

    /**
     * 更新场景所在的分组
     *
     * @return 受影响的分组
     */
    private List<DeviceGroup> updateScenesZone() {
        // Collects every zone that gains or loses a scene, without duplicates.
        List<DeviceGroup> zones = new ArrayList<DeviceGroup>();
        if (this.zones == null) {
            return zones;
        }

        // getScenes builds a fresh list, so removing ids from zone.ids inside the loop does not
        // disturb iteration. A scene moved into a zone visited later is seen again there; it then
        // already matches its zone and stays.
        for (DeviceGroup zone : this.zones) {
            List<ControlScene> scenes = getScenes(zone);
            if (scenes != null) {
                for (ControlScene scene : scenes) {
                    List<String> triggers = scene.getTriggerDevices();
                    List<String> cmds = scene.getExcuteDevices();
                    List<String> devices = new ArrayList<String>();
                    if (triggers != null) {
                        devices.addAll(triggers);
                    }
                    if (cmds != null) {
                        devices.addAll(cmds);
                    }
                    if (devices.size() > 0) {
                        // A scene's devices are its trigger devices plus its execute devices;
                        // scenes with neither are left where they are.
                        boolean sameZone = isSameZone(devices);
                        // A scene in a default zone moves only when all its devices share one
                        // zone. If that zone is this default zone, the id is removed and re-added,
                        // and the zone is still recorded as affected.
                        if (zone.isExpanded()) {
                            if (sameZone) {
                                DeviceGroup targetZone = getGroupOfDevice(devices.get(0));
                                if (targetZone != null) {
                                    zone.ids.remove(Integer.valueOf(scene.sceneId));
                                    targetZone.ids.add(Integer.valueOf(scene.sceneId));
                                    // The scene's zone id changes only in memory; no request is
                                    // sent here.
                                    scene.zone_id = targetZone.groupId;
                                    if (!zones.contains(targetZone)) {
                                        zones.add(targetZone);
                                    }
                                    if (!zones.contains(zone)) {
                                        zones.add(zone);
                                    }
                                }
                            }
                        } else {
                            // A scene in an ordinary zone whose devices all share a zone moves
                            // there only when that zone is a different one.
                            if (sameZone) {
                                DeviceGroup targetZone = getGroupOfDevice(devices.get(0));
                                if (targetZone != null) {
                                    if (zone.groupId != targetZone.groupId) {
                                        zone.ids.remove(Integer.valueOf(scene.sceneId));
                                        targetZone.ids.add(Integer.valueOf(scene.sceneId));
                                        scene.zone_id = targetZone.groupId;
                                        if (!zones.contains(targetZone)) {
                                            zones.add(targetZone);
                                        }
                                        if (!zones.contains(zone)) {
                                            zones.add(zone);
                                        }
                                    }
                                }
                            } else {
                                // A scene in an ordinary zone whose devices span zones moves to
                                // the first default zone, if one exists.
                                List<DeviceGroup> targetZones = getManagedZones();
                                if (targetZones != null && targetZones.size() > 0) {
                                    DeviceGroup managedGp = targetZones.get(0);
                                    zone.ids.remove(Integer.valueOf(scene.sceneId));
                                    managedGp.ids.add(Integer.valueOf(scene.sceneId));
                                    scene.zone_id = managedGp.groupId;
                                    if (!zones.contains(managedGp)) {
                                        zones.add(managedGp);
                                    }
                                    if (!zones.contains(zone)) {
                                        zones.add(zone);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return zones;
    }

    /**
     * 设备是否都在同一个分组
     */
    private boolean isSameZone(List<String> devices) {
        if (devices != null) {
            // The first device's zone id is the reference for all the others. For example, zones
            // [4, 4] give true and [4, 6] give false.
            int zoneId = -1;
            for (String device : devices) {
                DeviceGroup zone = getGroupOfDevice(device);
                // A device with no zone counts as 0. Through the default fallback, this happens
                // only when no default zone exists.
                int groupId = 0;
                if (zone != null) {
                    groupId = zone.groupId;
                }
                if (zoneId == -1) {
                    zoneId = groupId;
                } else if (zoneId != groupId) {
                    return false;
                }
            }

            // An empty list also gives true, but updateScenesZone calls this only with at least
            // one device.
            return true;
        }

        return false;
    }

    @Override
    public void onDeviceUpdated(final DeviceBase device) {
        // A device that no zone lists resolves to the first default zone through the fallback, and
        // is recorded there once. A device listed in another zone resolves to that zone and is
        // left alone.
        List<DeviceGroup> managedZones = getManagedZones();
        if (managedZones != null && managedZones.size() > 0) {
            DeviceGroup managedGp = managedZones.get(0);
            if (!managedGp.tags.contains(device.id) && getGroupOfDevice(device.id) == managedGp) {
                managedGp.tags.add(device.id);
                notifyZoneListChanged(Arrays.asList(managedGp));
            }
        }
    }

    @Override
    public void onDeviceRemoved(DeviceBase device) {
        // The device is removed from the zone that lists it, or from the default zone as a
        // fallback. The change is broadcast even when the id was not in tags.
        DeviceGroup zone = getGroupOfDevice(device.id);
        if (zone != null) {
            zone.tags.remove(device.id);
            notifyZoneListChanged(Arrays.asList(zone));
        }
    }

    @Override
    public void onCustomMessagesReceive(ArrayList<CMessage> ms) {
        if (ms != null && ms.size() > 0) {
            for (CMessage msg : ms) {
                String action = msg.getAction();
                // home_id is read from the message extras and cast to Double, then compared with
                // FamilyManager.getId() as a double.
                Object homeId = msg.getEx().get("home_id");
                if (homeId != null) {
                    double id = (Double) homeId;
                    if (FamilyManager.getId() == id) {
                        if (action.equals("HOME_ZONE_UPDATE")) {
                            // Scenes are reloaded first, and zones are requested only inside the
                            // scene callback, whatever code it reports.
                            SceneManager.getInstance().loadScene("Scenes", new ResultCallback<Boolean>() {
                                @Override
                                public void onResultCallback(int code, Boolean value) {
                                    // No callback is passed; listeners still learn of the reload
                                    // through notifyZonesLoaded.
                                    loadZones("getHomeZoneList", null);
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
