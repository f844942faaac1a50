/*
 * Plugs the door-lock device classes into the device core. onStart registers factories that turn a
 * serial number and product id into a concrete lock object. onReady subscribes to the unlocking
 * and unlocking-error events. Both methods fetch DeviceCoreApi from ComponentHub, so
 * onCollectDependencies declares it as a dependency first.
 */
package com.cydalin.spotmau.dev.door;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.api.DeviceLookup;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.api.DoorLockApi;
import com.cydalin.spotmau.dev.door.bean.UnlockingErrEventPayload;
import com.cydalin.spotmau.dev.door.bean.UnlockingEventPayload;

/**
 * 门锁组件
 */
public class DoorLockModuleImpl implements DoorLockApi {
    @Override
    public void onCollectDependencies() {
        ComponentHub.addDependency(DoorLockApi.class, DeviceCoreApi.class);
    }

    @Override
    public void onStart(ComponentContext context) {
        DeviceCoreApi api = ComponentHub.getComponent(DeviceCoreApi.class);
        // Lookup for the standard door-lock category. Product ids 2005 and 2006 get DoorLockV1,
        // and 2010 through 2014 get DoorLockV4. Every other id, for example 2004 or 2007, falls to
        // DoorLockV2.
        api.bindDevice(CategoryType.DoorLock.id, new DeviceLookup() {
            @Override
            public DeviceBase getDevice(String sn, int productId) {
                switch (productId) {
                    case 2005:
                    case 2006:
                        return new DoorLockV1(sn, productId,CategoryType.DoorLock);
                    case 2010:
                    case 2011:
                    case 2012:
                    case 2013:
                    case 2014:
                        return new DoorLockV4(sn, productId,CategoryType.DoorLock);
                    default:
                        return new DoorLockV2(sn, productId,CategoryType.DoorLock);
                }
            }
        });

        // The DoorLockYW category has no product-id split: every device in it becomes a DoorLockV4
        // tagged with that category.
        api.bindDevice(CategoryType.DoorLockYW.id, new DeviceLookup() {
            @Override
            public DeviceBase getDevice(String sn, int productId) {
                return new DoorLockV4(sn, productId, CategoryType.DoorLockYW);
            }
        });
    }

    @Override
    public void onReady() {
        DeviceCoreApi api = ComponentHub.getComponent(DeviceCoreApi.class);
        registerEventHandlers(api);
        unregisterEventHandlers(api);
    }

    private void registerEventHandlers(DeviceCoreApi api) {

        // Each event topic is registered with an empty instance of its own payload bean, so
        // unlocking and unlocking-error events use different bean types.
        api.onMessage(1, "event/unlocking", null, new UnlockingEventPayload());
        api.onMessage(1, "event/unlocking_error", null, new UnlockingErrEventPayload());
    }

    private void unregisterEventHandlers(DeviceCoreApi api) {
    }

    @Override
    public void onInit(ComponentContext context) {
    }
}
