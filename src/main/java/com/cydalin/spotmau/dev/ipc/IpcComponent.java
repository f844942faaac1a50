/*
 * Plugs the IPC device family into the component hub. onCollectDependencies declares that this
 * component needs DeviceCoreApi. onStart maps each device category to a factory that builds the
 * device object from its id and tid. onInit starts the IpcManager singleton. onReady registers the
 * message beans used to parse incoming event and notify messages.
 */
package com.cydalin.spotmau.dev.ipc;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.api.DeviceLookup;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.bean.CaptureInfoRes;
import com.cydalin.spotmau.dev.ipc.bean.SdCapacity;
import com.cydalin.spotmau.dev.ipc.bean.base.IpcBaseBean;
import com.cydalin.spotmau.dev.ipc.bean.base.RingCallStatus;
import com.cydalin.spotmau.dev.ipc.listener.IpcDeviceApi;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.dev.ipc.mdb.DoorbellDevice;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;

public class IpcComponent implements IpcDeviceApi {

    @Override
    public void onCollectDependencies() {
        ComponentHub.addDependency(IpcDeviceApi.class, DeviceCoreApi.class);
    }

    @Override
    public void onStart(ComponentContext context) {
        DeviceCoreApi coreApi = ComponentHub.getComponent(DeviceCoreApi.class);

        coreApi.bindDevice(CategoryType.IPC.id, new DeviceLookup() {
            @Override
            public DeviceBase getDevice(String deviceId, int tid) {
                // Only tid 2504 yields a CameraDevice; every other IPC tid yields a plain
                // IpcDevice.
                if (tid == 2504)
                    return new CameraDevice(deviceId, tid);
                return new IpcDevice(deviceId, tid);
            }
        });

        coreApi.bindDevice(CategoryType.MDB.id, new DeviceLookup() {
            @Override
            public DeviceBase getDevice(String deviceId, int tid) {
                // Tids of 2613 and above get MdbDevice2; for example, 2612 gets MdbDevice.
                if (tid >= 2613)
                    return new MdbDevice2(deviceId, tid);
                return new MdbDevice(deviceId, tid);
            }
        });

        coreApi.bindDevice(CategoryType.Doorbell.id, new DeviceLookup() {
            @Override
            public DeviceBase getDevice(String deviceId, int tid) {
                // Both doorbell categories map to the same DoorbellDevice class regardless of tid.
                return new DoorbellDevice(deviceId, tid);
            }
        });

        coreApi.bindDevice(CategoryType.DoorbellYW.id, new DeviceLookup() {
            @Override
            public DeviceBase getDevice(String deviceId, int tid) {
                return new DoorbellDevice(deviceId, tid);
            }
        });

        coreApi.bindDevice(CategoryType.MdbYW.id, new DeviceLookup() {
            @Override
            public DeviceBase getDevice(String deviceId, int tid) {
                // This category always yields MdbDevice2, unlike the plain MDB category, which
                // splits on tid.
                return new MdbDevice2(deviceId, tid);
            }
        });

    }

    @Override
    public void onInit(ComponentContext context) {
        IpcManager.getInstance().init();
    }

    @Override
    public void onReady() {
        DeviceCoreApi coreApi = ComponentHub.getComponent(DeviceCoreApi.class);
        registerEventMessages(coreApi);
        registerNotifyMessages(coreApi);
    }

    private void registerEventMessages(DeviceCoreApi coreApi) {
        // Each event path is registered with a null name plus a bean instance describing the
        // payload type.
        coreApi.onMessage(1, "event/motion_detect", null, new CaptureInfoRes());
        coreApi.onMessage(1, "event/store_exp", null, new SdCapacity());
    }

    private void registerNotifyMessages(DeviceCoreApi coreApi) {
        final String path = CoapPath.V3_NOTIFY_DEV_EVENT.getPath();
        // Both notify messages share one path and are told apart by the event name given as the
        // third argument.
        coreApi.onMessage(3, path, "ring_bell", new RingCallStatus());
        coreApi.onMessage(3, path, "upload_cap_imgvideo", new IpcBaseBean());
    }
}
