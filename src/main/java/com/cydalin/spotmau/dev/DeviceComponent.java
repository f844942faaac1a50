/*
 * Plugs the switcher, outlet, curtain and LED light device types into the core device API.
 * onCollectDependencies declares DeviceCoreApi as a dependency. onStart fetches that API from
 * ComponentHub and binds each category id to a lookup that builds the matching device class.
 * onReady fetches the API again and runs handler and listener registration. The two static arrays
 * are the only shared state and are read in step by index, so each listed category id is bound to
 * exactly one lookup.
 */
package com.cydalin.spotmau.dev;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.api.DeviceLookup;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.api.DeviceModuleApi;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.led.LedLightDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;

public class DeviceComponent implements DeviceModuleApi {

    /**
     * Category ids bound by registerFactories; the order here fixes which lookup in
     * deviceFactories each category gets.
     */
    private static final CategoryType[] supportedCategories = {
            CategoryType.Switcher,
            CategoryType.Outlet,
            CategoryType.Curtain,
            CategoryType.LedLight
    };

    /**
     * Each lookup builds a fresh device object from the id and product id on every call, with no
     * caching.
     */
    private static final DeviceLookup[] deviceFactories = {
            new DeviceLookup() {
                @Override
                public DeviceBase getDevice(String id, int productId) {
                    return new SwitcherDevice(id, productId);
                }
            },
            new DeviceLookup() {
                @Override
                public DeviceBase getDevice(String id, int productId) {
                    return new OutletDevice(id, productId);
                }
            },
            new DeviceLookup() {
                @Override
                public DeviceBase getDevice(String id, int productId) {
                    return new Curtain(id, productId);
                }
            },
            new DeviceLookup() {
                @Override
                public DeviceBase getDevice(String id, int productId) {
                    return new LedLightDevice(id, productId);
                }
            }
    };

    @Override
    public void onCollectDependencies() {
        // Declares that this module needs DeviceCoreApi, since onStart and onReady both fetch
        // it from the hub.
        ComponentHub.addDependency(DeviceModuleApi.class, DeviceCoreApi.class);
    }

    @Override
    public void onStart(ComponentContext context) {
        DeviceCoreApi coreApi = ComponentHub.getComponent(DeviceCoreApi.class);
        // Factories are bound in onStart; handlers and listeners wait for onReady.
        registerFactories(coreApi);
    }

    // supportedCategories[i] is created by deviceFactories[i]
    private void registerFactories(DeviceCoreApi coreApi) {
        // The loop length comes from supportedCategories alone, so adding a category without a
        // factory at the same index throws ArrayIndexOutOfBoundsException, while an extra factory
        // is never bound.
        for (int i = 0; i < supportedCategories.length; i++) {
            coreApi.bindDevice(supportedCategories[i].id, deviceFactories[i]);
        }
    }

    @Override
    public void onReady() {
        DeviceCoreApi coreApi = ComponentHub.getComponent(DeviceCoreApi.class);
        registerHandlers(coreApi);
        registerListeners(coreApi);
    }

    private void registerHandlers(DeviceCoreApi coreApi) {
    }

    private void registerListeners(DeviceCoreApi coreApi) {
    }

    @Override
    public void onInit(ComponentContext context) {

    }
}
