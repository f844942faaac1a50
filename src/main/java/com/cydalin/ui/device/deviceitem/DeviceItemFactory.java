/*
 * Picks the tile class for a device from its category, so list code can handle every device
 * through the shared DeviceItem type. One switch maps each listed category to its item, some
 * categories share a class, and any other category gets the default item.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.bean.DeviceItem;
import com.cydalin.ui.doorlock.item.DoorLockItem;
import com.cydalin.ui.smartDoor.device.DoorDeviceItem;

public class DeviceItemFactory {

    /**
     * A null device, or a device whose category is null, throws NullPointerException at the
     * switch, because switching on a null enum fails.
     */
    public static DeviceItem create(DeviceBase device, Context context) {
        DeviceItem deviceItem;
        switch (device.category) {
            case CentralBox:
                deviceItem = new CentralBoxDeviceItem(device, context);
                break;
            case SensorDoorContact:
                deviceItem = new DoorContactDeviceItem(device, context);
                break;
            case SensorInfrared:
                deviceItem = new InfraredDeviceItem(device, context);
                break;
            case SensorTemperHumidity:
                deviceItem = new TemperHumidityDeviceItem(device, context);
                break;
            case Outlet:
                deviceItem = new OutletDeviceItem(device, context);
                break;
            case Switcher:
                deviceItem = new SwitcherDeviceItem(device, context);
                break;
            // The two door lock categories share one item class, as MDB and IPC do below.
            case DoorLock:
            case DoorLockYW:
                deviceItem = new DoorLockItem(device, context);
                break;
            case MDB:
            case IPC:
                deviceItem = new IpcDeviceItem(device, context);
                break;
            case Curtain:
                deviceItem = new CurtainDeviceItem(device, context);
                break;
            case LedLight:
                deviceItem = new LedLightDeviceItem(device, context);
                break;
            case SmartDoor:
                deviceItem = new DoorDeviceItem(device, context);
                break;
            case GasSensor:
                deviceItem = new GasSensorDeviceItem(device, context);
                break;
            case WaterSensor:
                deviceItem = new WaterDetectorItem(device, context);
                break;
            case SmokeSensor:
                deviceItem = new SmokeSensorDeviceItem(device, context);
                break;
            // Any category not listed above lands here and renders with the base behaviour.
            default:
                deviceItem = new DefaultDeviceItem(device, context);
                break;

        }
        return deviceItem;
    }
}
