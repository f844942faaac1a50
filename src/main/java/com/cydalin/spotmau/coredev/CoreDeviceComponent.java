/*
 * Device core component. Its onStart wires together the product factory, the GPB client,
 * DeviceCenter, the CoAP proxy, the command queue, the adapter dispatcher and the Bluetooth
 * callbacks. Its onInit starts DeviceCenter and the command queue after that wiring is in place. A
 * single SequenceCounter is shared by CoapProxy and CommandQueue. onReady passes path and payload
 * pairs for protocol versions 1, 3 and 4 to onMessage, which forwards them to CoapProxy. Most
 * collaborators are singletons, so the class itself holds only the store and the init timestamp.
 */
package com.cydalin.spotmau.coredev;

import android.os.Bundle;
import android.os.SystemClock;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.api.DeviceLookup;
import com.cydalin.spotmau.coredev.api.DeviceMessageHandler;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.service.api.DeviceApi;
import com.cydalin.spotmau.coredev.devicehttp.DeviceServiceImpl;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.command.dispatch.CommandSender;
import com.cydalin.spotmau.coredev.command.dispatch.ResponseDispatcher;
import com.cydalin.spotmau.coredev.command.dispatch.SequenceCounter;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.EventPayload;
import com.cydalin.spotmau.coredev.coap.message.UpgradeEventPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.ReportEtsReqPayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.gpb.GpbClient;
import com.cydalin.spotmau.coredev.gpb.GpbConfig;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.hal.bluetooth.AdapterDispatcher;
import com.cydalin.spotmau.coredev.hal.bluetooth.BluetoothAdapter2;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppConfig;
import com.cydalin.spotmau.main.AppContext;

/**
 * 负责管理CoAP的连接、通信、设备
 */
public class CoreDeviceComponent implements DeviceCoreApi {

    /**
     * Volatile so that the value written in onInit is visible to other threads.
     */
    private volatile long lastTimestamp;
    /**
     * Created along with the component and returned unchanged by getStore.
     */
    final DeviceApi store = new DeviceServiceImpl();

    @Override
    public void onStart(ComponentContext context) {
        // 设备初始化
        ProductManager.DeviceFactory.getInstance().init(context.application);

        // GPB credentials come from AppConfig, with getTalk1Host set as the username and
        // getTalk2Host as the password, and both are set before the client's init call.
        AppConfig appConfig = AppContext.getInstance().getAppConfig();
        GpbConfig.getInstance().setUsername(appConfig.getTalk1Host());
        GpbConfig.getInstance().setPassword(appConfig.getTalk2Host());
        getGpbApi().init(context.application);

        // DeviceCenter is closed here and started again only in onInit; in between, it is
        // registered as an activity listener.
        DeviceCenter.getInstance().close();
        ActivityTracker.getInstance().addListener(DeviceCenter.getInstance());

        // 消息通道初始化
        SequenceCounter sequenceCounter = SequenceCounter.create16();

        // 初始化CoAP
        this.initCoap(sequenceCounter);

        // 初始化指令队列
        this.registerCommands(sequenceCounter);

        // 初始化设备通道
        this.registerHal();

        // 初始化gpb通道
        this.initGpb();

        // 初始化蓝牙
        this.initBle();
    }

    @Override
    public void onInit(ComponentContext context) {
        // The init time is passed to DeviceCenter.start as time_stamp.
        lastTimestamp = SystemClock.uptimeMillis();
        Bundle param = new Bundle();
        param.putLong("time_stamp", lastTimestamp);

        // Both calls rely on onStart's wiring; CommandQueue.start comes after the init call made
        // in registerCommands.
        DeviceCenter.getInstance().start(param);
        CommandQueue.getInstance().start();
    }

    /**
     * Gives CommandQueue the same SequenceCounter that initCoap gave CoapProxy, so command and
     * CoAP sequence numbers come from one counter; responses go through the handler returned by
     * ServiceLocator.getMainHandler.
     */
    private void registerCommands(SequenceCounter sequenceCounter) {
        ResponseDispatcher responseDispatcher = new ResponseDispatcher(ServiceLocator.getMainHandler());
        CommandQueue.getInstance().init(new CommandSender(), responseDispatcher, sequenceCounter);
    }

    /**
     * Takes the counter shared with CommandQueue; CoapProxy also listens for devices removed from DeviceCenter.
     */
    private void initCoap(SequenceCounter sequenceCounter) {
        CoapProxy coapProxy = CoapProxy.getInstance();
        coapProxy.setSerialNoSource(sequenceCounter);
        // Scheduling uses the app-wide executor from AppContext.
        coapProxy.setScheduler(AppContext.getInstance().getExecutor());
        // Links both ways: DeviceCenter's result callback listens to the proxy, and the proxy is
        // added as a DeviceCenter source listener.
        coapProxy.addListener(DeviceCenter.getInstance().getResultCallback());
        DeviceCenter.getInstance().addSourceListener(coapProxy);
    }

    @Override
    public DeviceApi getStore() {
        return store;
    }

    @Override
    public void bindDevice(int productId, DeviceLookup lookup) {
        // Delegates to the product device factory, which onStart initializes.
        ProductManager.DeviceFactory.getInstance().bindDevice(productId, lookup);
    }

    @Override
    public void onReady() {
        // 注册CoAP消息
        registerCoapEvents();
        // v3设备的升级事件
        registerV3Events();
        // 注册v4设备的事件
        registerV4Events();
    }

    /**
     * Arguments pass unchanged to CoapProxy.onMessage, and every registration made in onReady goes
     * through here.
     */
    @Override
    public void onMessage(int version, String path, String markedString, JsonPayload target) {
        CoapProxy.getInstance().onMessage(version, path, markedString, target);
    }

    private void registerCoapEvents() {
        // The version 1 entry with an empty path uses a plain EventPayload, while the seven
        // upgrade paths after it share one UpgradeEventPayload instance.
        onMessage(1, "", null, new EventPayload());
        UpgradeEventPayload payload = new UpgradeEventPayload();
        onMessage(1, "event/upgrd_success", null, payload);
        onMessage(1, "event/upgrd_failed", null, payload);
        onMessage(1, "event/start_down", null, payload);
        onMessage(1, "event/down_success", null, payload);
        onMessage(1, "event/down_failed", null, payload);
        onMessage(1, "event/firm_valid_failed", null, payload);
        onMessage(1, "event/start_upgrd", null, payload);
    }

    private void registerV3Events() {
        // The version 3 device event path uses the marker string that MarkedString.addPrefix
        // builds from "^firm".
        onMessage(3, CoapPath.V3_NOTIFY_DEV_EVENT.getPath(), DeviceMessageHandler.MarkedString.addPrefix("^firm"), new UpgradeEventPayload());
    }

    private void registerV4Events() {
        // The two v4 markers on the same event path each get their own ReportEtsReqPayload, and
        // the attribute path passes null for both marker and payload.
        onMessage(4, CoapPath.V4_NOTIFY_DEV_EVENT.getPath(), "fus", new ReportEtsReqPayload());
        onMessage(4, CoapPath.V4_NOTIFY_DEV_EVENT.getPath(), "fuf", new ReportEtsReqPayload());
        onMessage(4, CoapPath.V4_NOTIFY_DEV_ATTR.getPath(), null, null);
    }

    /**
     * Always the GpbClient singleton, the same object that onStart initializes and initGpb
     * configures.
     */
    @Override
    public GpbApi getGpbApi() {
        return GpbClient.getInstance();
    }

    private void registerHal() {
        DeviceCenter deviceCenter = DeviceCenter.getInstance();
        // Each dispatcher listener is bound to a differently named DeviceCenter listener: event to
        // packet-in, message to packet-out, online to packet-drop and state to packet-error.
        AdapterDispatcher.getInstance().setEventListener(deviceCenter.getPacketInListener());
        AdapterDispatcher.getInstance().setMessageListener(deviceCenter.getPacketOutListener());
        AdapterDispatcher.getInstance().setOnlineListener(deviceCenter.getPacketDropListener());
        AdapterDispatcher.getInstance().setStateListener(deviceCenter.getPacketErrorListener());
    }

    private void initGpb() {
        GpbApi gpbApi = GpbClient.getInstance();
        gpbApi.setDataListener(AdapterDispatcher.getInstance());
        gpbApi.setDataListener(BluetoothAdapter2.getInstance());
        // The cast requires DeviceCenter to implement GpbApi.StatusListener; otherwise onStart
        // throws ClassCastException here.
        gpbApi.setStatusListener((GpbApi.StatusListener) DeviceCenter.getInstance());
    }

    private void initBle() {
        // BluetoothAdapter2 takes Bluetooth data here, and it was also passed to the GPB client's
        // setDataListener in initGpb.
        BluetoothManager.getInstance().setDataCallback(BluetoothAdapter2.getInstance());
    }

    /**
     * No dependencies to add here, though ComponentManager.collectDependencies still calls it.
     */
    @Override
    public void onCollectDependencies() {

    }

}
