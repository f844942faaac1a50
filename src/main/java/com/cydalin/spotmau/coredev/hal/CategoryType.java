/*
 * Device categories, each with a numeric id and a parent, forming a tree. All is the root; Sensor,
 * Control and CentralBox sit under it, and the concrete categories sit under Sensor or Control.
 * Unknown has no parent and sits outside the tree. valueOf(int) finds a constant by id,
 * getCategoryName asks the product manager's device factory for a display name, and
 * getSupportedCategories lists the leaf categories.
 */
package com.cydalin.spotmau.coredev.hal;

import com.cydalin.spotmau.coredev.product.manager.ProductManager;

import java.util.ArrayList;
import java.util.List;

public enum CategoryType {
    /**
     * The root, so its parent is null.
     */
    All(0x01) {
        public CategoryType parentType() {
            return null;
        }
    },
    /**
     * Returned by valueOf when no id matches; its id lies far from the others.
     */
    Unknown(100000) {
        @Override
        public CategoryType parentType() {
            return null;
        }
    },
    Sensor(3) {
        public CategoryType parentType() {
            return All;
        }
    },
    Control(4) {
        public CategoryType parentType() {
            return All;
        }
    },
    CentralBox(100) {
        public CategoryType parentType() {
            return All;
        }
    },
    SensorDoorContact(200) {
        public CategoryType parentType() {
            return Sensor;
        }
    },
    WaterSensor(210) {
        public CategoryType parentType() {
            return Sensor;
        }
    },
    SensorInfrared(220) {
        public CategoryType parentType() {
            return Sensor;
        }
    },
    SmokeSensor(240) {
        public CategoryType parentType() {
            return Sensor;
        }
    },
    SensorTemperHumidity(260) {
        public CategoryType parentType() {
            return Sensor;
        }
    },
    GasSensor(270) {
        public CategoryType parentType() {
            return Sensor;
        }
    },
    /**
     * 智能插座
     */
    Outlet(500) {
        public CategoryType parentType() {
            return Control;
        }
    },
    /**
     * 开关
     */
    Switcher(510) {
        public CategoryType parentType() {
            return Control;
        }
    },
    /**
     * 智能门锁
     */
    DoorLock(520) {
        public CategoryType parentType() {
            return Control;
        }
    },
    /**
     * 摄像头
     */
    IPC(530) {
        public CategoryType parentType() {
            return Control;
        }
    },
    /**
     * 门铃
     */
    Doorbell(540) {
        public CategoryType parentType() {
            return Control;
        }
    },
    /**
     * 窗帘
     */
    Curtain(550) {
        public CategoryType parentType() {
            return Control;
        }
    },
    /**
     * 智能灯
     */
    LedLight(560) {
        public CategoryType parentType() {
            return Control;
        }
    },
    MDB(570) {
        public CategoryType parentType() {
            return Control;
        }
    },
    SmartDoor(580) {
        public CategoryType parentType() {
            return Control;
        }
    },
    /**
     * 0x7d0 is 2000 in decimal.
     */
    DoorLockYW(0x7d0) {

        @Override
        public CategoryType parentType() {
            return Control;
        }
    },
    MdbYW(3007/*0xbbf*/) {
        @Override
        public CategoryType parentType() {
            return Control;
        }
    },
    DoorbellYW(3008/*0xbc0*/) {
        @Override
        public CategoryType parentType() {
            return Control;
        }
    };

    /**
     * valueOf depends on ids being distinct; with duplicates the first declared constant wins.
     */
    public final int id;

    CategoryType(int id) {
        this.id = id;
    }

    /**
     * Each constant overrides this; null marks a category with no parent.
     */
    public abstract CategoryType parentType();

    public static CategoryType valueOf(int id) {
        // Linear scan in declaration order: 210 gives WaterSensor, 5 gives Unknown.
        for (CategoryType type : CategoryType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return Unknown;
    }

    public String getCategoryName() {
        // The name comes from the device factory by id, not from the constant.
        return ProductManager.DeviceFactory.getInstance().getCategoryName(this.id);
    }

    /**
     * 获取当前已支持的品类列表. 不包含中间品类（如sensor 或control）。
     *
     * @return 已支持的品类列表
     */
    public static List<CategoryType> getSupportedCategories() {
        // Builds a new list on each call with every constant except All, Unknown, Sensor and
        // Control; a new category has to be added here as well.
        List<CategoryType> list = new ArrayList<CategoryType>();
        list.add(CentralBox);
        list.add(SensorDoorContact);
        list.add(SensorInfrared);
        list.add(SensorTemperHumidity);
        list.add(Outlet);
        list.add(Switcher);
        list.add(DoorLock);
        list.add(DoorLockYW);
        list.add(IPC);
        list.add(Doorbell);
        list.add(Curtain);
        list.add(LedLight);
        list.add(MDB);
        list.add(SmartDoor);
        list.add(SmokeSensor);
        list.add(GasSensor);
        list.add(WaterSensor);
        list.add(MdbYW);
        list.add(DoorbellYW);
        return list;
    }
}
