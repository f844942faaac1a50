/*
 * Registers smart lock support with the component hub. It declares a dependency on DeviceCoreApi,
 * and on start it binds the SmartDoor category id to a lookup that creates a SmartDoorDevice for
 * each requested device and product id. When ready, it fetches DeviceCoreApi from the hub again
 * and hands it to attachCoreApi.
 */
package com.cydalin.spotmau.dev.lockprivilege;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.api.DeviceLookup;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.lockprivilege.api.DLockBaseApi;

/**
 * Smart lock device creation module
 */

public class SmartDoorModule implements DLockBaseApi {

    @Override
    public void onCollectDependencies() {
        // Declares DeviceCoreApi as a dependency of DLockBaseApi, the interface this module
        // implements; onStart and onReady both look DeviceCoreApi up from the hub.
        ComponentHub.addDependency(DLockBaseApi.class, DeviceCoreApi.class);
    }

    @Override
    public void onStart(ComponentContext context) {
        ComponentHub.getComponent(DeviceCoreApi.class)
                .bindDevice(CategoryType.SmartDoor.id, new DeviceLookup() {
                    @Override
                    public DeviceBase getDevice(String devid, int prodid) {
                        // Each lookup creates a fresh instance; this module caches nothing.
                        return new SmartDoorDevice(devid, prodid, CategoryType.SmartDoor);
                    }
                });
    }

    @Override
    public void onInit(ComponentContext context) {

    }

    @Override
    public void onReady() {
        DeviceCoreApi coreApi = ComponentHub.getComponent(DeviceCoreApi.class);
        attachCoreApi(coreApi);
    }

    private void attachCoreApi(DeviceCoreApi coreApi) {
    }

}
