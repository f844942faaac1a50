/*
 * Defines the scene automation triggers as a table of constants. Each constant pairs a device
 * category and an optional model tag with a property key, a comparison code, a value, a selectable
 * status label and a display description. Every static lookup scans values() in declaration order
 * and returns the first hit, so when two constants share the same fields, the one declared earlier
 * wins. getTriggerTag supplies the tag that getTriggerStatusList and the status-based lookups
 * expect. The key/cmp/value lookups map a stored condition back to a constant, whose
 * getTriggerDesc then renders it.
 */
package com.cydalin.ui.onekey.trigger;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.led.LedLightDevice;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;

import java.util.ArrayList;
import java.util.List;

public enum SceneTrigger {
    /**
     * The IPC_ constants use the empty tag and the alert_status key, while the IPCV3_ group
     * carries the IPCV3 tag that getTriggerTag returns for a CameraDevice. Both groups share the
     * same status labels, so status lookups must pass the tag to tell them apart.
     */
    IPC_1(CategoryType.IPC, "light_sens", 2, 69, "检测到光线强", "光线强"),
    IPC_2(CategoryType.IPC, "light_sens", 3, 26, "检测到光线弱", "光线弱"),
    IPC_3(CategoryType.IPC, "alert_status", 1, 1, "检测到画面中有移动", "画面中有移动"),
    IPCV3_1(CategoryType.IPC, "IPCV3", "light_sens", 2, 69, "检测到光线强", "光线强"),
    IPCV3_2(CategoryType.IPC, "IPCV3", "light_sens", 3, 26, "检测到光线弱", "光线弱"),
    IPCV3_3(CategoryType.IPC, "IPCV3", "pic_changed", 1, 1, "检测到画面中有移动", "画面中有移动"),
    LOCK_X200_1(CategoryType.DoorLock, "X200", "lock_state", 1, 1, "任意用户打开门锁", "门锁打开"),
    /**
     * Constants keyed coap_url hold an event path string as their value instead of a number, so
     * getSceneTrigger matches them by String equals.
     */
    LOCK_X200_2(CategoryType.DoorLock, "X200", "coap_url", 1, "/event/unlocking", "指定用户打开门锁", "开锁"),
    LOCK_X200_3(CategoryType.DoorLock, "X200", "lock_state", 1, 0, "门锁关闭", "门锁关闭"),
    LOCK_LOS15_1(CategoryType.DoorLock, "LOS15", "lock_state", 1, 1, "任意用户打开门锁", "门锁打开"),
    LOCK_LOS15_2(CategoryType.DoorLock, "LOS15", "coap_url", 1, "/event/unlocking", "指定用户打开门锁", "开锁"),
    LOCK_LOS15_3(CategoryType.DoorLock, "LOS15", "lock_state", 1, 0, "门锁关闭", "门锁关闭"),
    LOCK_LOS15_4(CategoryType.DoorLock, "LOS15", "unlock_failed_status", 1, 1, "开锁失败", "开锁失败"),
    LOCK_LOS15_5(CategoryType.DoorLock, "LOS15", "lock_picked_status", 1, 1, "检测到拆机报警", "拆机报警"),
    LOCK_LOS15_6(CategoryType.DoorLock, "LOS15", "freeze", 1, 1, "检测到冻结报警", "冻结报警"),
    LOCK_LOS20_1(CategoryType.DoorLock, "LOS20", "lock_status", 1, 1, "任意用户打开门锁", "门锁打开"),
    LOCK_LOS20_2(CategoryType.DoorLock, "LOS20", "coap_url", 1, "/event/unlocking", "指定用户打开门锁", "开锁"),
    LOCK_LOS20_3(CategoryType.DoorLock, "LOS20", "lock_status", 1, 0, "门锁关闭", "门锁关闭"),
    LOCK_LOS20_4(CategoryType.DoorLock, "LOS20", "unlock_failed_status", 1, 1, "开锁失败", "开锁失败"),
    LOCK_LOS20_5(CategoryType.DoorLock, "LOS20", "lock_picked_status", 1, 1, "检测到拆机报警", "拆机报警"),
    LOCK_LOS20_6(CategoryType.DoorLock, "LOS20", "frozen_status", 1, 1, "检测到冻结报警", "冻结报警"),
    LOCK_W200_1(CategoryType.DoorLock, "W200", "ls", 1, 1, "任意用户打开门锁", "门锁打开"),
    LOCK_W200_2(CategoryType.DoorLock, "W200", "coap_url", 1, "/v4/dev/lgs/ops/ulk/suc", "指定用户打开门锁", "开锁"),
    LOCK_W200_3(CategoryType.DoorLock, "W200", "ls", 1, 0, "门锁关闭", "门锁关闭"),
    LOCK_W200_4(CategoryType.DoorLock, "W200", "coap_url", 1, "/v4/dev/lgs/ops/ulk/kr/suc", "检测到钥匙开锁", "钥匙开锁"),
    LOCK_W200_5(CategoryType.DoorLock, "W200", "coap_url", 1, "/v4/dev/ets/pko", "检测到拆机报警", "拆机报警"),
    LOCK_W200_6(CategoryType.DoorLock, "W200", "fs", 1, 1, "检测到冻结报警", "冻结报警"),
    LOCK_W400_1(CategoryType.DoorLock, "W400", "ls", 1, 1, "任意用户打开门锁", "门锁打开"),
    LOCK_W400_2(CategoryType.DoorLock, "W400", "coap_url", 1, "/v4/dev/lgs/ops/ulk/suc", "指定用户打开门锁", "开锁"),
    LOCK_W400_3(CategoryType.DoorLock, "W400", "ls", 1, 0, "门锁关闭", "门锁关闭"),
    LOCK_W400_4(CategoryType.DoorLock, "W400", "ik", 1, 1, "检测到钥匙插入", "钥匙插入"),
    LOCK_W400_5(CategoryType.DoorLock, "W400", "coap_url", 1, "/v4/dev/ets/pko", "检测到拆机报警", "门锁被撬"),
    LOCK_W400_6(CategoryType.DoorLock, "W400", "fs", 1, 1, "检测到冻结报警", "冻结报警"),
    LOCK_E700_1(CategoryType.DoorLockYW, "E700", "ls", 1, 1, "任意用户打开门锁", "门锁打开"),
    LOCK_E700_2(CategoryType.DoorLockYW, "E700", "coap_url", 1, "/v4/dev/lgs/ops/ulk/suc", "指定用户打开门锁", "开锁"),
    LOCK_E700_3(CategoryType.DoorLockYW, "E700", "ls", 1, 0, "门锁关闭", "门锁关闭"),
    LOCK_E700_4(CategoryType.DoorLockYW, "E700", "fs", 1, 1, "检测到冻结报警", "冻结报警"),
    LOCK_D100_1(CategoryType.SmartDoor, "D100", "ls", 1, 1, "开门", "门开"),
    LOCK_D100_2(CategoryType.SmartDoor, "D100", "coap_url", 1, "/v4/dev/ets/mdt", "智能门移动侦测", "移动侦测"),
    LOCK_D100_3(CategoryType.SmartDoor, "D100", "sm", 1, 1, "在家模式", "在家模式"),
    LOCK_D100_4(CategoryType.SmartDoor, "D100", "sm", 1, 2, "离家模式", "离家模式"),
    LOCK_D100_5(CategoryType.SmartDoor, "D100", "sm", 1, 3, "勿扰模式", "勿扰模式"),
    LOCK_D100_6(CategoryType.SmartDoor, "D100", "sm", 1, 4, "睡眠模式", "睡眠模式"),
    /**
     * MDB constants come in a version 3 set and a version 4 set with identical status labels, and
     * getMDBSceneTrigger separates them by coapVersion. MDB_5 and MDB_6 share key, cmp and value,
     * as do their V4 twins, so a key/value lookup returns the earlier MDB_5 entry.
     */
    MDB_4(CategoryType.MDB, "ring_status", 1, 1, "有人按铃", "有人按铃", 3),
    MDB_3(CategoryType.MDB, "detect_people_alert", 1, 1, "检测到有人", "检测到有人", 3),
    MDB_5(CategoryType.MDB, "coap_url", 1, "/dev/report/event/motion_detect_action", "普通检测到家人", "普通检测到", 3),
    MDB_7(CategoryType.MDB, "coap_url", 1, "/dev/report/event/facerecog_bioassay", "活体检测到家人", "活体检测到家人", 3),
    MDB_6(CategoryType.MDB, "coap_url", 1, "/dev/report/event/motion_detect_action", "检测到陌生人", "检测到陌生人", 3),
    MDB_1(CategoryType.MDB, "detach", 1, 1, "检测到拆机报警", "拆机报警", 3),
    MDB_2(CategoryType.MDB, "hover_alert", 1, 1, "检测到逗留报警", "逗留报警", 3),
    MDB_8(CategoryType.MDB, "", 1, 1, "进入猫眼语音接听", "猫眼语音接听", 3),
    MDB_4_V4(CategoryType.MDB, "rgs", 1, 1, "有人按铃", "有人按铃", 4),
    MDB_3_V4(CategoryType.MDB, "moas", 1, 1, "检测到有人", "检测到有人", 4),
    MDB_5_V4(CategoryType.MDB, "coap_url", 1, "/v4/dev/ets/mdo", "普通检测到家人", "普通检测到", 4),
    MDB_7_V4(CategoryType.MDB, "coap_url", 1, "/v4/dev/ets/bifo", "活体检测到家人", "活体检测到家人", 4),
    MDB_6_V4(CategoryType.MDB, "coap_url", 1, "/v4/dev/ets/mdo", "检测到陌生人", "检测到陌生人", 4),
    MDB_1_V4(CategoryType.MDB, "pas", 1, 1, "检测到拆机报警", "拆机报警", 4),
    MDB_2_V4(CategoryType.MDB, "has", 1, 1, "检测到逗留报警", "逗留报警", 4),
    MDB_8_V4(CategoryType.MDB, "", 1, 1, "进入猫眼语音接听", "猫眼语音接听", 4),
    /**
     * Doorbell constants use the tagless seven-argument form, so coapVersion stays 0 and
     * getDoorBellTrigger finds them by status alone. DOOR_BELL_3 and DOOR_BELL_4 share key and
     * value, so a key/value lookup returns DOOR_BELL_3.
     */
    DOOR_BELL_1(CategoryType.Doorbell, "rgs", 1, 1, "有人按铃", "有人按铃"),
    DOOR_BELL_2(CategoryType.Doorbell, "moas", 1, 1, "检测到有人", "检测到有人"),
    DOOR_BELL_3(CategoryType.Doorbell, "coap_url", 1, "/v4/dev/ets/mdo", "普通检测到家人", "普通检测到"),
    DOOR_BELL_4(CategoryType.Doorbell, "coap_url", 1, "/v4/dev/ets/mdo", "检测到陌生人", "检测到陌生人"),
    DOOR_BELL_5(CategoryType.Doorbell, "pas", 1, 1, "检测到拆机报警", "拆机报警"),
    DOOR_BELL_6(CategoryType.Doorbell, "has", 1, 1, "检测到逗留报警", "逗留报警"),
    INFRARED_1(CategoryType.SensorInfrared, "value", 1, 1, "检测到有人", "有人"),
    INFRARED_2(CategoryType.SensorInfrared, "value", 1, 0, "检测到没人", "没人"),
    DORRCONTACT_1(CategoryType.SensorDoorContact, "switch_state", 1, 1, "检测到打开", "打开"),
    DORRCONTACT_2(CategoryType.SensorDoorContact, "switch_state", 1, 0, "检测到关闭", "关闭"),
    /**
     * A cmp and value of -1 make this the fallback hit in getSceneTrigger for any temp reading.
     * getDes then shows the caller's cmp through getCmpDisp and a truncated reading; for example,
     * cmp 2 with 23.7 gives the description, the second cmp display string and 23℃.
     */
    TEMPERHUMIDITY_1(CategoryType.SensorTemperHumidity, "temp", -1, -1, "", "温度") {
        @Override
        public String getDes(int cmp, Object value) {
            // The value goes through String.valueOf and then Double.valueOf, so Integer, Double or
            // numeric String readings all work, while a non-numeric one throws
            // NumberFormatException.
            return new StringBuilder().append(getTriggerDesc()).append(getCmpDisp(cmp)).append(Double.valueOf(String.valueOf(value)).intValue()).append("℃").toString();
        }
    },
    TEMPERHUMIDITY_2(CategoryType.SensorTemperHumidity, "hum", -1, -1, "", "湿度") {
        @Override
        public String getDes(int cmp, Object value) {
            // Uses the same parsing and truncation as the temperature entry, so a humidity of 55.9
            // renders as 55%.
            return new StringBuilder().append(getTriggerDesc()).append(getCmpDisp(cmp)).append(Double.valueOf(String.valueOf(value)).intValue()).append("%").toString();
        }
    },
    /**
     * The LEDLIGHT_WHITE_ constants carry the WHITE tag that getTriggerTag returns for white
     * lights. Other lights get the empty tag and so use the mode-based constants below.
     */
    LEDLIGHT_WHITE_1(CategoryType.LedLight, "WHITE", "status", 1, 1, "开启", "开"),
    LEDLIGHT_WHITE_2(CategoryType.LedLight, "WHITE", "status", 1, 0, "关闭", "关"),
    LEDLIGHT_1(CategoryType.LedLight, "mode", 1, 2, "开启日光", "开启日光"),
    LEDLIGHT_2(CategoryType.LedLight, "mode", 1, 1, "开启彩光", "开启彩光"),
    LEDLIGHT_3(CategoryType.LedLight, "mode", 1, 3, "开启流光", "开启流光"),
    LEDLIGHT_4(CategoryType.LedLight, "status", 1, 0, "关闭", "关"),
    /**
     * CURTAIN_1 and CURTAIN_2 match a close_per of exactly 0 and 100. Any other close_per misses
     * both and reaches CURTAIN_3 through the -1 fallback.
     */
    CURTAIN_1(CategoryType.Curtain, "close_per", 1, 0, "", "完全打开"),
    CURTAIN_2(CategoryType.Curtain, "close_per", 1, 100, "", "完全关闭"),
    CURTAIN_3(CategoryType.Curtain, "close_per", 1, -1, "", "打开") {
        @Override
        public String getDes(int cmp, Object value) {
            // Shows 100 minus close_per, so a stored 40 renders as the description followed by
            // 60%. The cmp argument is ignored here.
            return getTriggerDesc() + (100 - Double.valueOf(String.valueOf(value)).intValue()) + "%";
        }
    },
    /**
     * These ch1_status entries also match ch2_status or any other ch-prefixed key through the
     * channel rule in getSceneTrigger. For example, an Outlet with ch2_status, cmp 1 and value 1
     * resolves to OUTLET_1.
     */
    OUTLET_1(CategoryType.Outlet, "ch1_status", 1, 1, "通电", "通电"),
    OUTLET_2(CategoryType.Outlet, "ch1_status", 1, 0, "断电", "断电"),
    OUTLET_3(CategoryType.Outlet, "LIGHT", "light_status", 1, 1, "打开", "夜灯开"),
    OUTLET_4(CategoryType.Outlet, "LIGHT", "light_status", 1, 0, "关闭", "夜灯关"),
    SWITCHER_1(CategoryType.Switcher, "ch1_status", 1, 1, "打开", "开"),
    SWITCHER_2(CategoryType.Switcher, "ch1_status", 1, 0, "关闭", "关"),
    SWITCHER_3(CategoryType.Switcher, "LIGHT", "light_status", 1, 1, "打开", "夜灯开"),
    SWITCHER_4(CategoryType.Switcher, "LIGHT", "light_status", 1, 0, "关闭", "夜灯关"),
    SENSOR_WATER_1(CategoryType.WaterSensor, "wtss", 1, 1, "发生水浸报警", "水浸报警"),
    SENSOR_GAS_1(CategoryType.GasSensor, "gsas", 1, 1, "发生燃气报警", "燃气报警"),
    SENSOR_SMOKE_1(CategoryType.SmokeSensor, "smas", 1, 1, "发生烟雾报警", "烟雾报警");
    
    private String des;
    private String key;
    /**
     * Holds the empty string for constants built with the tagless constructors. Every tag-aware
     * lookup compares it with equals.
     */
    public String tag;
    /**
     * Holds either an Integer or a path String. Lookups compare it with equals, so the boxed type
     * must match: a Double 1.0 never equals an Integer 1.
     */
    private Object value;
    private CategoryType type;
    /**
     * getCmpDisp turns this code into display text only when it is between 1 and 5.
     */
    private int cmp;
    /**
     * Serves as the label that getTriggerStatusList collects and that the status-based lookups
     * match on.
     */
    private String status;
    /**
     * Only the constructors that take coapVersion set this field; every other constant keeps the
     * default 0.
     */
    private int coapVersion;

    /**
     * Collects the distinct status labels for one category and tag in declaration order; DoorLock
     * with X200, for example, yields the three X200 labels. An unmatched pair gives an empty list,
     * and the contains check drops repeated labels.
     */
    public static ArrayList<String> getTriggerStatusList(CategoryType categoryType, String tag) {
        ArrayList<String> status = new ArrayList<>();
        for (SceneTrigger trigger : values()) {
            if (trigger.type == categoryType && trigger.tag.equals(tag) && !status.contains(trigger.status)) {
                status.add(trigger.status);
            }
        }
        return status;
    }

    /**
     * Delegates with an empty tag, which matches what getTriggerTag returns for most categories.
     */
    SceneTrigger(CategoryType type, String key, int cmp, Object value, String status, String des) {
        this(type, "", key, cmp, value, status, des);
    }

    SceneTrigger(CategoryType type, String key, int cmp, Object value, String status, String des, int coapVersion) {
        this(type, "", key, cmp, value, status, des, coapVersion);
    }

    SceneTrigger(CategoryType type, String tag, String key, int cmp, Object value, String status, String des) {
        this.type = type;
        this.tag = tag;
        this.key = key;
        this.status = status;
        this.des = des;
        this.cmp = cmp;
        this.value = value;
    }

    SceneTrigger(CategoryType type, String tag, String key, int cmp, Object value, String status, String des, int coapVersion) {
        this.type = type;
        this.tag = tag;
        this.key = key;
        this.status = status;
        this.des = des;
        this.cmp = cmp;
        this.value = value;
        this.coapVersion = coapVersion;
    }

    /**
     * Returns each category id that has at least one constant, once, in order of first appearance.
     */
    public static List<Integer> getSupportCategoryIds() {
        List<Integer> result = new ArrayList<>();
        for (SceneTrigger trigger : values()) {
            if (!result.contains(trigger.type.id)) {
                result.add(Integer.valueOf(trigger.type.id));
            }
        }
        return result;
    }

    /**
     * The first pass needs type, cmp and value to match plus the key rule, and the fallback
     * ignores cmp. For example, TemperHumidity with temp, cmp 3 and value 25 misses in the first
     * pass because TEMPERHUMIDITY_1 stores cmp -1 and value -1, so the second loop returns it. Tag
     * is never checked, so the earliest declared constant wins.
     */
    public static SceneTrigger getSceneTrigger(CategoryType type, String key, int cmp, Object value) {
        SceneTrigger trigger = null;
        SceneTrigger[] sceneTriggerValues = values();
        int length = sceneTriggerValues.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            SceneTrigger st = sceneTriggerValues[i];
            // channel keys (ch1_status, ch2_status, ...) are treated as the same key
            if (st.type != type || st.cmp != cmp || !st.value.equals(value) || (!st.key.equals(key) && (!key.startsWith("ch") || !st.key.startsWith("ch")))) {
                i++;
            } else {
                trigger = st;
                break;
            }
        }
        if (trigger != null) {
            return trigger;
        }
        // fall back to a trigger of the same key that accepts any value (-1)
        for (SceneTrigger st2 : values()) {
            // The -1 autoboxes to Integer, so only constants whose value is the Integer -1
            // qualify. When none does, the method returns null.
            if (st2.type == type && st2.key.equals(key) && st2.value.equals(-1)) {
                return st2;
            }
        }
        return trigger;
    }

    /**
     * Requires an exact tag match and has neither the channel rule nor the -1 fallback, so it can
     * return null where the four-argument form would still find a constant.
     */
    public static SceneTrigger getSceneTrigger(CategoryType type, String tag, String key, int cmp, Object value) {
        for (SceneTrigger st : values()) {
            if (st.type == type && st.key.equals(key) && st.cmp == cmp && st.value.equals(value) && st.tag.equals(tag)) {
                return st;
            }
        }
        return null;
    }

    public static String getCmpDisp(int cmp) {
        // Requires the resource array to hold at least five entries. A cmp outside 1 to 5, such as
        // the -1 stored on the sensor constants, yields an empty string.
        String[] cmpDisps = ResourceUtil.getStringArray(R.array.onekey_trigger_cmp_disp);
        if (cmp > 0 && cmp <= 5) {
            return cmpDisps[cmp - 1];
        }
        return "";
    }

    /**
     * Returns the first constant with this category, tag and status label, or null. Callers must
     * pass the right tag, since the same labels repeat across tags.
     */
    public static SceneTrigger getSceneTrigger(CategoryType type, String tag, String status) {
        for (SceneTrigger sceneTrigger : values()) {
            if (sceneTrigger.type == type && sceneTrigger.tag.equals(tag) && sceneTrigger.status.equals(status)) {
                return sceneTrigger;
            }
        }
        return null;
    }

    /**
     * The version must equal a constant's coapVersion, which the declared MDB set gives only as 3
     * or 4; any other version returns null.
     */
    public static SceneTrigger getMDBSceneTrigger(String status, int version) {
        for (SceneTrigger sceneTrigger : values()) {
            if (sceneTrigger.type == CategoryType.MDB && sceneTrigger.status.equals(status) && sceneTrigger.coapVersion == version) {
                return sceneTrigger;
            }
        }
        return null;
    }

    /**
     * Matches the status only among Doorbell constants; tag and coapVersion are not consulted.
     */
    public static SceneTrigger getDoorBellTrigger(String status) {
        for (SceneTrigger sceneTrigger : values()) {
            if (sceneTrigger.type == CategoryType.Doorbell && sceneTrigger.status.equals(status)) {
                return sceneTrigger;
            }
        }
        return null;
    }

    public static SceneTrigger getSceneTriggerExactUser(DoorLock daoSuo) {
        // Runs the model checks in the same order as getTriggerTag, and the first true check wins;
        // a lock that passes none of them gets the W200 entry. Each result is that model's
        // coap_url unlocking-event trigger.
        return daoSuo.isModel2002Or2003() ? LOCK_X200_2 : daoSuo.isModel2004() ? LOCK_LOS15_2 : daoSuo.isModel2005Or2006() ? LOCK_LOS20_2 : daoSuo.isModel2011Or2013() ? LOCK_W400_2 : daoSuo.isThirdPartyLock() ? LOCK_E700_2 : LOCK_W200_2;
    }

    public String getTriggerStatus() {
        return this.status;
    }

    /**
     * Dispatches to getDes, so constants with a class body can format cmp and value while the rest
     * return des unchanged.
     */
    public String getTriggerDesc(int cmp, Object value) {
        return getDes(cmp, value);
    }

    public String getTriggerDesc() {
        return this.des;
    }

    public String getTriggerKey() {
        return this.key;
    }

    public int getTriggerCmp() {
        return this.cmp;
    }

    public Object getTriggerValue() {
        return this.value;
    }

    /**
     * This default ignores both arguments; the TEMPERHUMIDITY_ constants and CURTAIN_3 override
     * it.
     */
    public String getDes(int cmp, Object value) {
        return this.des;
    }

    public static String getTriggerTag(DeviceBase device) {
        if (device == null) {
            return "";
        }
        switch (device.category) {
            case DoorLock:
            case DoorLockYW:
                // The cast requires DoorLockYW devices to be DoorLock instances too; any other
                // class throws ClassCastException.
                DoorLock ds = (DoorLock) device;
                return ds.isModel2002Or2003() ? LOCK_X200_1.tag : ds.isModel2004() ? LOCK_LOS15_1.tag : ds.isModel2005Or2006() ? LOCK_LOS20_1.tag : ds.isModel2011Or2013() ? LOCK_W400_1.tag : ds.isThirdPartyLock() ? LOCK_E700_1.tag : LOCK_W200_1.tag;
            case IPC:
                // Only CameraDevice instances get the IPCV3 tag; other IPC devices use the empty
                // tag of the IPC_ constants.
                return (device instanceof CameraDevice) ? IPCV3_1.tag : "";
            case SmartDoor:
                return LOCK_D100_1.tag;
            case LedLight:
                LedLightDevice led = (LedLightDevice) device;
                if (led.isWhiteLight()) {
                    return LEDLIGHT_WHITE_1.tag;
                }
                // Non-white lights fall back to the tagless mode constants.
                return "";
            // All remaining categories use constants built with the empty tag, so returning the
            // empty string here matches them.
            default:
                return "";
        }
    }
}
