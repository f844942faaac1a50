/*
 * Registers six sensor categories with the device core and subscribes one event payload to five
 * sensor event paths. Each category id is paired with a factory that builds the matching device
 * object. The component hub drives the calls: onCollectDependencies declares the need for
 * DeviceCoreApi, onStart binds the factories, and onReady registers the event names. Both of those
 * steps fetch DeviceCoreApi from the hub, and the two static arrays are read together by index as
 * a single table.
 */
package com.cydalin.spotmau.dev.sensor;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.api.DeviceLookup;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.sensor.api.SensorApi;
import com.cydalin.spotmau.dev.sensor.bean.DoorContactSensor;
import com.cydalin.spotmau.dev.sensor.bean.GasSensor;
import com.cydalin.spotmau.dev.sensor.bean.InfraredSensor;
import com.cydalin.spotmau.dev.sensor.bean.SensorEventPayload;
import com.cydalin.spotmau.dev.sensor.bean.SmokeSensor;
import com.cydalin.spotmau.dev.sensor.bean.TemperHumiditySensor;
import com.cydalin.spotmau.dev.sensor.bean.WaterSensor;

/**
 * 传感器设备模块
 */
public class SensorModule implements SensorApi {

    //定义传感器的设备种类
    private static final CategoryType[] sensorTypes = {
            CategoryType.SensorDoorContact,
            CategoryType.SensorInfrared,
            CategoryType.SensorTemperHumidity,
            CategoryType.SmokeSensor,
            CategoryType.WaterSensor,
            CategoryType.GasSensor
    };
    /**
     * 定义传感器设备工厂
     */
    private static final DeviceLookup[] sensorFactories = {
            new DeviceLookup() {
                // Entry 0 builds a door contact sensor and is paired with SensorDoorContact at
                // index 0 of sensorTypes.
                @Override
                public DeviceBase getDevice(String deviceId, int deviceType) {
                    return new DoorContactSensor(deviceId, deviceType);
                }

            },
            new DeviceLookup() {
                @Override
                public DeviceBase getDevice(String deviceId, int deviceType) {
                    return new InfraredSensor(deviceId, deviceType);
                }
            },
            new DeviceLookup() {
                @Override
                public DeviceBase getDevice(String deviceId, int deviceType) {
                    return new TemperHumiditySensor(deviceId, deviceType);
                }
            },
            new DeviceLookup() {
                @Override
                public DeviceBase getDevice(String deviceId, int deviceType) {
                    return new SmokeSensor(deviceId, deviceType);
                }
            },
            new DeviceLookup() {
                @Override
                public DeviceBase getDevice(String deviceId, int deviceType) {
                    return new WaterSensor(deviceId, deviceType);
                }
            },
            new DeviceLookup() {
                // Entry 5, the last one, builds a gas sensor to match GasSensor, the last entry of
                // sensorTypes.
                @Override
                public DeviceBase getDevice(String deviceId, int deviceType) {
                    return new GasSensor(deviceId, deviceType);
                }
            }
    };

    @Override
    public void onCollectDependencies() {
        // Records that SensorApi depends on DeviceCoreApi, which onStart and onReady later fetch
        // from the hub.
        ComponentHub.addDependency(SensorApi.class, DeviceCoreApi.class);
    }

    @Override
    public void onStart(ComponentContext ctx) {
        // 注册传感器设备
        registerSensorTypes(ComponentHub.getComponent(DeviceCoreApi.class));
    }

    /**
     * 注册传感设备
     */
    private void registerSensorTypes(DeviceCoreApi deviceCoreApi) {
        // Binds sensorTypes[i] to sensorFactories[i]; for example, i = 3 binds the SmokeSensor
        // category id to the factory that creates SmokeSensor. A new category must go in at the
        // same index in both arrays. A shorter factory array would throw
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < sensorTypes.length; ++i) {
            deviceCoreApi.bindDevice(sensorTypes[i].id, sensorFactories[i]);
        }
    }

    @Override
    public void onReady() {
        // 注册传感器事件名称
        registerEventNames(ComponentHub.getComponent(DeviceCoreApi.class));

    }

    /**
     * 注册传感器事件 Coap 消息
     */
    private void registerEventNames(DeviceCoreApi deviceCoreApi) {

        // A single payload object is passed for all five event paths rather than one per path.
        SensorEventPayload eventPayload = new SensorEventPayload();
        deviceCoreApi.onMessage(1, "event/detect_alarm", null, eventPayload);
        deviceCoreApi.onMessage(1, "event/detect_sbd", null, eventPayload);
        deviceCoreApi.onMessage(1, "event/detect_nbd", null, eventPayload);
        deviceCoreApi.onMessage(1, "event/open", null, eventPayload);
        deviceCoreApi.onMessage(1, "event/close", null, eventPayload);

    }

    /**
     * Left empty because all setup work happens in onStart and onReady.
     */
    @Override
    public void onInit(ComponentContext ctx) {
    }

}
