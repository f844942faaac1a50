/*
 * Models one device: it holds identity and product fields, a list of connection channels keyed by
 * adapter type, per-attribute state entries and flags taken from the product definition. It turns
 * status reads, attribute writes, subscriptions and maintenance requests into Command objects.
 * Those commands are built by getCoapApi() and handed to the shared CommandQueue through
 * sendCommand. config() must run before its flags (remote-only, shadow support, big battery) can
 * affect routing; until then they stay false. Successful status and attribute replies are cached
 * in DeviceCenter under the device id, and getRealTimeStatus, getSignal and getPowerValue read
 * that cache back. Subclasses supply transformRealTimeStatus and may override getCoapVer,
 * getCoapApi and the hooks that return defaults here.
 */
package com.cydalin.spotmau.coredev.hal;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydalin.common.Marker;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.v1.CoapApiV1;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.storage.DeviceDbManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.coredev.hal.attr.AttrState;
import com.cydalin.spotmau.coredev.product.model.ProductInfo;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.main.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 设备实体。
 * 具体的设备将该类作为父类，可定义设备将继承该类。
 */
public abstract class DeviceBase implements Marker {

    /*** CoAP 协议版本 */
    public static final int COAP_V1 = 1;
    /**
     * getSignal and getPowerValue compare getCoapVer() against COAP_V3 and COAP_V4 to decide which
     * JSON key holds the value; the base class always reports COAP_V1.
     */
    public static final int COAP_V3 = 3;
    public static final int COAP_V4 = 4;
    /*** 设备管理ID */
    public final String id;
    /***产品类型ID*/
    public final int productId;
    /*** 设备名称*/
    public String name;
    public String nickName;
    /*** 设备类别*/
    public final CategoryType category;
    /***设备序列号*/
    public String devSn;
    /***固件版本*/
    public String firmwareVerion;
    /*** 设备属性*/
    public final List<Attribute> attrs = new ArrayList<Attribute>();
    /**
     * Tags are kept in a copy-on-write list, so they can be read while another thread adds or
     * removes tags. Duplicates are allowed, and removeTag drops only the first matching entry.
     */
    private final List<String> tags = new CopyOnWriteArrayList<String>();
    /**
     * Set only by config() and never cleared. When true, sendCommand forces every command onto the
     * Remote adapter and heartbeat sends nothing.
     */
    private boolean isRemoteOnly = false; //是否是远程设备
    /**
     * Set only by config(). When true, subscribe, reqSetAttrsToDevice and reqGetAttrs send every
     * non-Bluetooth command over the Remote adapter, whatever type the caller asked for.
     */
    private boolean isSupportDevShadow = false; //是否支持设备影子功能
    /**
     * Set only by config() from the BIG_BATTERY product attribute; this class reads it only
     * through isBigBattery().
     */
    private boolean isBigBattery = false;
    public Link.ConnectListener connectListener;
    /**
     * Holds one entry per attribute name as long as entries are added only through
     * updateAttrState. The copy-on-write list lets getAttrStateByName iterate while another thread
     * appends.
     */
    private CopyOnWriteArrayList<AttrState> attrStateList = new CopyOnWriteArrayList<>();
    /**
     * Holds -1 until setAttrVer is called; nothing else in this class writes it.
     */
    private int attrVer = -1; //设备影子属性版本
    /**
     * Written by reqGetUpgradeStatus, and only when the reply succeeds and carries a non-null
     * progress value.
     */
    public int upgradeStatus; // 设备升级状态
    /**
     * config() looks for these three strings in the product's attribute list to switch the
     * matching flags on.
     */
    private static final String ATTR_REMOTE_ONLY = "REMOTE_ONLY";
    private static final String ATTR_SUPPORT_SHADOW = "SUPPORT_SHADOW";
    private static final String ATTR_BIG_BATTERY = "BIG_BATTERY";

    /***连接通道*/
    private ArrayList<Link> channels;

    /**
     * Another DeviceBase assigned through setCenterBox; this class only stores it and returns it.
     */
    protected DeviceBase centerBox;

    /**
     * Channels start empty and all product flags stay false until config() runs.
     */
    public DeviceBase(String id, int productId, CategoryType deviceType) {
        this.id = id;
        this.productId = productId;
        this.category = deviceType;
        channels = new ArrayList<Link>();
    }

    /**
     * Creates the entry the first time a name is seen, then overwrites its state and value on
     * every call, so the latest call wins.
     */
    public void updateAttrState(String attrName, int attrState, Object value) {
        AttrState state = getAttrStateByName(attrName);
        if (state == null) {
            state = new AttrState(attrName);
            attrStateList.add(state);
        }
        state.setCst(attrState);
        state.setValue(value);
        Logs.debug("DeviceShadow", "update attr state:" + attrName + ",cst:" + attrState + ",value:" + value + ",pid:" + productId + ",devId:" + id);
    }

    public void setAttrVer(int verNo) {
        Logs.debug("DeviceShadow", "set attr ver:" + verNo);
        attrVer = verNo;
    }

    public int getAttrVer() {
        return attrVer;
    }

    /**
     * Linear scan that returns the first entry whose name equals attrName, or null when there is
     * none.
     */
    private AttrState getAttrStateByName(String attrName) {
        for (AttrState attrState : attrStateList) {
            if (attrState.getName().equals(attrName)) {
                return attrState;
            }
        }
        return null;
    }

    /***
     * 获得设备模型
     */
    public String getTypeName() {
        // Returns "" both when the product is unknown and when its model is empty, so callers
        // cannot tell these two cases apart.
        ProductInfo typeModule = ProductManager.DeviceFactory.getInstance().getProductInfo(this.productId);
        if(typeModule == null || TextUtils.isEmpty(typeModule.getProduct_model())) {
            return "";
        }
        return typeModule.getProduct_model();
    }

    /**
     * A null or empty attribute list leaves all flags as they were. The flags are only ever
     * switched on, so calling config() again never clears one.
     */
    public void config() {
        List<String> attrList = ProductManager.DeviceFactory.getInstance().getProductAttrs(this.productId);
        if (attrList != null && attrList.size() > 0) {
            if (attrList.contains(ATTR_REMOTE_ONLY)) {
                isRemoteOnly = true;
            }
            if (attrList.contains(ATTR_SUPPORT_SHADOW)) {
                this.isSupportDevShadow = true;
            }

            if (attrList.contains(ATTR_BIG_BATTERY)) {
                isBigBattery = true;
            }
        }
    }

    public DeviceBase getCenterBox() {
        return centerBox;
    }

    public void setCenterBox(DeviceBase centerBox) {
        this.centerBox = centerBox;
    }

    public boolean readLocalData() {
        return true;
    }

    /**
     * Most requests in this class end here. A null command is dropped without notice, and the
     * builders' results are passed in unchecked. The remote-only override is applied last, so it
     * replaces any adapter type the caller set; for example, subscribe's LocalWifi becomes Remote.
     */
    public void sendCommand(Command command) {
        if (command == null) {
            return;
        }
        if (isRemoteOnly) { // 远程设备强制走远程通道
            command.setAdapterType(AdapterType.Remote);
        }
        CommandQueue.getInstance().send(command);
    }

    /**
     * Passes the filter straight to the shared queue; this method adds no restriction to this
     * device's own commands.
     */
    public void cancelAll(CommandQueue.CommandFilter match) {
        CommandQueue.getInstance().cancel(match);
    }

    /**
     * Cancels by tag on the shared queue. query() tags its commands "LocalQuerying" or
     * "CloudQuerying", so those tags cancel pending status reads.
     */
    public void cancelAll(final Object tag) {
        CommandQueue.getInstance().cancelByTag(tag);
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void removeTag(String tag) {
        tags.remove(tag);
    }

    public boolean containTag(String tag) {
        return tags.contains(tag);
    }

    /**
     * Reads the cached status string that query, reqSetAttrsToDevice and reqGetAttrs write into
     * DeviceCenter for this id.
     */
    public String getRealTimeStatus() {
        return DeviceCenter.getInstance().getDeviceAttribute(this.id);
    }

    /**
     * The callback can fire twice. It first gets code 200 with the cached payload, if that payload
     * parses, and then gets the outcome of a fresh query when it arrives.
     */
    public void queryRealTimeStatusPayloadNow(ResultCallback<JsonResult> callback) {
        JsonResult result = parseRealTimePayload(getRealTimeStatus());
        if (result != null && callback != null) {
            callback.onResultCallback(200, result);
        }
        queryRealTimeStatusPayload(callback);
    }

    /**
     * As with the payload variant, any non-null cached string is delivered at once with code 200,
     * and the fresh query then calls the same callback again.
     */
    public void queryRealTimeStatusNow(ResultCallback<String> callback) {
        String status = getRealTimeStatus();
        if (status != null && callback != null) {
            callback.onResultCallback(200, status);
        }
        queryRealTimeStatus(callback);
    }

    /**
     * Only an exact 200 counts as success here, unlike query's isSuccessCode check. Any other code
     * is forwarded with null, and a 200 reply whose payload fails to parse is reported as 1007.
     */
    public void queryRealTimeStatusPayload(final ResultCallback<JsonResult> callback) {
        query(AdapterType.Auto, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String attrs) {
                if (code != 200) {
                    if (callback != null) {
                        callback.onResultCallback(code, null);
                    }
                    return;
                }
                JsonResult payload = parseRealTimePayload(attrs);
                if (payload == null) {
                    Logs.error("DeviceMsging", "query data-failed-");
                    if (callback != null) {
                        callback.onResultCallback(1007, null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResultCallback(200, payload);
                }
            }
        });
    }

    public void queryRealTimeStatus(ResultCallback<String> callback) {
        query(AdapterType.Auto, callback);
    }

    /**
     * Each of these variants only picks the adapter; query() tags LocalWifi reads "LocalQuerying"
     * and every other type "CloudQuerying".
     */
    public void queryLocalRealTimeStatus(ResultCallback<String> callback) {
        query(AdapterType.LocalWifi, callback);
    }

    public void queryRemoteRealTimeStatus(ResultCallback<String> callback) {
        query(AdapterType.Remote, callback);
    }

    public void queryBluetoothRealTimeStatus(ResultCallback<String> callback) {
        query(AdapterType.Bluetooth, callback);
    }

    /***
     * 申请设备通讯密钥
     */
    public void requestSecureKey(short pkGen, ResultCallback<String> callback) {
        // A null callback means no command is built or sent.
        if (callback == null) {
            return;
        }
        Command cmd = getCoapApi().readShortValue(pkGen, callback);
        sendCommand(cmd);
    }

    /***心跳检测*/
    public void heartbeat(ResultCallback<String> callback) {
        // Remote-only devices skip the heartbeat entirely, and their callback is never called.
        if (callback == null) {
            return;
        }
        if (isRemoteOnly) {
            return;
        }
        Command cmd = getCoapApi().readToken(callback);
        sendCommand(cmd);
    }

    /***
     *订阅 subscribe
     */
    public void subscribe(String path, short major, short minor, String query, byte method, ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }
        // The adapter is chosen from the shadow flag before sending; for remote-only devices
        // sendCommand still turns it into Remote.
        Command cmd = getCoapApi().openSession(path, major, minor, query, method, callback);
        if (cmd != null) {
            if (isSupportDevShadow()) {
                cmd.setAdapterType(AdapterType.Remote);
            } else {
                cmd.setAdapterType(AdapterType.LocalWifi);
            }
        }
        sendCommand(cmd);
    }

    public void subcribeRemote(String path, short major, short minor, String query, byte method, ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }
        // Always sent over Remote, whatever the shadow flag says.
        Command cmd = getCoapApi().openSession(path, major, minor, query, method, callback);
        if (cmd != null) {
            cmd.setAdapterType(AdapterType.Remote);
        }
        sendCommand(cmd);
    }

    public void unsubscribe(String path, ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }
        // Unsubscribing uses the fetchString builder on the same path, pinned to LocalWifi;
        // sendCommand turns it into Remote for remote-only devices.
        Command cmd = getCoapApi().fetchString(path, callback);
        if (cmd != null) {
            cmd.setAdapterType(AdapterType.LocalWifi);
        }
        sendCommand(cmd);
    }

    public void unsubscribeRemote(String path, ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }
        Command cmd = getCoapApi().fetchString(path, callback);
        if (cmd != null) {
            cmd.setAdapterType(AdapterType.Remote);
        }
        sendCommand(cmd);
    }


    /***
     * 通道链接管理
     */

    public boolean hasChannel(AdapterType type) {
        // A channel counts only when it is present and also reports itself available.
        Link link = getChannel(type);
        return link != null && link.isAvailable();
    }

    public boolean isLocalConnected() {
        // A missing LocalWifi channel reads as Disconnected through getDeviceConnectState, so this
        // returns false.
        DeviceConnectState state = getDeviceConnectState(AdapterType.LocalWifi);
        return DeviceConnectState.Connected.equals(state);
    }

    public boolean isRemoteConnected() {
        DeviceConnectState state = getDeviceConnectState(AdapterType.Remote);
        return DeviceConnectState.Connected.equals(state);
    }

    public boolean isBLEConnected() {
        // The base class tracks no BLE state and returns false even when a Bluetooth channel
        // exists.
        return false;
    }

    public boolean isSleep() {
        // The Sleep, Waiting and Disconnected checks all look only at the Remote channel's state.
        DeviceConnectState state = getDeviceConnectState(AdapterType.Remote);
        return DeviceConnectState.Sleep.equals(state);
    }

    public boolean isWaiting() {
        DeviceConnectState state = getDeviceConnectState(AdapterType.Remote);
        return DeviceConnectState.Waiting.equals(state);
    }

    public boolean isRemoteDisconnected() {
        // Also true when no Remote channel exists at all.
        DeviceConnectState state = getDeviceConnectState(AdapterType.Remote);
        return DeviceConnectState.Disconnected.equals(state);
    }

    public DeviceConnectState getDeviceConnectState(AdapterType type) {
        Link link = getChannel(type);
        if (link == null) {
            return DeviceConnectState.Disconnected;
        }
        return link.getConnectState();
    }

    /**
     * Does nothing when no channel of that type exists; it never creates one.
     */
    public void setDeviceConnectState(AdapterType type, DeviceConnectState state) {
        Link link = getChannel(type);
        if (link == null) {
            return;
        }
        link.setConnectState(state);
    }

    public LocalWifiLink getLocalChannel() {
        // Returns null when the channel is missing or is not a LocalWifiLink.
        Link link = getChannel(AdapterType.LocalWifi);
        if (link instanceof LocalWifiLink) {
            return (LocalWifiLink) link;
        }
        return null;
    }

    public RemoteLink getRemoteChannel() {
        Link link = getChannel(AdapterType.Remote);
        if (link instanceof RemoteLink) {
            return (RemoteLink) link;
        }
        return null;
    }

    public Link getChannel(AdapterType type) {
        int index = indexOfChannel(type);
        if (index < 0) {
            return null;
        }
        return channels.get(index);
    }

    /**
     * Keeps at most one link per adapter type. Adding [Local, Remote] and then a new Remote link
     * replaces index 1 in place, so the order is kept.
     */
    public void addChannel(Link channel) {
        if (channel == null) {
            return;
        }

        int index = indexOfChannel(channel.getType());
        if (index < 0) {
            channels.add(channel);
        } else {
            channels.set(index, channel);
        }
    }

    public void removeChannel(AdapterType type) {
        int index = indexOfChannel(type);
        if (index < 0) {
            return;
        }
        channels.remove(index);
    }

    /**
     * A null type, and null entries in the list, never match, so both lead to -1.
     */
    public int indexOfChannel(AdapterType type) {
        if (type == null){
            return -1;
        }

        for (int i = 0; i < channels.size(); i++) {
            Link link = channels.get(i);
            if (link != null && type.equals(link.getType())) {
                return i;
            }
        }
        return -1;
    }

    /***
     * 解析设备返回数据，返回JsonResult
     */
    public abstract JsonResult transformRealTimeStatus(String paramString);

    @Deprecated
    public String getName() {
        // A null name reads as "", while the public field itself can still hold null.
        return name == null ? "" : name;
    }

    @Deprecated
    public void setName(String name) {
        this.name = name;
    }

    @Deprecated
    public String getFirmwareVerion() {
        return firmwareVerion;
    }

    @Deprecated
    public void setFirmwareVerion(String firmwareVerion) {
        this.firmwareVerion = firmwareVerion;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only id feeds the hash, which matches equals; a null id gives 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Any two DeviceBase instances with equal ids, including null ids, are equal, even when they
     * are of different subclasses.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DeviceBase)) {
            return false;
        }
        DeviceBase other = (DeviceBase) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }


    /**
     * The wrapper caches only successful, non-empty results in DeviceCenter, then forwards every
     * code and data pair to the caller unchanged.
     */
    protected void query(final AdapterType adapterType, final ResultCallback<String> callback) {
        Command cmd = getCoapApi().readStatus(new ResultCallback<String>() {

            @Override
            public void onResultCallback(int code, String resultData) {
                if (ResponseCodes.isSuccessCode(code) && !TextUtils.isEmpty(resultData)) {
                    DeviceCenter.getInstance().setDeviceAttribute(id, resultData);
                }

                if (callback != null) {
                    callback.onResultCallback(code, resultData);
                }
            }
        });

        // When the builder returns null, sendCommand drops it and the caller's callback is never
        // invoked.
        if (cmd != null) {
            if (AdapterType.LocalWifi.equals(adapterType)) {
                cmd.setTag("LocalQuerying");
            } else {
                cmd.setTag("CloudQuerying");
            }
            // The tag is chosen from the requested type. If sendCommand later switches a
            // remote-only device to Remote, the "LocalQuerying" tag stays as it was.
            cmd.setAdapterType(adapterType);
        }
        sendCommand(cmd);
    }

    @Override
    public String toString() {
        return "Dev{" + "id='" + id + '\'' + ", pid=" + productId + ", no='" + name + '\'' + ", c=" + channels + '}';
    }

    /**
     * Any exception from the subclass parser is logged and turned into null, which
     * queryRealTimeStatusPayload reports as 1007.
     */
    protected JsonResult parseRealTimePayload(String attrs) {
        try {
            return transformRealTimeStatus(attrs);
        } catch (Exception e) {
            Logs.error("DeviceMsging", "query data-err-" + Log.getStackTraceString(e));
            return null;
        }
    }

    public void reqFirmwareVer(String path, final ResultCallback<String> callback) {
        CoapCommandApi api = getCoapApi();
        Command cmd = api.readString(path, new ResultCallback<String>() {
            public void onResultCallback(int code, String resultData) {
                // firmwareVerion changes only on a successful, non-empty reply; supportVersion
                // reads this field first.
                if (ResponseCodes.isSuccessCode(code) && !TextUtils.isEmpty(resultData)) {
                    firmwareVerion = resultData;
                }
                if (callback != null) {
                    callback.onResultCallback(code, resultData);
                }
            }
        });
        sendCommand(cmd);
    }

    public void notifyDevUpgrade(String path, int major, ResultCallback<Boolean> callback) {
        CoapCommandApi api = getCoapApi();
        Command cmd = api.setDeviceOption(path, major, callback);
        sendCommand(cmd);
    }

    /**
     * Returns before the write happens. On the app executor it inserts the device when
     * DeviceDbManager has no row for this id and updates it otherwise.
     */
    public void saveLocalData() {
        AppContext.getInstance().getExecutor().execute(new Runnable() {
            public void run() {

                if (DeviceDbManager.getInstance().query(id) == null) {
                    Logs.verbose("DeviceMsging", "insert ipc secure data from loc-" + id);
                    DeviceDbManager.getInstance().insert(DeviceBase.this);
                } else {
                    Logs.verbose("DeviceMsging", "update ipc secure data from loc-" + id);
                    DeviceDbManager.getInstance().update(DeviceBase.this);
                }
            }
        });
    }

    /***
     * 设置设备属性
     */

    public void reqSetAttr(Attribute attrs, ResultCallback<Boolean> callback){
        // Wraps the single attribute in a one-element list so that one code path handles all
        // writes.
        List<Attribute> attrsList = new ArrayList<Attribute>();
        attrsList.add(attrs);
        reqSetAttrs(attrsList,callback);
    }


    public void reqSetAttrs(List<Attribute> attrs, ResultCallback<Boolean> callback) {
        reqSetAttrsToDevice(attrs, AdapterType.Auto, null, callback);
    }


    /**
     * On success the cache receives a JSON object built from only the written names and values.
     * For example, writing power=1 caches {"power":1}. A repeated name keeps its last value.
     * Serialization errors are logged and do not stop the callback.
     */
    protected void reqSetAttrsToDevice(final List<Attribute> attrs, AdapterType adpterType, Map<String, String> option, final ResultCallback<Boolean> callback) {
        CoapCommandApi api = getCoapApi();
        Command cmd = api.setDevices(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean resultData) {
                if (ResponseCodes.isSuccessCode(code)) {
                    try {
                        Map<Object, Object> map = new HashMap<Object, Object>();
                        for (Attribute attribute : attrs) {
                            map.put(attribute.getAttrName(), attribute.getAttrValue());
                        }
                        DeviceCenter.getInstance().setDeviceAttribute(id, new Gson().toJson(map));
                    } catch (Exception e) {
                        Logs.error("DeviceMsging", e.toString());
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, resultData);
                }
            }
        });
        if (cmd != null) {
            if (option != null) {
                cmd.getCoapOptions().addQueryMap(option);
            }

            // Bluetooth keeps its adapter. Any other type becomes Remote when the shadow flag is
            // set; otherwise the requested type is used.
            if (!AdapterType.Bluetooth.equals(adpterType)) {
                if (isSupportDevShadow()) {
                    cmd.setAdapterType(AdapterType.Remote);
                } else {
                    cmd.setAdapterType(adpterType);
                }
            } else {
                cmd.setAdapterType(adpterType);
            }
        }
        sendCommand(cmd);
    }

    public void reqGetAttrs(String[] names, ResultCallback<List<Attribute>> callback) {
        reqGetAttrs(names, AdapterType.Auto, callback);
    }

    protected void reqGetAttrs(String[] names, AdapterType adpterType, final ResultCallback<List<Attribute>> callback) {
        // Null or empty names are answered with 1001 at once, and no command is built.
        if (names == null || names.length == 0) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        CoapCommandApi api = getCoapApi();
        Command cmd = api.listDevices(Arrays.asList(names), new ResultCallback<List<Attribute>>() {
            @Override
            public void onResultCallback(int code, List<Attribute> attrs) {
                // 存设备影子
                if (attrs != null) {
                    // The cache is written whenever a list arrives, whatever the code, and again
                    // holds only the names in this reply.
                    Map<Object, Object> hashMap = new HashMap<>();
                    for (Attribute attribute : attrs) {
                        hashMap.put(attribute.getAttrName(), attribute.getAttrValue());
                    }
                    DeviceCenter.getInstance().setDeviceAttribute(id, JsonUtils.toJson(hashMap));
                }

                if (callback != null) {
                    callback.onResultCallback(code, attrs);
                }
            }
        });
        if (cmd != null) {

            if (!AdapterType.Bluetooth.equals(adpterType)) {
                if (isSupportDevShadow()) {
                    cmd.setAdapterType(AdapterType.Remote);
                } else {
                    cmd.setAdapterType(adpterType);
                }
            } else {
                cmd.setAdapterType(adpterType);
            }
        }
        sendCommand(cmd);
    }

    /**
     * Fetches names in batches of values per request and merges each batch into one map. With
     * values=2 and [a,b,c], it asks for [a,b], then recurses with [c] and the merged map, then
     * calls back with JSON holding a, b and c. A null or empty list returns with no callback. A
     * count of 0 makes the first batch empty, so reqGetAttrs answers 1001. A negative count makes
     * subList throw.
     */
    public void reqGetAttrByCount(AdapterType adapterType, int values, List<String> values2, final Map<String, Object> map, ResultCallback<String> callback) {
        if (values2 == null || values2.isEmpty()) return;
        final int nextIndex;
        final List<String> list;

        final int count = values;
        if (values2.size() > count) {
            // Both batches are subList views of the caller's list, so that list must not change
            // structurally until the chain ends.
            list = values2.subList(0, count);
            nextIndex = count;
        } else {
            list = values2;
            nextIndex = -1;
        }
        final ResultCallback<String> finalCallback = callback;
        reqGetAttrs(list.toArray(new String[0]), adapterType, new ResultCallback<List<Attribute>>() {
            @Override
            public void onResultCallback(int code, List<Attribute> resultData) {
                if (ResponseCodes.isSuccessCode(code)) {
                    // Earlier results are copied into a new map, so the caller's map is never
                    // changed; a name fetched again in a later batch overwrites the earlier value.
                    Map<String, Object> tmp = new HashMap<String, Object>();
                    if (map != null) {
                        tmp.putAll(map);
                    }
                    if (resultData != null) {
                        for (Attribute attribute : resultData) {
                            tmp.put(attribute.getAttrName(), attribute.getAttrValue());
                        }
                    }
                    if (nextIndex != -1) {
                        // 还有剩余字段
                        reqGetAttrByCount(adapterType, count, values2.subList(nextIndex, values2.size()), tmp, finalCallback);
                    } else {
                        // 取数结束，回调
                        String jsonString = JsonUtils.toJson(tmp);
                        if (finalCallback != null) {
                            finalCallback.onResultCallback(code, jsonString);
                        }
                    }
                } else {
                    // A failure in any batch ends the chain; results already gathered are
                    // discarded and only the code is reported.
                    if (finalCallback != null) {
                        finalCallback.onResultCallback(code, null);
                    }
                }
            }
        });
        return;
    }


    public void resetDevice(int type, String path, final ResultCallback<Boolean> callback) {
        CoapCommandApi api = getCoapApi();
        // Reset goes through the sendFileChunk builder with both numeric arguments set to -1.
        Command cmd = api.sendFileChunk(type, path, -1, -1, callback);
        sendCommand(cmd);
    }

    public void resetDevice(final ResultCallback<Boolean> callback) {
        // The no-argument form passes type -1 and a null path.
        resetDevice(-1, null, callback);
    }

    public void rebootDevice(final ResultCallback<Boolean> callback) {
        CoapCommandApi api = getCoapApi();
        // Reboot is sent through the checkReady builder.
        Command cmd = api.checkReady(callback);
        sendCommand(cmd);
    }


    @Deprecated
    public void reqDeviceSn(final ResultCallback<String> callback) {
        // The callback must not be null, because the reply invokes it directly.
        ComponentHub.getComponent(DeviceCoreApi.class).getStore().getDeviceSn(this, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String resultData) {
                callback.onResultCallback(code, resultData);
            }
        });
    }

    public boolean isHasDeviceSn() {
        // Both a null and an empty serial number count as missing.
        if (TextUtils.isEmpty(devSn)) {
            return false;
        }
        return true;
    }

    public void reqDeviceRunLog(final ResultCallback<Boolean> callback) {
        AdapterType adapterType = AdapterType.Remote;
        // Built directly rather than through getCoapApi: a CON command on the run-log path with no
        // payload, always sent over Remote.
        Command cmd = new Command(this, adapterType, Command.Type.CON, CoapPath.REQ_DEV_RUN_LOG.getPath(), null);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("DeviceMsging", "reqDeviceRunLog:" + reply);
                if (callback == null) {
                    return;
                }
                // The boolean sent back is always true. Whether the request worked is carried only
                // by reply.errorCode.
                callback.onResultCallback(reply.errorCode, true);
            }
        });
        sendCommand(cmd);
    }

    /**
     * For example, current "1.2.10" against "1.2.9" compares 10 with 9, gives a positive result
     * and returns true. Current "1.2" against "1.2.0" ties on two segments, and the length
     * difference of -1 returns false. When the field is empty, the version stored in
     * DeviceDbManager is used. Any exception, such as a null supportVersion, is logged and yields
     * false.
     */
    public boolean supportVersion(String supportVersion) {
        try {
            String curVer = this.firmwareVerion;
            if (TextUtils.isEmpty(curVer)) {
                // 信息不全则失败
                DeviceBase devEntity = DeviceDbManager.getInstance().query(this.id);
                if (devEntity == null || TextUtils.isEmpty(devEntity.firmwareVerion)) {
                    return false;
                }
                curVer = devEntity.firmwareVerion;
            }
            String[] curSubs = curVer.split("\\.");
            String[] supportSubs = supportVersion.split("\\.");
            int ret = 0;
            int checkCnt = Math.min(curSubs.length, supportSubs.length);
            for (int i = 0; i < checkCnt; i++) {
                // Segments are compared as numbers (as text when not numeric), and the loop stops
                // at the first segment that differs. The sign of that comparison decides the result.
                ret = compareVersionSegment(curSubs[i], supportSubs[i]);
                if (ret != 0) {
                    break;
                }
            }
            if (ret == 0) {
                // 前面各段全相同，检查长度（长的为高）
                ret = curSubs.length - supportSubs.length;
            }

            return ret >= 0;
        } catch (Exception e) {
            Logs.error("DeviceMsging", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Numeric comparison applies only when both trimmed segments parse as long. Otherwise the
     * untrimmed strings are compared as text, so "10" against "9a" is negative because '1' sorts
     * before '9'. Callers use only the sign.
     */
    private static int compareVersionSegment(String a, String b) {
        try {
            long x = Long.parseLong(a.trim());
            long y = Long.parseLong(b.trim());
            return x < y ? -1 : (x == y ? 0 : 1);
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    //配网接口
    public void reqSetWifiConfig(String path, String major, int minor, final ResultCallback<Boolean> callback) {
        CoapCommandApi api = getCoapApi();
        // Network configuration is sent through the sendAuthorized builder with the caller's
        // arguments.
        Command cmd = api.sendAuthorized(path, major, minor, callback);
        sendCommand(cmd);
    }

    public boolean isRemoteOnly() {
        return isRemoteOnly;
    }


    /**
     * The base class has no attribute list and returns null.
     */
    public String[] getAllAttrNames() {
        // 各设备子类实现
        return null;
    }

    /**
     * Returns -1 when the Remote channel is not connected, the cache is empty or the JSON is
     * invalid. optInt yields 0 for a missing key, so a cached object without the key returns 0.
     * COAP_V4 devices read "sgn"; all others read "signal".
     */
    public int getSignal() {
        int signal = -1;
        if (isRemoteConnected()) {
            String devAttr = DeviceCenter.getInstance().getDeviceAttribute(id);
            if (!TextUtils.isEmpty(devAttr)) {
                try {
                    JSONObject attrJson = new JSONObject(devAttr);
                    signal = attrJson.optInt("signal");
                    signal = this.getCoapVer() == COAP_V4 ? attrJson.optInt("sgn") : signal;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return signal;
    }

    /**
     * The base class ignores extend, extra and secure data; the matching getters return null.
     */
    public void setExtendData(String extendData) {
    }

    public void setExtraData(String extraData) {
    }

    public void setSecureData(String secureData) {

    }

    public boolean isCenterDevice() {
        return false;
    }

    public int getCoapVer() {
        return COAP_V1;
    }

    /**
     * COAP_V4 reads "pwv" as an integer, COAP_V3 reads "power_value" as a string, and others read
     * "battery" as an integer. A missing key gives "0" or "". It returns null when the Remote
     * channel is disconnected, nothing is cached or the JSON is invalid.
     */
    public String getPowerValue() {
        String curValue;
        if (isRemoteConnected()) {
            String devAttr = DeviceCenter.getInstance().getDeviceAttribute(id);
            if (!TextUtils.isEmpty(devAttr)) {
                try {
                    JSONObject attrJson = new JSONObject(devAttr);
                    curValue = this.getCoapVer() == COAP_V4 ? "" + attrJson.optInt("pwv") : this.getCoapVer() == COAP_V3 ? attrJson.optString("power_value") : "" + attrJson.optInt("battery");
                    return curValue;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * An attribute with no state entry counts as in sync; one with an entry is in sync only when
     * its state equals 1.
     */
    public boolean isAttrStateSyn(String name) {
        AttrState state = getAttrStateByName(name);
        if (state != null) {
            return state.getCst() == 1 ? true : false;
        }

        return true;
    }

    /**
     * A Double is truncated toward zero, so 3.9 becomes 3 and -3.9 becomes -3. A null value
     * returns null. Any other non-Integer type fails the cast, is logged and yields null.
     */
    public Integer getAttrIntValue(String name) {
        AttrState state = getAttrStateByName(name);
        if (state != null) {
            try {
                Object value = state.getValue();
                if (value instanceof Double) {
                    return (int) ((Double) value).doubleValue();
                } else {
                    return (Integer) value;
                }
            } catch (Exception e) {
                Logs.error("DeviceMsging", e.toString());
            }
        }
        return null;
    }

    /**
     * Any non-null value is returned through its toString().
     */
    public String getAttrStringValue(String name) {
        AttrState state = getAttrStateByName(name);
        if (state != null) {
            Object value = state.getValue();
            return value != null ? value.toString() : null;
        }
        return null;
    }

    public boolean isStandalone() {
        return false;
    }

    public boolean isLocalForbidden() {
        return false;
    }

    public String getExtendData() {
        return null;
    }

    public String getExtraData() {
        return null;
    }

    public String getSecureData() {
        return null;
    }

    public void reqGetUpgradeStatus(final ResultCallback<Integer> callback) {
        sendCommand(getCoapApi().readProgress(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int retCode, Integer progress) {
                // upgradeStatus is kept only for a successful reply with a non-null progress; the
                // callback always gets the raw code and progress.
                if (ResponseCodes.isSuccessCode(retCode)) {
                    if (progress != null) {
                        upgradeStatus = progress;
                    }

                }
                if (callback != null) {
                    callback.onResultCallback(retCode, progress);
                }
            }
        }));
    }

    public boolean isSupportDevShadow() {
        return isSupportDevShadow;
    }

    public boolean isBigBattery() {
        return isBigBattery;
    }

    /**
     * Each call creates a new CoapApiV1 with this device; callers get a new builder every time.
     */
    public CoapCommandApi getCoapApi() {
        return new CoapApiV1(this);
    }

}
