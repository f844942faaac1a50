/*
 * Holds one scene as the app shows and edits it: its mode, its time windows, its trigger
 * conditions and its per-device actions. It converts the scene to and from the server's V5 bean
 * and from the older SceneData form. The V5 constructor picks the mode from bean.on and
 * bean.condition, fills timing_v2 and trigger through the new2Old helpers, and then reads bean.out
 * into cmds; old2NewSceneForV5 walks the same fields back the other way. Actions are grouped in
 * cmds, with one InstructionWrapper per device id. A group trigger keeps its sub-conditions as a
 * list stored under a CndBean keyed "contain". Equality and hashing use sceneId only.
 */
package com.cydalin.spotmau.scene.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.Marker;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.UnknownDevice;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.outlet.bean.ChannelsRequest;
import com.cydalin.spotmau.dev.switcher2.SwitchChannelsReq;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.util.SceneIds;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/***
 * 用于展示和编辑的场景类
 */
public class ControlScene implements Marker, Cloneable {

    private static final String TAG = "ControlScene";

    /**
     * 手动触发场景
     */
    public static final int MODE_ONEKEY_CTRL = 1;

    /**
     * 定时场景
     */
    public static final int MODE_TIMRER_CTRL = 2;

    /**
     * 智能场景
     */
    public static final int MODE_INTELLIGENT_CTRL = 3;

    /**
     * clound type group
     */
    public static final String TYPE_GROUP = "group";
    /**
     * Values of enable. old2NewSceneForV5 writes "active" only for ENABLE_ON, and the V5
     * constructor maps "active" to 1 and any other status to 0.
     */
    public static final int ENABLE_OFF = 0;
    public static final int ENABLE_ON = 1;

    /**
     * Key of the CndBean in which a group trigger holds its list of sub-conditions; parseCnd
     * leaves entries with this key unconverted.
     */
    private static final String CONTAIN = "contain";

    /**
     * 只用作常量,用来表示默认的根节点.
     */
    private static final int DEFAULT_ROOT = -1;

    /**
     * 场景id
     */
    public int sceneId;

    /**
     * 场景关联的ZoneID
     */
    public int zone_id = DEFAULT_ROOT;
    public String icon = "icon_lights_on";
    public String name;

    public String desc = "";
    public String desc_video;

    /**
     * 延时时间
     */
    public int delay;

    /**
     * 定时
     */
    private Timer2 timing;

    // 是否是高级模式
    private Boolean mIsAdvanced;

    /**
     * 定时 优化后场景
     */
    private ArrayList<TriggerTimeRange> timing_v2 = new ArrayList<TriggerTimeRange>();

    /**
     * 行为列表
     */
    private ArrayList<InstructionWrapper> cmds = new ArrayList<InstructionWrapper>();

    /**
     * 触发条件
     */
    private ArrayList<IntelligentBean> trigger;

    /**
     * 标志是否是当前选的分支路
     */
    public int selFristId = -1;
    /**
     * The add*Trigger methods set this, together with selFristId, to the id of the sub-condition
     * just added, or to -1 when a first-level condition was added.
     */
    public int selSecondId = -1;
    /**
     * Set to true whenever an add*Trigger method changes the selection; nothing in this class sets
     * it back to false.
     */
    public boolean isSelectChange;

    /**
     * 是否启用
     */
    public int enable = 1;

    /**
     * 是否异常
     */
    public boolean isAbnormity;
    /**
     * 是否互斥
     */
    public boolean isMutex;

    /**
     * Whether classic-scene conditions are joined by AND. updateAssociate recomputes it from the
     * asso of the last trigger, and toggleAssociate flips it and writes the result into every
     * first-level trigger.
     */
    private boolean isAndAssociate = true;

    // 该变量是否确定是手动触发
    public boolean isSureOneKeyCtrl;

    /**
     * Last id handed out by addInstructionWithoutId. It starts at -1, so the first instruction
     * gets id 0 and each later one gets the next number.
     */
    private int maxId = -1;
    /**
     * One of the MODE_* values. It defaults to one-key and is reassigned by the constructors,
     * setMode and updateSceneMode.
     */
    private int mode = ControlScene.MODE_ONEKEY_CTRL;

    // 中控盒id，转换虚拟动作时使用
    private String mCboxId;

    /**
     * Only the first key of this map is read: readFrom and old2NewSceneForV5 use keyAt(0) as the
     * zone id in place of zone_id whenever the map is not empty.
     */
    public SparseArray<ArrayList<String>> mTempRooIdMap = new SparseArray<ArrayList<String>>(10);

    /**
     * These simple constructors set only the fields they are given. Everything else keeps its
     * declared default: mode is one-key, enable is 1, zone_id is -1, and timing and trigger are
     * null.
     */
    public ControlScene(int sceneId, String name) {
        this.sceneId = sceneId;
        this.name = name;
    }

    public ControlScene(int sceneId, String name, String icon) {
        this.sceneId = sceneId;
        this.name = name;
        this.icon = icon;
    }

    public ControlScene(int sceneId, String name, String icon, String desc) {
        this.sceneId = sceneId;
        this.name = name;
        this.icon = icon;
        this.desc = desc;
    }

    public ControlScene(int sceneId, String name, String icon, String desc, String desc_video) {
        this.sceneId = sceneId;
        this.name = name;
        this.icon = icon;
        this.desc = desc;
        this.desc_video = desc_video;
    }

    public ControlScene(SceneBeanForV5 bean) {
        // Builds the editable scene from a V5 bean. Integer.parseInt throws if bean.id is not
        // numeric. Triggers are converted before bean.out is read, because the door-lock branch
        // below calls getTriggerMDBFaceIDList, which reads this.trigger.
        this.sceneId = Integer.parseInt(bean.id);
        this.name = bean.name;
        this.icon = bean.icon;
        this.timing = null;

        // Only the exact status "active" enables the scene; a null status or any other status
        // gives 0.
        this.enable = "active".equals(bean.status) ? 1 : 0;
        this.desc = TextUtils.isEmpty(bean.description) ? "" : bean.description;
        // If this assignment throws, zone_id keeps its default of -1 and only a warning is logged.
        try {
            this.zone_id = bean.zone_id;
        } catch (Exception e) {
            Logs.warn(TAG, "zone_id is null!");
        }

        // This value has three states. It is null when the bean omits is_advanced, so that
        // isOldTrigger falls back to inspecting the triggers; otherwise it is true only for the
        // string "true".
        this.mIsAdvanced = bean.is_advanced == null ? null : "true".equals(bean.is_advanced);

        // 场景类型判断
        if (bean.condition != null || bean.on != null) {
            // A timer scene needs an on-entry of type "time" as the first element, so a non-null
            // on must hold at least one element. Any other content of condition or on makes an
            // intelligent scene.
            if (bean.on != null && bean.on.get(0) != null && "time".equals(bean.on.get(0).type)) {
                this.mode = MODE_TIMRER_CTRL;
                new2OldTimingForV5(bean.on);
            } else {
                this.mode = MODE_INTELLIGENT_CTRL;
                // Time windows come only from time_condition. When it is absent, timing_v2 is set
                // to null, and getTimingV2 later replaces that null with an empty list.
                if (bean.time_condition != null && bean.time_condition.get(0) != null) {
                    new2OldTimeFrameForV5(bean.time_condition);
                } else {
                    this.timing_v2 = null;
                }

                // Advanced condition lists take priority: bean.on is converted as normal triggers
                // only when condition is null.
                if (bean.condition != null) {
                    new2OldAdvancedTriggerForV5(bean.condition);
                } else {
                    new2OldNormalTriggerForV5(bean.on);
                }
            }
        } else {
            // With neither condition nor on, the scene is manual, and isSureOneKeyCtrl records
            // that this was decided from the bean.
            this.mode = MODE_ONEKEY_CTRL;
            this.isSureOneKeyCtrl = true;
            this.timing_v2 = null;
        }

        // cmds
        Gson gson = new GsonBuilder().setVersion(1.0).create();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        // Actions are read in order, and bean.out must be non-null. A "delay" action with
        // in_seconds sets the scene delay instead of becoming an instruction. Actions of any other
        // type than ctrl, including a delay with empty in_seconds, are dropped.
        for (SceneBeanForV5.ActionBean c : bean.out) {
            if (!TextUtils.isEmpty(c.in_seconds) && "delay".equals(c.type)) {
                this.delay = Integer.parseInt(c.in_seconds);
            } else if ("ctrl".equals(c.type)) {
                Instruction instruction = new Instruction();
                instruction.action = c.cmd;
                instruction.dev_id = c.device_id;
                instruction.payload = c.payload;
                // The connection string maps to instruction.type 1, 2 or 4. Anything else becomes
                // a virtual action of type 3, whose device_id is remembered as mCboxId so that
                // old2NewCmdsForV5 can restore it. The notice and SMS commands get fixed pseudo
                // device ids, so they are grouped under those names and not under the box id.
                if ("zigbee".equals(c.connection)) {
                    instruction.type = 1;
                } else if ("wifi".equals(c.connection)) {
                    instruction.type = 2;
                } else if ("bluetooth".equals(c.connection)) {
                    instruction.type = 4;
                } else {
                    this.mCboxId = c.device_id;
                    instruction.type = 3;
                    if ("/ctrl/sys/send_notice".equals(c.cmd)) {
                        instruction.dev_id = "sendNotice";
                    }

                    if ("/ctrl/sys/send_sms".equals(c.cmd)) {
                        instruction.dev_id = "sendSms";
                    }
                }

                if (c.extra != null) {
                    instruction.extra = gson.fromJson(c.extra, type);
                }

                // Unlock commands on a DoorLock whose firmware check fails need a user id in
                // extra. c.cmd must be non-null here, because equals is called on it.
                if (c.cmd.equals("dev/opera/unlocking") || c.cmd.equals("ctrl/unlocking")) {
                    DeviceBase device = DeviceCenter.getInstance().getDevice(c.device_id);
                    // 门锁固件不支持时，需要把人脸识别的用户id放到extra中
                    if ((device instanceof DoorLock) && !((DoorLock) device).isFirmwareSupported()) {
                        ArrayList<String> triggerMDBFaceIDList = getTriggerMDBFaceIDList();
                        if (triggerMDBFaceIDList == null || triggerMDBFaceIDList.isEmpty()) {
                            // When no face id is found in the triggers, this action is not added.
                            // The later actions in bean.out are still read.
                            continue;
                        }

                        if (instruction.extra == null) {
                            instruction.extra = new HashMap<String, String>();
                        }
                        // Only the first face id is used. For example, if the triggers carry face
                        // ids A then B, the action gets user_id A.
                        instruction.extra.put("user_id", triggerMDBFaceIDList.get(0));
                    }

                }

                // The instruction receives the next sequential id and is filed under the wrapper
                // for its dev_id. A wrapper is created the first time a dev_id is seen.
                this.addInstructionWithoutId(instruction);

            }
        }
    }

    /**
     * 通过服务器端的SceneData,转换成客户端的scene对象
     */
    public ControlScene(SceneData scene) {
        // Fields are assigned by reference, so this scene shares the timing objects of the
        // SceneData. The triggers go through toTrigger, which converts values in place on the same
        // list and returns it.
        this.sceneId = scene.id;
        this.name = scene.name;
        this.mode = scene.mode;
        if (this.mode == MODE_ONEKEY_CTRL) {
            this.isSureOneKeyCtrl = true;
        }
        this.icon = scene.icon;
        this.timing = scene.timing;
        this.timing_v2 = scene.timing_v2;
        this.enable = scene.enable;
        this.desc = scene.desc;
        this.delay = scene.delay;
        this.zone_id = scene.zone_id;

        if (scene.trigger != null) {
            // toTrigger turns the generic JSON values inside the conditions into typed values:
            // lists of IntelligentBean for groups, and numbers for plain conditions.
            this.trigger = toTrigger(scene.getTrigger());
        }

        // Each instruction is renumbered by addInstructionWithoutId, so any ids the SceneData
        // carried are replaced by 0, 1, 2 and so on.
        if (scene.cmds != null && !scene.cmds.isEmpty()) {
            for (Instruction instruction : scene.cmds) {
                this.addInstructionWithoutId(instruction);
            }
        }
    }

    /**
     * With old-style Timer2 timing, a timer scene counts as a point and an intelligent scene as a
     * range, while a one-key scene falls through to NONE. Otherwise only the first timing_v2 entry
     * decides. Calling getTimingV2 here also replaces a null list with an empty one.
     */
    public static TimeMode getTimeMode(ControlScene controlScene) {
        if (controlScene.isOldTiming()) {
            if (controlScene.getMode() == MODE_TIMRER_CTRL) {
                return TimeMode.POINT;
            } else if (controlScene.getMode() == MODE_INTELLIGENT_CTRL) {
                return TimeMode.RANGE;
            }
        } else {
            if (controlScene.getTimingV2() != null && !controlScene.getTimingV2().isEmpty()) {
                return getTimeMode(controlScene.getTimingV2().get(0));
            }
        }

        return TimeMode.NONE;
    }

    /**
     * A range needs a non-null end that differs from the begin. For example, begin 28800 and end
     * 64800 give RANGE, while a null end, or an end equal to the begin, gives POINT. trig_bgn_time
     * must be non-null whenever an end is present, because it is unboxed.
     */
    public static TimeMode getTimeMode(TriggerTimeRange triggerTimeRange) {
        if (triggerTimeRange != null) {
            if (triggerTimeRange.trig_end_time != null
                    && triggerTimeRange.trig_end_time.intValue() != triggerTimeRange.trig_bgn_time.intValue()) {
                return TimeMode.RANGE;
            } else {
                return TimeMode.POINT;
            }
        } else {
            return TimeMode.NONE;
        }
    }

    public enum TimeMode {
        POINT, RANGE, NONE
    }

    public Timer2 getTiming() {
        return timing;
    }

    public void setTiming(Timer2 timing) {
        this.timing = timing;
    }

    public ArrayList<TriggerTimeRange> getTimingV2() {
        // The method never returns null. A null list is replaced by a new empty list, which is
        // stored in the field, so callers can add to the result directly.
        if (timing_v2 == null) {
            this.timing_v2 = new ArrayList<TriggerTimeRange>();
        }
        return timing_v2;
    }

    public void setTimingV2(ArrayList<TriggerTimeRange> timingV2) {
        this.timing_v2 = timingV2;
    }

    public ArrayList<InstructionWrapper> getCmds() {
        return cmds;
    }

    public void setCmds(ArrayList<InstructionWrapper> cmds) {
        this.cmds = cmds;
    }

    public ArrayList<IntelligentBean> getTrigger() {
        return trigger;
    }

    public void setTrigger(ArrayList<IntelligentBean> trigger) {
        this.trigger = trigger;
    }

    public void updateAssociate() {
        // The relation resets to AND and is then taken from the asso of the last trigger; with no
        // triggers it stays AND. For example, three triggers whose last asso is OR make the scene
        // OR, whatever the other two hold.
        this.isAndAssociate = true;
        if (this.trigger == null || this.trigger.isEmpty()) {
            return;
        }

        boolean isTemp = this.trigger.get(trigger.size() - 1).asso == IntelligentBean.WITH;
        this.isAndAssociate = isTemp;
    }

    /**
     * 经典场景是否为and关系
     */
    public boolean isAndAssociate() {
        return isAndAssociate;
    }

    public boolean isOldTrigger() {
        // An explicit mIsAdvanced value wins. Otherwise the triggers count as advanced when any
        // entry is a group, or when an entry from the third one on has a different asso than the
        // second entry; the first entry's asso is ignored. Example: WITH, OR, WITH gives true,
        // while WITH, OR, OR gives false.
        if (mIsAdvanced != null) {
            return mIsAdvanced;
        }

        if (trigger == null) {
            return false;
        }

        if (trigger.isEmpty()) {
            return false;
        }

        for (int i = 0; i < trigger.size(); i++) {
            IntelligentBean v3trigger = trigger.get(i);
            if (TYPE_GROUP.equals(v3trigger.dev_id)) {
                return true;
            }

            if (trigger.size() > 2 && i >= 2) {
                if (v3trigger.asso != trigger.get(1).asso) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isOldTiming() {
        // Old-style timing means a non-null Timer2, regardless of what timing_v2 holds.
        return getTiming() != null;
    }

    public void toggleAssociate() {
        // The relation flips and is written into the asso of every first-level trigger, group
        // entries included. Sub-conditions inside a group keep their own asso.
        this.isAndAssociate = !isAndAssociate;
        ArrayList<IntelligentBean> devTriggerBeans = this.getTrigger();
        if (devTriggerBeans != null) {
            for (IntelligentBean it : devTriggerBeans) {
                it.asso = isAndAssociate ? IntelligentBean.WITH : IntelligentBean.OR;
            }
        }
    }

    /**
     * 修改条件
     *
     * @param conditionId 如果是单个条件，传入-1即可，若是一组条件，需传入条件的id
     */
    public void setTrigger(int sceneId, int conditionId, IntelligentBean newModel) {
        // Here sceneId is the id of a first-level trigger. With conditionId -1, the matching entry
        // is replaced and the method returns. Otherwise, for a group entry, the sub-condition with
        // that id is replaced in every contain list that holds it. A non-group entry with a
        // conditionId other than -1 is left unchanged.
        if (sceneId == DEFAULT_ROOT || trigger == null || trigger.isEmpty()) {
            return;
        }

        for (int i = 0; i < trigger.size(); i++) {
            IntelligentBean each = trigger.get(i);
            if (each != null && each.id == sceneId) {
                if (conditionId == DEFAULT_ROOT) {
                    this.trigger.set(i, newModel);
                    return;
                }

                if (TYPE_GROUP.equals(each.dev_id)) {
                    for (CndBean cndBean : each.getCndList()) {
                        if (cndBean == null) {
                            continue;
                        }

                        // The cast is unchecked: it relies on toTrigger, parseTrigger or the add
                        // methods having stored a list of IntelligentBean in the contain value.
                        ArrayList<IntelligentBean> cndGropuList = (ArrayList<IntelligentBean>) cndBean.getVal();
                        if (cndGropuList == null) {
                            continue;
                        }

                        for (int j = 0; j < cndGropuList.size(); j++) {
                            // Removing and then adding at j puts the new model in the same
                            // position. The break stops after the first match in this list only.
                            if (cndGropuList.get(j).id == conditionId) {
                                cndGropuList.remove(j);
                                cndGropuList.add(j, newModel);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取条件
     *
     * @param conditionId 如果是单个条件，传入-1即可，若是一组条件，需传入条件的id
     */
    public IntelligentBean getTrigger(int sceneId, int conditionId) {
        // The lookup mirrors setTrigger: conditionId -1 returns the first-level entry itself, and
        // any other id returns the first matching sub-condition among the group's contain lists.
        // With no match, the result is null.
        if (sceneId == DEFAULT_ROOT || trigger == null || trigger.isEmpty()) {
            return null;
        }

        for (int i = 0; i < trigger.size(); i++) {
            IntelligentBean each = trigger.get(i);
            if (each.id == sceneId) {
                if (conditionId == DEFAULT_ROOT) {
                    return each;
                }

                if (TYPE_GROUP.equals(each.dev_id)) {
                    for (CndBean cndBean : each.getCndList()) {
                        if (cndBean == null || cndBean.getVal() == null) {
                            continue;
                        }

                        ArrayList<IntelligentBean> cndGropuList = (ArrayList<IntelligentBean>) cndBean.getVal();
                        if (cndGropuList == null) {
                            continue;
                        }

                        for (IntelligentBean temp : cndGropuList) {
                            if (temp.id == conditionId) {
                                return temp;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 添加一级条件：preKey 为 -1 时追加到末尾，否则插入到 id 为 preKey 的条件之后
     */
    public void addFirstTrigger(int preKey, IntelligentBean newModel) {

        // Creates the list on first use. With preKey -1, the new model is appended. Otherwise it
        // is inserted right after the entry whose id is preKey; for example, ids 3, 5, 8 with
        // preKey 5 become 3, 5, new, 8. If no entry has that id, nothing is added and the
        // selection stays unchanged.
        if (this.trigger == null) {
            this.trigger = new ArrayList<IntelligentBean>();
        }

        int size = trigger.size();
        if (preKey != DEFAULT_ROOT) {
            for (int i = 0; i < size; i++) {
                if (preKey == trigger.get(i).id) {
                    this.trigger.add(i + 1, newModel);
                    selFristId = newModel.id;
                    // 这里清空二级id
                    selSecondId = -1;
                    isSelectChange = true;
                    break;
                }
            }
        } else {
            this.trigger.add(newModel);
            selFristId = newModel.id;
            // 这里清空二级id
            selSecondId = -1;
            isSelectChange = true;

        }
    }


    /**
     * 添加二级条件
     *
     * @param sceneId     一级条件的id，-1 时新建一个组
     * @param pCondition  组内条件的id，新条件插入到它之后；-1 时作为新的条件组合添加
     * @param secondGroup 要添加的条件
     */
    public void addSecondTrigger(int sceneId, int pCondition, IntelligentBean secondGroup) {
        // With sceneId -1, a new group holding the condition is appended. For an existing group,
        // pCondition -1 adds another contain entry holding just the new condition, while any other
        // pCondition inserts it after that id. For a non-group entry, a new group is created
        // directly after it.
        if (this.trigger == null) {
            this.trigger = new ArrayList<IntelligentBean>();
        }

        if (sceneId == DEFAULT_ROOT) {

            IntelligentBean group = new IntelligentBean(TYPE_GROUP);
            ArrayList<IntelligentBean> list = new ArrayList<IntelligentBean>();
            list.add(secondGroup);
            group.addCndBean(CONTAIN, 1, list);
            this.trigger.add(group);

            selFristId = group.id;
            selSecondId = secondGroup.id;
            isSelectChange = true;
        } else {
            for (int i = 0; i < trigger.size(); i++) {
                IntelligentBean each = trigger.get(i);
                if (each == null) {
                    continue;
                }

                if (each.id == sceneId) {
                    // 如果是组则加到后继.
                    if (TYPE_GROUP.equals(each.dev_id)) {
                        ArrayList<CndBean> cndList = each.getCndList();
                        if (pCondition == DEFAULT_ROOT) {
                            ArrayList<IntelligentBean> list = new ArrayList<IntelligentBean>();
                            list.add(secondGroup);
                            each.addCndBean(CONTAIN, 1, list);
                            selFristId = each.id;
                            selSecondId = secondGroup.id;
                            isSelectChange = true;
                        } else {
                            ArrayList<IntelligentBean> condiItems;
                            for (int j = 0; j < cndList.size(); j++) {
                                CndBean cndBean = cndList.get(j);
                                condiItems = (ArrayList<IntelligentBean>) cndBean.val;
                                // A contain entry without a list stops the scan of the remaining
                                // contain entries of this group.
                                if (condiItems == null) {
                                    break;
                                }

                                for (int k = 0; k < condiItems.size(); k++) {
                                    if (condiItems.get(k).id == pCondition) {
                                        condiItems.add(k + 1, secondGroup);
                                        selFristId = each.id;
                                        selSecondId = secondGroup.id;
                                        isSelectChange = true;
                                        // The break leaves only the inner loop, so the outer loop
                                        // keeps scanning later contain entries, and a pCondition
                                        // that appears in several of them gets the condition after
                                        // each one.
                                        break;
                                    }
                                }

                            }
                        }
                    } else {
                        IntelligentBean group = new IntelligentBean(TYPE_GROUP);
                        ArrayList<IntelligentBean> list = new ArrayList<IntelligentBean>();
                        list.add(secondGroup);
                        group.addCndBean(CONTAIN, 1, list);
                        // The new group is placed directly after the non-group entry that matched
                        // sceneId.
                        this.trigger.add(i + 1, group);
                        selFristId = group.id;
                        selSecondId = secondGroup.id;
                        isSelectChange = true;
                    }
                }

            }
        }
    }

    public IntelligentBean removeTrigger(int sceneId, int conditionId) {
        // First-level entries are scanned from the end. conditionId -1 removes and returns the
        // matching entry. In a group, the sub-condition with conditionId is removed from each
        // contain list, emptied contain entries are dropped, and the group goes once none remain.
        // The last sub-condition removed is returned, or null if none matched.
        if (trigger == null) {
            return null;
        }

        IntelligentBean tempBean = null;
        for (int k = trigger.size() - 1; k > -1; k--) {
            IntelligentBean each = trigger.get(k);

            if (sceneId == each.id) {
                if (conditionId == DEFAULT_ROOT) {
                    return this.trigger.remove(k);
                }
            } else {
                continue;
            }

            // 如果是组则移除组条件
            if (TYPE_GROUP.equals(each.dev_id)) {
                ArrayList<CndBean> cndList = each.getCndList();
                // A group without any cnd list is removed whole and returned.
                if (cndList == null) {
                    return this.trigger.remove(k);
                }

                // Contain entries are walked backwards so that cndList.remove(i) does not shift
                // entries still to be visited.
                for (int i = cndList.size() - 1; i > -1; i--) {
                    CndBean cndBean = cndList.get(i);
                    ArrayList<IntelligentBean> condiItems = (ArrayList<IntelligentBean>) cndBean.val;
                    // A contain entry without a list stops the scan, and the entries before it are
                    // left unvisited.
                    if (condiItems == null) {
                        break;
                    }

                    for (int j = 0; j < condiItems.size(); j++) {
                        IntelligentBean temp = condiItems.get(j);

                        if (temp.id == conditionId) {
                            tempBean = condiItems.remove(j);
                            break;
                        }
                    }

                    // 移除组内条件之后，如果该组已经为空，移除.
                    if (condiItems.isEmpty()) {
                        cndList.remove(i);
                    }
                }

                if (cndList.isEmpty()) {
                    trigger.remove(k);
                }

            }

        }
        return tempBean;
    }

    /**
     * 移除所有触发条件
     */
    public void removeIntelligent() {
        // trigger becomes null rather than empty. getTrigger then returns null, and the add
        // methods create a new list on their next call.
        this.trigger = null;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void updateSceneMode() {
        // With old Timer2 timing, the mode is left as it is. Otherwise a point time makes a timer
        // scene, a range makes an intelligent scene, and with no time the presence of triggers
        // decides between intelligent and one-key. Example: a single timing_v2 entry from 25200 to
        // 25200 is a POINT, so the scene becomes a timer scene.
        if (isOldTiming()) {
            return;
        }
        final TimeMode timeMode = getTimeMode(this);
        switch (timeMode) {
            case POINT:
                setMode(MODE_TIMRER_CTRL);
                break;
            case RANGE:
                setMode(MODE_INTELLIGENT_CTRL);
                break;
            case NONE:
                if (getTrigger() == null || getTrigger().isEmpty()) {
                    setMode(MODE_ONEKEY_CTRL);
                } else {
                    setMode(MODE_INTELLIGENT_CTRL);
                }
                break;
        }
    }

    private ArrayList<IntelligentBean> toTrigger(ArrayList<IntelligentBean> triggerBeans) {
        // The list is converted in place and the same list object is returned. For group entries,
        // each condition's val is replaced by a parsed list of IntelligentBean; for plain entries,
        // parseCnd coerces the numeric val.
        if (triggerBeans == null) {
            return null;
        }

        for (IntelligentBean bean : triggerBeans) {
            if (bean.cnd == null) {
                continue;
            }

            for (CndBean cndBean : bean.cnd) {
                if (TYPE_GROUP.equals(bean.dev_id)) {
                    // 如果是组,递归取条件
                    cndBean.val = parseTrigger(cndBean.val);
                } else {
                    parseCnd(cndBean);
                }
            }
        }

        return triggerBeans;
    }

    /**
     * @see #toTrigger(java.util.ArrayList)
     */
    private void parseCnd(CndBean cndBean) {

        // A value is coerced through its string form: temp and humi become float, and any other
        // key becomes int. For example, "25.6" under temp gives 25.6f, and "1.0" under another key
        // gives 1. contain entries and null keys are skipped. A value that does not parse keeps
        // its old form, and only an error is logged.
        if (cndBean == null || cndBean.key == null) {
            return;
        }

        if (CONTAIN.equals(cndBean.key)) {
            return;
        }

        try {
            String key = cndBean.key;
            if ("temp".equals(key) || "humi".equals(key)) {
                // 温湿度为小数
                cndBean.val = Double.valueOf(String.valueOf(cndBean.val)).floatValue();
            } else {
                cndBean.val = Double.valueOf(String.valueOf(cndBean.val)).intValue();
            }
        } catch (Exception e) {
            Logs.error(e.getMessage());
        }
    }

    /**
     * @see #toTrigger(java.util.ArrayList)
     */
    private ArrayList<IntelligentBean> parseTrigger(Object condition) {

        // The raw value makes a round trip through JSON so that Gson rebuilds it as typed
        // IntelligentBean objects. Nested groups are then handled recursively, and plain values
        // are coerced as in toTrigger. A null value comes back as null.
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<IntelligentBean>>() {
        }.getType();
        ArrayList<IntelligentBean> triggerBeans = gson.fromJson(gson.toJson(condition), type);

        if (triggerBeans == null) {
            return null;
        }

        for (IntelligentBean bean : triggerBeans) {
            if (bean == null || bean.dev_id == null) {
                continue;
            }

            if (bean.cnd == null) {
                continue;
            }

            for (CndBean cndBean : bean.cnd) {
                if (cndBean == null) {
                    continue;
                }

                if (TYPE_GROUP.equals(bean.dev_id)) {
                    // 如果是组,递归取条件
                    cndBean.val = parseTrigger(cndBean.val);
                } else {
                    parseCnd(cndBean);
                }
            }
        }

        return triggerBeans;
    }

    private void addInstructionWithoutId(Instruction instruction) {
        // Null is ignored. maxId is raised before it is assigned, so the ids follow the call order
        // across all devices.
        if (instruction == null) {
            return;
        }

        maxId++;
        instruction.id = maxId;

        addInternal(instruction);
    }

    /**
     * 更新某一个设备的命令
     */
    public void updateInstructions(String devId, List<Instruction> instructions) {

        // instructions 有可能为空，不能通过 instructions 是否为空来判断。
        if (instructions == null) {
            return;
        }

        // The device's instruction list is replaced by the given one. A device not yet present
        // gets a new wrapper at the end of cmds. An empty list leaves an empty wrapper in place
        // rather than removing it. No new ids are assigned here.
        InstructionWrapper cmdWrap = getInstructionWrap(devId);
        if (cmdWrap == null) {
            cmdWrap = new InstructionWrapper();
            cmdWrap.devId = devId;
            this.cmds.add(cmdWrap);
        }

        cmdWrap.instructions.clear();
        cmdWrap.instructions.addAll(instructions);
    }

    /**
     * 移除某个设备的所有指令
     */
    public void removeInstructionsBy(String devId) {
        if (devId == null) {
            return;
        }

        // 从cmds中去掉devId.
        int index = indexOfInstructionWrap(devId);
        if (index < 0) {
            return;
        }

        // The whole wrapper is dropped, so the device also disappears from getExcuteDevices and
        // old2NewSceneForV5.
        this.cmds.remove(index);

    }

    /**
     * Removes the instructions with the given action from one device, or the whole device when
     * action is empty. For switches and outlets, a key containing "ch" drops only that channel
     * from the payload. For central-box and unknown devices, an instruction goes only when key is
     * empty. Other categories remove it outright.
     */
    public void removeInstructionsBy(String devId, String action, String key) {
        if (devId == null) {
            return;
        }

        if (TextUtils.isEmpty(action)) {
            removeInstructionsBy(devId);
            return;
        }

        DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
        int index = indexOfInstructionWrap(devId);
        if (index < 0) {
            return;
        }

        // A device that DeviceCenter does not know is handled only for the sendSms and sendNotice
        // pseudo devices, which are wrapped in an UnknownDevice; any other unknown id leaves cmds
        // untouched.
        if (device == null && index >= 0) {
            if (devId.equals("sendSms") || devId.equals("sendNotice")) {
                device = new UnknownDevice(devId, -1);
            } else {
                return;
            }
        }

        ArrayList<Instruction> instructs = this.cmds.get(index).instructions;
        if (instructs == null) {
            return;
        }

        // The list is walked backwards so that removing instruction i does not shift the ones
        // still to be checked. removeCmd drops the wrapper only when index 0 empties the list,
        // which also ends the loop.
        for (int i = instructs.size() - 1; i >= 0; i--) {
            Instruction instruction = instructs.get(i);
            if (instruction.action.equals(action)) {
                switch (device.category) {
                    case Switcher:
                        if (key != null && key.contains("ch")) { // 根据key删除渠道
                            resetSwitch(key, index, instructs, instruction, i);
                        } else {
                            removeCmd(instructs, i, index);
                        }
                        break;
                    case Outlet:
                        if (key != null && key.contains("ch")) { // 根据key删除渠道
                            resetOutlet(key, index, instructs, instruction, i);
                        } else {
                            removeCmd(instructs, i, index);
                        }
                        break;
                    case CentralBox:
                    case Unknown:
                        removeCmdIfChannelIsEmpty(key, instructs, i, index);
                        break;

                    default:
                        removeCmd(instructs, i, index);
                        break;
                }
            }
        }
    }

    private void resetOutlet(String channel, int cmdsIndex, ArrayList<Instruction> instructs, Instruction instruction, int iii) {
        // The channel list is parsed from the payload and written back without the given channel.
        // For example, channels [x, y] with channel x leave a payload for [y]. When no channel is
        // left, the instruction is removed through removeCmd. A payload that does not parse, or
        // one without channels, leaves the instruction unchanged.
        String payload = instruction.payload;
        ChannelsRequest cr = (ChannelsRequest) new ChannelsRequest().fromJson(payload);
        if (cr == null) {
            return;
        }

        String[] channels = cr.channels;
        if (channels == null) {
            return;
        }

        ArrayList<String> channelsOut = new ArrayList<String>();
        for (String chan : channels) {
            if (!chan.equals(channel)) {
                channelsOut.add(chan);
            }
        }

        if (channelsOut.isEmpty()) {
            removeCmd(instructs, iii, cmdsIndex);
        } else {
            payload = new ChannelsRequest(channelsOut.toArray(new String[0])).toJson();
            instruction.payload = payload;
        }
    }

    private void resetSwitch(String channel, int cmdsIndex, ArrayList<Instruction> instructs, Instruction instruction, int iii) {
        // Channels are removed the same way as in resetOutlet, but the switch request type is used
        // to parse and rebuild the payload.
        String payload = instruction.payload;
        SwitchChannelsReq cr = (SwitchChannelsReq) new SwitchChannelsReq(null).fromJson(payload);
        if (cr == null) {
            return;
        }

        String[] channels = cr.channels;
        if (channels == null) {
            return;
        }

        ArrayList<String> channelsOut = new ArrayList<String>();
        for (String chan : channels) {
            if (!chan.equals(channel)) {
                channelsOut.add(chan);
            }
        }

        if (channelsOut.isEmpty()) {
            removeCmd(instructs, iii, cmdsIndex);
        } else {
            payload = new SwitchChannelsReq(channelsOut.toArray(new String[0])).toJson();
            instruction.payload = payload;
        }
    }

    private void removeCmdIfChannelIsEmpty(String action, ArrayList<Instruction> instructs, int iii, int cmdsIndex) {
        // Receives the caller's key in its action parameter. The instruction is removed only when
        // that key is empty; with a key, nothing changes.
        if (TextUtils.isEmpty(action)) { // 没有填渠道 直接删除
            removeCmd(instructs, iii, cmdsIndex);
        }
    }

    private void removeCmd(ArrayList<Instruction> instructs, int iii, int instructionIndex) {
        // Removes one instruction and, when that empties the list, removes the device's wrapper at
        // instructionIndex. The index must still refer to the wrapper that owns instructs.
        instructs.remove(iii);
        if (instructs.isEmpty()) {
            this.cmds.remove(instructionIndex);
        }
    }

    /**
     * 获取指令资源组的值
     */
    public InstructionWrapper get(int position) {
        // An out-of-range position gives null instead of an exception.
        if (position >= 0 && position < cmds.size()) {
            return cmds.get(position);
        } else {
            return null;
        }

    }

    public List<Instruction> getInstructionsBy(String devId) {
        // The result is a shallow copy of the device's list, or a new empty list, so adding to it
        // or removing from it does not change cmds. The Instruction objects inside are shared with
        // the scene.
        InstructionWrapper cmdWrap = getInstructionWrap(devId);
        if (cmdWrap == null) {
            return new ArrayList<Instruction>();
        } else {
            return (List<Instruction>) cmdWrap.instructions.clone();
        }

    }

    /**
     * 获取所有触发条件中的设备
     */
    public List<String> getTriggerDevices() {
        // Device ids are collected from the first-level triggers. For a group, only the
        // sub-conditions in its first contain entry are read. Duplicates are kept. Example: a
        // plain trigger on A and a group whose first contain list holds B and C give [A, B, C].
        List<String> results = new ArrayList<String>();
        if (trigger == null || trigger.isEmpty()) {
            return results;
        }

        for (IntelligentBean triggerBean : trigger) {
            if (TYPE_GROUP.equals(triggerBean.dev_id)) {
                // 第一个子节点中放置的就是多级联动
                CndBean cndBean = triggerBean.cnd.get(0);
                ArrayList<IntelligentBean> subList = (ArrayList<IntelligentBean>) cndBean.val;
                for (IntelligentBean subBean : subList) {
                    results.add(subBean.dev_id);
                }
            } else {
                results.add(triggerBean.dev_id);
            }
        }
        return results;
    }

    /**
     * 获取所有的执行的设备方法
     */
    public List<String> getExcuteDevices() {
        // Returns the devId of each wrapper in cmds order, skipping the sendSms and sendNotice
        // pseudo devices, which have no entry in DeviceCenter.
        List<String> results = new ArrayList<String>();
        if (cmds == null || cmds.isEmpty()) {
            return results;
        }

        for (InstructionWrapper cmBean : cmds) {
            // 和中控盒相关action不需要处理
            if (cmBean.devId.equals("sendSms") || cmBean.devId.equals("sendNotice")) {
                continue;
            }

            results.add(cmBean.devId);
        }
        return results;
    }

    /**
     * 检查参与的设备是否存在
     */
    public boolean checkHasAbnormalDevices(ControlScene controlScene) {
        // Returns true as soon as any trigger device id or action device id is missing from
        // DeviceCenter. It checks the scene passed in, not this one.
        List<String> triggerDeviceIds = controlScene.getTriggerDevices();
        for (String devIdString : triggerDeviceIds) {
            if (!assertDeviceExist(devIdString)) {
                return true;
            }
        }

        List<String> excuteDeviceIds = controlScene.getExcuteDevices();
        for (String devIdString : excuteDeviceIds) {
            if (!assertDeviceExist(devIdString)) {
                return true;
            }
        }

        return false;
    }

    private boolean assertDeviceExist(String devIdString) {
        return DeviceCenter.getInstance().indexOfDevice(devIdString) >= 0;
    }

    /**
     * 使用源对象的值
     */
    public void readFrom(ControlScene source) {
        // Fields are copied by reference, so both scenes then share the same trigger, timing and
        // cmds lists. sceneId, desc_video, the selection fields, isAndAssociate and maxId are not
        // copied.
        name = source.name;
        timing = source.timing;
        timing_v2 = source.timing_v2;
        trigger = source.trigger;
        mode = source.mode;
        enable = source.enable;
        icon = source.icon;
        // zone_id is taken from the first key of source.mTempRooIdMap, or from source.zone_id
        // when that map is empty.
        zone_id = source.mTempRooIdMap.size() > 0 ? source.mTempRooIdMap.keyAt(0) : source.zone_id;
        cmds = source.cmds;
        isAbnormity = source.isAbnormity;
        isMutex = source.isMutex;
        desc = source.desc;
        isSureOneKeyCtrl = source.isSureOneKeyCtrl;
        delay = source.delay;
        mIsAdvanced = source.mIsAdvanced;
        mCboxId = source.mCboxId;
    }

    @Override
    public ControlScene clone() throws CloneNotSupportedException {
        // super.clone first copies every field shallowly. The timing, timing_v2, trigger and cmds
        // lists are then replaced with new lists of cloned elements, so adding to or removing from
        // the clone's lists does not change this scene. mTempRooIdMap is not reassigned, so the
        // clone shares it.
        ControlScene clone = (ControlScene) super.clone();
        clone.sceneId = sceneId;
        clone.name = name;
        if (timing != null) {
            clone.timing = timing.clone();
        }

        if (timing_v2 != null) {
            clone.timing_v2 = getCloneTimingList(timing_v2);
        }

        if (trigger != null) {
            clone.trigger = SceneIds.cloneBeans(trigger);
        }

        clone.mode = mode;
        clone.enable = enable;
        clone.icon = icon;
        clone.zone_id = zone_id;
        clone.mCboxId = mCboxId;
        clone.mIsAdvanced = mIsAdvanced;
        if (cmds != null) {
            ArrayList<InstructionWrapper> cmdsTemp = new ArrayList<InstructionWrapper>(cmds.size());
            for (InstructionWrapper cmd : cmds) {
                InstructionWrapper temp = (InstructionWrapper) cmd.clone();
                cmdsTemp.add(temp);
            }

            clone.cmds = cmdsTemp;
        }

        return clone;
    }

    private ArrayList<TriggerTimeRange> getCloneTimingList(ArrayList<TriggerTimeRange> timing_v2) {
        // An entry whose clone throws is logged and left out, so the copy can be shorter than the
        // source.
        ArrayList<TriggerTimeRange> result = new ArrayList<TriggerTimeRange>();
        for (TriggerTimeRange itTiming : timing_v2) {
            try {
                result.add(itTiming.clone());
            } catch (CloneNotSupportedException e) {
                Logs.error(e.getMessage());
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // The hash depends only on sceneId, consistent with equals. For example, sceneId 5 gives
        // 31 + 5 = 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + sceneId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Two scenes are equal when they have the same class and the same sceneId, whatever their
        // contents, so a clone is equal to its source even after it is edited.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ControlScene other = (ControlScene) obj;
        if (sceneId != other.sceneId)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ControlScene{" +
                "sceneId=" + sceneId +
                ", zone_id=" + zone_id +
                ", timing=" + timing +
                ", timing2=" + timing_v2 +
                ", trigger=" + trigger +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", cmds=" + cmds +
                ", enable=" + enable +
                ", isAbnormity=" + isAbnormity +
                ", isMutex=" + isMutex +
                ", mode=" + mode +
                '}';
    }

    /**
     * 获取指定设备的指令资源组的值
     */
    private InstructionWrapper getInstructionWrap(String devId) {
        int index = indexOfInstructionWrap(devId);
        if (index < 0) {
            return null;
        }

        return this.cmds.get(index);
    }

    /**
     * 查找指定设备的资源索引
     */
    private int indexOfInstructionWrap(String devId) {
        // Linear search for the first wrapper whose devId matches. A null devId or no match gives
        // -1, and null wrappers are skipped.
        if (devId == null) {
            return -1;
        }

        for (int i = 0; i < cmds.size(); i++) {
            InstructionWrapper cmdWrap = cmds.get(i);
            if (cmdWrap == null) {
                continue;
            }

            if (devId.equals(cmdWrap.devId)) {
                return i;
            }
        }

        return -1;
    }

    private void addInternal(Instruction instruction) {
        // The instruction is appended to the device's existing wrapper, or to a new wrapper added
        // at the end of cmds, so wrappers keep the order in which their devices were first seen.
        InstructionWrapper cmdWrap = getInstructionWrap(instruction.dev_id);
        if (cmdWrap == null) {
            cmdWrap = new InstructionWrapper();
            cmdWrap.devId = instruction.dev_id;
            this.cmds.add(cmdWrap);
        }

        cmdWrap.instructions.add(instruction);
    }

    /**
     * 检查操作的总个数 必须少于50
     */
    public boolean checkOperation() {
        // Instructions are counted across all wrappers. For example, wrappers holding 30 and 19
        // instructions give 49 and pass, while 30 and 20 give 50 and fail. An empty or null cmds
        // passes.
        int size = 0;
        if (cmds == null || cmds.isEmpty()) {
            return true;
        }

        for (InstructionWrapper in : cmds) {
            if (in != null && in.instructions != null) {
                size += in.instructions.size();
            }
        }

        return size < 50;
    }

    /**
     * 检查用户是否关联要触发的条件
     */
    public boolean checkTrigger() {
        return true;
    }

    /**
     * 指令封装类
     */
    public class InstructionWrapper implements Cloneable {
        /**
         * The instructions of the one device named by devId, in insertion order. The constructor
         * creates the list empty.
         */
        public ArrayList<Instruction> instructions;
        public String devId;

        public InstructionWrapper() {
            instructions = new ArrayList<Instruction>();
        }

        /**
         * The copy gets a new list of cloned instructions, so adding to or removing from either
         * wrapper's list does not affect the other.
         */
        public Object clone() throws CloneNotSupportedException {
            InstructionWrapper clone = (InstructionWrapper) super.clone();
            clone.devId = devId;
            clone.instructions = new ArrayList<Instruction>();
            for (Instruction instruction : instructions) {
                clone.instructions.add((Instruction) instruction.clone());
            }

            return clone;
        }

        @Override
        public String toString() {
            return "InstructionWrapper{" +
                    "instructions=" + instructions +
                    ", devId='" + devId + '\'' +
                    '}';
        }
    }

    /**
     * Fixes the answer of isOldTrigger, and with it the is_advanced value that old2NewSceneForV5
     * writes.
     */
    public void setIsAdvanced(boolean isAdvanced) {
        this.mIsAdvanced = isAdvanced;
    }

    /**
     * old2NewCmdsForV5 writes this id as device_id for type-3 actions.
     */
    public void setCboxId(String cboxId) {
        this.mCboxId = cboxId;
    }

    // ////////////////////////////////////////////////////////
    // the following for old and new trigger/condition
    // ////////////////////////////////////////////////////////

    private void new2OldNormalTriggerForV5(List<SceneBeanForV5.TriggerBean> conditions) {
        // Simple on-conditions become first-level triggers. left is split on dots, with index 1 as
        // the device id and index 3 as the key, so it needs at least four parts;
        // "device.d1.attr.temp" gives device d1 and key temp. The first trigger gets WITH and
        // later ones OR. A condition in the same group as the previous one becomes another CndBean
        // on the last trigger.
        trigger = new ArrayList<IntelligentBean>(conditions.size());
        for (int i = 0; i < conditions.size(); i++) {
            SceneBeanForV5.TriggerBean c = conditions.get(i);
            String[] leftArray = c.left.split("\\.");
            IntelligentBean tempBean = new IntelligentBean(leftArray[1]);
            if (i == 0) {
                tempBean.asso = IntelligentBean.WITH;
            } else {
                tempBean.asso = IntelligentBean.OR;
            }

            CndBean cndBean = new CndBean();
            cndBean.key = leftArray[3];
            cndBean.cmp = SceneBeanForV5.Compare.getCompareValue(c.opt);
            cndBean.val = c.right;
            parseCnd(cndBean);
            if (i != 0) {
                // 1.根据分组做处理
                SceneBeanForV5.TriggerBean preC = conditions.get(i - 1);
                if (preC.group != null && preC.group.equals(c.group)) {
                    IntelligentBean tBean = trigger.get(trigger.size() - 1);
                    // 2.添加到cndList中,因为没有组，默认都在第一个组中
                    tBean.addCndBean(cndBean);
                } else {
                    tempBean.addCndBean(cndBean);
                    trigger.add(tempBean);
                }
            } else {
                tempBean.addCndBean(cndBean);
                trigger.add(tempBean);
            }
        }
    }

    /**
     * Each inner list is sorted and then becomes either one group entry, when its first element is
     * marked grouped, or a run of plain entries. The asso of the first entry of a list comes from
     * the conjunction of the last element of the previous list. Within a list, the asso comes from
     * the previous element's conjunction.
     */
    private void new2OldAdvancedTriggerForV5(ArrayList<ArrayList<SceneBeanForV5.ConditionBean>> condition) {
        if (condition.size() == 1) {
            this.trigger = new ArrayList<IntelligentBean>(condition.get(0).size());
        } else {
            this.trigger = new ArrayList<IntelligentBean>(condition.size());
        }

        for (int m = 0; m < condition.size(); m++) {

            ArrayList<SceneBeanForV5.ConditionBean> conditions = condition.get(m);
            // Sorting can change the order of the list, and through the comparator it can also
            // swap conjunctions between elements.
            Collections.sort(conditions, new ConditionOrderComparator());
            // Whether the list is a group is decided by its first element after sorting.
            if ("true".equals(conditions.get(0).grouped)) { // 分组
                IntelligentBean gustTrigger = new IntelligentBean(TYPE_GROUP);
                if (m == 0) {
                    gustTrigger.asso = 1;
                } else {
                    gustTrigger.asso = "AND".equals(condition.get(m - 1).get(condition.get(m - 1).size() - 1).conjunction)
                            ? IntelligentBean.WITH : IntelligentBean.OR;
                }

                // 1.2 创建第一个条件组合
                CndBean cndBean = new CndBean();
                ArrayList<IntelligentBean> cndGroup = new ArrayList<IntelligentBean>(conditions.size());
                cndBean.cmp = 1;
                cndBean.key = CONTAIN;
                cndBean.val = cndGroup;
                gustTrigger.addCndBean(cndBean);

                for (int i = 0; i < conditions.size(); i++) {
                    SceneBeanForV5.ConditionBean c = conditions.get(i);
                    String[] leftArray = c.left.split("\\.");
                    // A left without dots is a subjoin: addSubjoinCondition attaches it to the
                    // first CndBean of the last sub-condition when its group matches the previous
                    // element's.
                    if (leftArray.length == 1) { // 特殊处理
                        IntelligentBean tInterBean = cndGroup.get(cndGroup.size() - 1);
                        addSubjoinCondition(tInterBean, c, conditions.get(i - 1).group);
                        continue;
                    }

                    IntelligentBean tempBean = new IntelligentBean(leftArray[1]);
                    if (i == 0) {
                        tempBean.asso = 1;
                    } else {
                        tempBean.asso = "AND".equals(conditions.get(i - 1
                        ).conjunction) ? IntelligentBean.WITH : IntelligentBean.OR;
                    }

                    // With fewer than four parts, the sub-condition is added without any CndBean
                    // and the whole conversion returns here, so later lists are not read.
                    if (leftArray.length < 4) {
                        cndGroup.add(tempBean);
                        Logs.debug(TAG, "advanced condition left format err == " + name);
                        return;
                    }

                    // 1.1 创建具体的条件
                    CndBean temp = new CndBean();
                    temp.key = leftArray[3];
                    temp.cmp = SceneBeanForV5.Compare.getCompareValue(c.opt);
                    temp.val = c.right;
                    parseCnd(temp);

                    if (i != 0) {
                        // 1.根据分组做处理
                        SceneBeanForV5.ConditionBean preC = conditions.get(i - 1);
                        // A condition in the same group as the previous element becomes another
                        // CndBean on the last sub-condition instead of a new sub-condition.
                        if (preC.group != null && preC.group.equals(c.group)) {
                            IntelligentBean tBean = cndGroup.get(cndGroup.size() - 1);
                            // 2.添加到cndList中,因为没有组，默认都在第一个组中
                            tBean.addCndBean(temp);
                            continue;
                        }
                    }
                    tempBean.addCndBean(temp);
                    cndGroup.add(tempBean);
                }
                trigger.add(gustTrigger);
            } else { // 不分组
                // In the ungrouped branch, entries are appended directly to trigger.
                for (int i = 0; i < conditions.size(); i++) {
                    SceneBeanForV5.ConditionBean c = conditions.get(i);
                    String[] leftArray = c.left.split("\\.");
                    // A left without dots becomes a subjoin of the last trigger. It is dropped
                    // when it is the first element or when trigger is still empty.
                    if (leftArray.length == 1) {
                        if (i != 0 && !CollectionUtils.isEmpty(trigger)) {
                            IntelligentBean tInterBean = trigger.get(trigger.size() - 1);
                            addSubjoinCondition(tInterBean, c, conditions.get(i - 1).group);
                        }
                        continue;
                    }

                    IntelligentBean tempBean = new IntelligentBean(leftArray[1]);
                    if (m == 0 && i == 0) {
                        tempBean.asso = IntelligentBean.WITH;
                    } else {
                        if (m > 0 && i == 0) {
                            tempBean.asso = "AND".equals(condition.get(m - 1).get(condition.get(m - 1).size() - 1).conjunction) ?
                                    IntelligentBean.WITH : IntelligentBean.OR;
                        } else {
                            tempBean.asso = "AND".equals(conditions
                                    .get(i - 1).conjunction) ? IntelligentBean.WITH : IntelligentBean.OR;
                        }

                    }

                    // As in the grouped branch, a short left adds the entry without any CndBean
                    // and ends the conversion.
                    if (leftArray.length < 4) {
                        trigger.add(tempBean);
                        Logs.debug(TAG, "normal condition left format err == " + name);
                        return;
                    }

                    // 1.1 创建具体的条件
                    CndBean temp = new CndBean();
                    temp.key = leftArray[3];
                    temp.cmp = SceneBeanForV5.Compare.getCompareValue(c.opt);
                    temp.val = c.right;
                    parseCnd(temp);

                    if (i != 0) {
                        // 1.根据分组做处理
                        SceneBeanForV5.ConditionBean preC = conditions.get(i - 1);
                        if (preC.group != null && preC.group.equals(c.group)) {
                            IntelligentBean tBean = trigger.get(trigger.size() - 1);
                            // 2.添加到cndList中,因为没有组，默认都在第一个组中
                            tBean.addCndBean(temp);
                            continue;
                        }
                    }

                    // Across list boundaries, when the previous list held exactly one condition in
                    // the same group, this condition joins the last trigger instead of starting a
                    // new one.
                    if (m != 0) {
                        ArrayList<SceneBeanForV5.ConditionBean> pre = condition.get(m - 1);
                        if (pre.size() == 1) {
                            SceneBeanForV5.ConditionBean preC = pre.get(0);
                            if (preC.group != null && preC.group.equals(c.group)) {
                                IntelligentBean tBean = trigger.get(trigger.size() - 1);
                                // 2.添加到cndList中,因为没有组，默认都在第一个组中
                                tBean.addCndBean(temp);
                                continue;
                            }
                        }
                    }

                    // 2.添加到cndList中,因为没有组，默认都在第一个组中
                    tempBean.addCndBean(temp);
                    trigger.add(tempBean);
                }
            }

        }

    }

    private void new2OldTimeFrameForV5(ArrayList<ArrayList<SceneBeanForV5.TimeConditionBean>> time_condition) {
        // Each inner list becomes one TriggerTimeRange, appended to timing_v2. time.now sets the
        // date bounds in epoch seconds, time.now.ofDay sets the daily window in seconds of day,
        // time.now.isHoloDay sets skip_holiday_valid, and time.now.ofWeek fills week_valid.
        for (int i = 0; i < time_condition.size(); i++) {
            ArrayList<SceneBeanForV5.TimeConditionBean> tCondition = time_condition.get(i);

            TriggerTimeRange timeFrame = new TriggerTimeRange();
            timeFrame.repeat = new TimeRange();
            timeFrame.repeat.skip_holiday_valid = false;
            for (int j = 0; j < tCondition.size(); j++) {
                SceneBeanForV5.TimeConditionBean tBean = tCondition.get(j);
                if ("time.now".equals(tBean.left)) {
                    // Only ">" marks the begin; any other opt is taken as the end.
                    if (">".equals(tBean.opt)) {
                        timeFrame.repeat.begin_time = (int) (DateUtils.parseDate(tBean.right).getTime() / 1000);
                    } else {
                        timeFrame.repeat.end_time = (int) (DateUtils.parseDate(tBean.right).getTime() / 1000);
                    }
                }

                if ("time.now.ofDay".equals(tBean.left)) {
                    String[] tempArray = tBean.right.split(":");
                    // The time must have three parts. For example, "07:30:15" gives 7*3600 + 30*60
                    // + 15 = 27015 seconds.
                    int hourSec = Integer.parseInt(tempArray[0]) * 60 * 60;
                    int minuteSec = Integer.parseInt(tempArray[1]) * 60;
                    int secondSec = Integer.parseInt(tempArray[2]);
                    if (">".equals(tBean.opt)) {
                        timeFrame.trig_bgn_time = hourSec + minuteSec + secondSec;
                    } else {
                        timeFrame.trig_end_time = hourSec + minuteSec + secondSec;
                    }
                }

                // The flag is set as soon as the condition is present; its right-hand value is not
                // read.
                if ("time.now.isHoloDay".equals(tBean.left)) {
                    timeFrame.repeat.skip_holiday_valid = true;
                }

                if ("time.now.ofWeek".equals(tBean.left)) {
                    // 1,2,3,4,5,6,0
                    String[] weeks = tBean.right.split(",");
                    for (String week : weeks) {
                        // A 0 is stored as 7; for example, "1,2,0" gives [1, 2, 7].
                        if ("0".equals(week)) {
                            week = "7";
                        }
                        timeFrame.repeat.week_valid.add(Integer.parseInt(week));
                    }
                }
            }

            // A missing daily begin defaults to 0 and a missing end to 86399 (23:59:59), so the
            // window covers the whole day.
            if (timeFrame.trig_bgn_time == null) {
                timeFrame.trig_bgn_time = 0;
            }
            if (timeFrame.trig_end_time == null) {
                timeFrame.trig_end_time = 23 * 3600 + 59 * 60 + 59;
            }

            timing_v2.add(timeFrame);
        }
    }

    /**
     * 把 V5 的定时条件转换为 TriggerTimeRange。
     * of_day 可能是单个时间，也可能是逗号分隔的多个时间，每个时间各生成一个 TriggerTimeRange。
     */
    private void new2OldTimingForV5(List<SceneBeanForV5.TriggerBean> conditions) {
        // Each on-trigger adds entries to timing_v2. start, when present, sets both the date bound
        // and the time of day. of_week fills week_valid from a range or a list. of_day adds one
        // copy per comma-separated time. The end bounds are cleared, so getTimeMode sees each
        // entry as a point.
        for (int i = 0; i < conditions.size(); i++) {
            SceneBeanForV5.TriggerBean bean = conditions.get(i);
            TriggerTimeRange timeFrame = new TriggerTimeRange();
            timeFrame.repeat = new TimeRange();
            timeFrame.trig_end_time = null;
            timeFrame.repeat.end_time = null;

            // 带起始日期的定时
            if (!TextUtils.isEmpty(bean.start)) {
                timeFrame.repeat.begin_time = (int) (DateUtils.parseDate(bean.start).getTime() / 1000);
                // The time of day comes from the getHours, getMinutes and getSeconds getters of
                // Date, which use the default time zone. For example, 08:15:30 gives 28800 + 900 +
                // 30 = 29730.
                timeFrame.trig_bgn_time = DateUtils.parseDate(bean.start).getHours() * 60 * 60
                        + DateUtils.parseDate(bean.start).getMinutes() * 60 + DateUtils.parseDate(bean.start).getSeconds();
            }

            if (!TextUtils.isEmpty(bean.of_week)) {
                // 1-6
                if (bean.of_week.contains("-")) {
                    // The range form is read as one digit, a separator and the rest, so "1-5"
                    // gives start 1 and end 5. Filling from the end with add(0, j) produces
                    // ascending order, while a 0 is appended as 7 at the end; "0-6" gives [1, 2,
                    // 3, 4, 5, 6, 7].
                    int start = Integer.parseInt(bean.of_week.substring(0, 1));
                    int end = Integer.parseInt(bean.of_week.substring(2));

                    for (int j = end; j >= start; j--) {
                        if (j == 0) {
                            timeFrame.repeat.week_valid.add(7);
                        } else {
                            timeFrame.repeat.week_valid.add(0, j);
                        }
                    }
                } else {
                    // 1,2,3,4,5,6,0
                    String[] weeks = bean.of_week.split(",");
                    for (String week : weeks) {
                        if ("0".equals(week)) {
                            week = "7";
                        }

                        // A part that is not a number is logged and skipped.
                        try {
                            timeFrame.repeat.week_valid.add(Integer.parseInt(week));
                        } catch (Exception e) {
                            Logs.error(e.getMessage());
                        }

                    }
                }

            }

            // Only the exact string "true" turns on holiday skipping.
            if (!TextUtils.isEmpty(bean.skip_holiday) && "true".equals(bean.skip_holiday)) {
                timeFrame.repeat.skip_holiday_valid = true;
            } else {
                timeFrame.repeat.skip_holiday_valid = false;
            }

            // of_day 可能是逗号分隔的多个时间
            if (!TextUtils.isEmpty(bean.of_day)) {
                String[] singleArray = bean.of_day.split(",");
                // Each time gets its own clone, which shares the week and holiday settings. For
                // example, "07:00:00,19:30:00" adds two entries, at 25200 and 70200 seconds.
                if (singleArray.length > 0) {
                    for (String ofDay : singleArray) {
                        try {
                            TriggerTimeRange timeFrameTemp = timeFrame.clone();
                            String[] tempArray = ofDay.split(":");
                            timeFrameTemp.trig_bgn_time = Integer.parseInt(tempArray[0]) * 60 * 60
                                    + Integer.parseInt(tempArray[1]) * 60
                                    + Integer.parseInt(tempArray[2]);
                            timing_v2.add(timeFrameTemp);
                        } catch (CloneNotSupportedException e) {
                            Logs.error(e.getMessage());
                        }
                    }
                    // continue skips the add below, because each clone has already been added; the
                    // template timeFrame itself is not stored.
                    continue;
                } else {
                    String[] ofDayList = bean.of_day.split(":");
                    timeFrame.trig_bgn_time = Integer.parseInt(ofDayList[0]) * 60 * 60
                            + Integer.parseInt(ofDayList[1]) * 60
                            + Integer.parseInt(ofDayList[2]);
                }

            }

            timing_v2.add(timeFrame);
        }
    }

    /**
     * 把旧版本的Scene对象转换为新版本的Scene,用于更新Scene.
     */
    public SceneBeanForV5 old2NewSceneForV5() {
        // The V5 bean for saving. id is set only for a positive sceneId. The mode decides which of
        // on, condition and time_condition are filled: one-key clears all three, timer writes one
        // on-trigger per timing_v2 entry, and intelligent writes condition plus time_condition
        // when windows exist.
        SceneBeanForV5 scene = new SceneBeanForV5();
        if (sceneId > 0) {
            scene.id = String.valueOf(sceneId);
        }

        // home_id is taken from FamilyManager, not from the scene itself.
        scene.home_id = String.valueOf(FamilyManager.getId());
        scene.name = name;
        scene.icon = icon;
        scene.status = enable == ENABLE_ON ? "active" : "disabled";
        scene.description = desc;
        if (mTempRooIdMap != null && mTempRooIdMap.size() > 0) {
            scene.zone_id = mTempRooIdMap.keyAt(0);
        } else {
            scene.zone_id = zone_id;
        }

        // 按场景模式转换条件
        switch (mode) {
            case MODE_ONEKEY_CTRL:
                scene.on = null;
                scene.time_condition = null;
                scene.condition = null;
                break;
            case MODE_TIMRER_CTRL:
                scene.time_condition = null;
                scene.condition = null;
                scene.on = new ArrayList<SceneBeanForV5.TriggerBean>(timing_v2.size());
                for (TriggerTimeRange trigger : timing_v2) {
                    scene.on.add(old2NewTimingForV5(trigger));
                }
                break;
            case MODE_INTELLIGENT_CTRL:
                scene.on = null;
                // is_advanced follows isOldTrigger, so a value set through setIsAdvanced is
                // written back as it is.
                if (isOldTrigger()) {
                    scene.is_advanced = "true";
                } else {
                    scene.is_advanced = "false";
                }

                scene.condition = old2NewAdvancedTriggerForV5();
                if (timing_v2 != null && !timing_v2.isEmpty()) {
                    scene.time_condition = new ArrayList<ArrayList<SceneBeanForV5.TimeConditionBean>>(timing_v2.size());
                    for (TriggerTimeRange timeFrame : timing_v2) {
                        scene.time_condition.add(old2NewTimeFrameForV5(timeFrame));
                    }
                }
                break;
        }

        // Actions are flattened in cmds order, device by device, keeping each device's instruction
        // order.
        scene.out = new ArrayList<SceneBeanForV5.ActionBean>(cmds.size());
        for (InstructionWrapper instructionWrap : cmds) {
            for (Instruction instruction : instructionWrap.instructions) {
                scene.out.add(old2NewCmdsForV5(instruction));
            }
        }

        if (delay > 0) {
            SceneBeanForV5.ActionBean delayBean = new SceneBeanForV5().new ActionBean();
            delayBean.type = "delay";
            delayBean.in_seconds = String.valueOf(delay);
            // The delay is inserted at index 0 so that it comes before every control action; the
            // V5 constructor reads it back into delay.
            scene.out.add(0, delayBean);
        }

        return scene;
    }

    private SceneBeanForV5.TriggerBean old2NewTimingForV5(TriggerTimeRange timing) {
        // The reverse of new2OldTimingForV5 for one entry. With a begin date, start carries the
        // date and the time together; otherwise of_day holds the time alone. of_week is written
        // whenever week_valid is non-null, and skip_holiday is written only when it is set.
        SceneBeanForV5.TriggerBean bean = new SceneBeanForV5().new TriggerBean();
        bean.type = "time";
        String time = DateUtils.formatDurationHms(timing.trig_bgn_time);
        if (timing.repeat.begin_time != null) {
            bean.start = getDateBeanRight(time, timing.repeat.begin_time);
        } else {
            bean.of_day = time;
        }

        if (timing.repeat.week_valid != null) {
            bean.of_week = buildWeekString(timing);

        }
        if (timing.repeat.skip_holiday_valid) {
            bean.skip_holiday = "true";
        }

        return bean;
    }

    private String buildWeekString(TriggerTimeRange timing) {
        // week_valid is joined with commas, so [1, 3, 7] gives "1,3,7". An empty list gives all
        // seven days, "1,2,3,4,5,6,7".
        StringBuilder sb = new StringBuilder();
        if (timing.repeat.week_valid.isEmpty()) {
            sb.append("1,2,3,4,5,6,7");
        } else {
            for (int i = 0; i < timing.repeat.week_valid.size(); i++) {
                if (i == timing.repeat.week_valid.size() - 1) {
                    sb.append(timing.repeat.week_valid.get(i));
                } else {
                    sb.append(timing.repeat.week_valid.get(i));
                    sb.append(',');
                }
            }
        }
        return sb.toString();
    }

    private ArrayList<SceneBeanForV5.TimeConditionBean> old2NewTimeFrameForV5(TriggerTimeRange timing) {
        // Writes one time window as a list of conditions: the begin and end of day, optional date
        // bounds, the week days unless all seven are set, and a holiday rule. The first
        // conjunction comes from getConjunction and the others are AND. The last conjunction is
        // then overwritten with OR, which separates this window from the next one.
        ArrayList<SceneBeanForV5.TimeConditionBean> timeFrame = new ArrayList<SceneBeanForV5.TimeConditionBean>();
        String beginStr = DateUtils.formatDurationHm(timing.trig_bgn_time);
        SceneBeanForV5.TimeConditionBean bean = generateTimeBean("time.now.ofDay",
                beginStr, ">", getConjunction(timing));
        timeFrame.add(bean);

        String endStr = DateUtils.formatDurationHm(timing.trig_end_time);
        bean = generateTimeBean("time.now.ofDay",
                endStr, "<", "AND");
        timeFrame.add(bean);

        if (timing.repeat.begin_time != null) {
            // The date bound reuses the begin time-of-day string, so the start date and the daily
            // begin are combined in one value; the end bound does the same with the end time.
            bean = generateTimeBean("time.now",
                    getDateBeanRight(beginStr, timing.repeat.begin_time), ">", "AND");
            timeFrame.add(bean);
        }

        if (timing.repeat.end_time != null) {
            bean = generateTimeBean("time.now",
                    getDateBeanRight(endStr, timing.repeat.end_time), "<", "AND");
            timeFrame.add(bean);
        }

        if (timing.repeat.week_valid != null && !timing.repeat.week_valid.isEmpty()
                && timing.repeat.week_valid.size() != 7) {
            bean = generateTimeBean("time.now.ofWeek",
                    getWeekTimeBeanRight(timing), "in", "AND");
            timeFrame.add(bean);
        }
        // Holiday skipping is written as the condition isHoloDay == false.
        if (timing.repeat.skip_holiday_valid) {
            bean = generateTimeBean("time.now.isHoloDay",
                    "false", "==", "AND");
            timeFrame.add(bean);
        }

        timeFrame.get(timeFrame.size() - 1).conjunction = "OR";
        return timeFrame;
    }

    private SceneBeanForV5.TimeConditionBean generateTimeBean(String left, String right, String opt,
            String conjuction) {

        SceneBeanForV5.TimeConditionBean bean = new SceneBeanForV5().new TimeConditionBean();
        bean.left = left;
        bean.right = right;
        bean.opt = opt;
        bean.conjunction = conjuction;
        return bean;
    }

    private String getWeekTimeBeanRight(TriggerTimeRange timing) {
        // A comma is appended after each value and the last character is then deleted, so [1, 2,
        // 3] gives "1,2,3". The only caller passes a non-empty list.
        StringBuilder sb = new StringBuilder();
        for (Integer it : timing.repeat.week_valid) {
            sb.append(it);
            sb.append(',');
        }

        sb.replace(sb.length() - 1, sb.length(), "");
        return sb.toString();
    }

    private String getDateBeanRight(String timeStr, Integer sec) {
        // sec * 1000L is computed in long, so the milliseconds do not overflow int. The date, in
        // the default time zone, is formatted as "<date>T+0800"; a colon goes in before the last
        // two characters, giving "<date>T+08:00"; then the time goes in before the offset, giving
        // "<date>T08:00+08:00".
        Date date = new Date(sec * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'Z", Locale.getDefault());
        StringBuilder builder = new StringBuilder(sdf.format(date));
        builder.insert(builder.length() - 2, ":");
        builder.insert(builder.length() - 6, timeStr);
        return builder.toString();
    }

    private String getConjunction(TriggerTimeRange timing) {
        // The result is AND when the end is within one day and the begin comes before it, and OR
        // otherwise. For example, 28800 to 64800 gives AND, while 79200 to 21600 gives OR.
        // trig_end_time must be non-null.
        boolean and = timing.trig_end_time < 86400
                && timing.trig_bgn_time < timing.trig_end_time;

        return and ? "AND" : "OR";
    }

    private ArrayList<ArrayList<SceneBeanForV5.ConditionBean>> old2NewAdvancedTriggerForV5() {
        // Builds one inner list per first-level trigger. A group contributes the sub-conditions of
        // its first contain list, all marked grouped "true"; a plain trigger contributes its own
        // conditions. A sub-condition's asso sets the conjunction of the element before it, and a
        // trigger's asso sets the conjunction of the last element of the previous list.
        ArrayList<ArrayList<SceneBeanForV5.ConditionBean>> cndNode = new ArrayList<ArrayList<SceneBeanForV5.ConditionBean>>(trigger == null ? 0 : trigger.size());
        for (int i = 0; trigger != null && i < trigger.size(); i++) {
            IntelligentBean preBean = trigger.get(i);
            ArrayList<SceneBeanForV5.ConditionBean> oppedCnd = new ArrayList<SceneBeanForV5.ConditionBean>();
            if (preBean.dev_id.equals(TYPE_GROUP)) {
                ArrayList<IntelligentBean> list = (ArrayList<IntelligentBean>) preBean.cnd.get
                        (0).val;
                for (int m = 0; m < list.size(); m++) {
                    IntelligentBean bean = list.get(m);
                    if (m != 0) {
                        // This overwrites whatever conjunction change2NewConditionBean left on the
                        // previous element.
                        oppedCnd.get(oppedCnd.size() - 1).conjunction = bean.asso == IntelligentBean.WITH ? "AND" : "OR";
                    } else {
                        if (i != 0) {
                            ArrayList<SceneBeanForV5.ConditionBean> lastStage = cndNode.get(i - 1);
                            lastStage.get(lastStage.size() - 1).conjunction = preBean.asso == IntelligentBean.WITH ? "AND" : "OR";
                        }
                    }

                    // The position m of the sub-condition is passed as its group number; for plain
                    // triggers, the trigger index i is passed instead.
                    change2NewConditionBean(bean, oppedCnd, m, "true");
                }
            } else {

                if (i != 0) {
                    ArrayList<SceneBeanForV5.ConditionBean> lastStage = cndNode.get(i - 1);
                    lastStage.get(lastStage.size() - 1).conjunction = preBean.asso == IntelligentBean.WITH ? "AND" : "OR";
                }

                change2NewConditionBean(preBean, oppedCnd, i, null);
            }
            cndNode.add(oppedCnd);
        }

        return cndNode;
    }

    /**
     * 把指令转换为 V5 的执行动作
     */
    private SceneBeanForV5.ActionBean old2NewCmdsForV5(Instruction instruction) {
        // instruction.type maps back to a connection: 1 is zigbee, 2 is wifi, 4 is bluetooth, and
        // 3 or any other value is virtual. Only type 3 replaces device_id with mCboxId, which
        // gives the sendSms and sendNotice actions back the box id that the V5 constructor
        // replaced.
        SceneBeanForV5.ActionBean bean = new SceneBeanForV5().new ActionBean();
        bean.type = "ctrl";
        bean.device_id = instruction.dev_id;
        switch (instruction.type) {
            case(1):
                bean.connection = "zigbee";
                break;
            case(2):
                bean.connection = "wifi";
                break;
            case(3):
                bean.connection = "virtual";
                bean.device_id = mCboxId;
                break;
            case(4):
                bean.connection = "bluetooth";
                break;
            default:
                bean.connection = "virtual";
                break;
        }

        bean.cmd = instruction.action;
        bean.payload = instruction.payload;
        if (instruction.extra != null) {
            bean.extra = JsonUtils.toJson(instruction.extra);
        }

        return bean;
    }

    /**
     * 组相同时，把附属条件加到 tInterBean 的第一个条件上
     */
    private void addSubjoinCondition(IntelligentBean tInterBean, SceneBeanForV5.ConditionBean c,
            String parentGroupID) {
        // c is attached as a subjoin of the first CndBean of tInterBean only when its group equals
        // parentGroupID; otherwise it is dropped. c.group must be non-null, and tInterBean must
        // have at least one CndBean.
        if (c.group.equals(parentGroupID)) {
            if (tInterBean.cnd.get(0).subjoin == null) {
                tInterBean.cnd.get(0).subjoin = new ArrayList<SceneSubjoinBeanForV5>();
            }

            tInterBean.cnd.get(0).subjoin.add(new SceneSubjoinBeanForV5(c.left, c.right, c.opt));
        }
    }

    private void change2NewConditionBean(IntelligentBean preBean, ArrayList<SceneBeanForV5.ConditionBean> conditions, int index, String grouped) {
        // Writes one V5 condition per CndBean and one per subjoin. left has the form
        // device.<dev_id>.attr.<key>, or uses .event. for coap_url, which is the four-part form
        // the reading side splits on dots. Several CndBeans share the group index and are joined
        // by OR, except the last one. A CndBean with subjoins joins them by AND.
        boolean isMuchCnd = preBean.cnd.size() > 1;
        for (int k = 0; k < preBean.cnd.size(); k++) {
            CndBean cnd = preBean.cnd.get(k);
            boolean haveSubjoin = cnd.subjoin != null && !cnd.subjoin.isEmpty();

            SceneBeanForV5.ConditionBean condition = new SceneBeanForV5().new ConditionBean();
            if ("coap_url".equals(cnd.key)) { // 特殊处理，属于事件
                condition.left = "device." + preBean.dev_id + ".event." + cnd.key;
                // A coap_url value is cast to String, so it must already be one. Other values go
                // through String.valueOf; for example, 25.5f gives "25.5".
                condition.right = (String) cnd.val;
            } else {
                condition.left = "device." + preBean.dev_id + ".attr." + cnd.key;
                condition.right = String.valueOf(cnd.val);
            }

            condition.opt = SceneBeanForV5.Compare.getComparKey(cnd.cmp);
            condition.grouped = grouped;
            if (isMuchCnd) {
                condition.group = String.valueOf(index);
                if (k != preBean.cnd.size() - 1) {
                    condition.conjunction = "OR";
                }
            }

            conditions.add(condition);

            if (haveSubjoin) {
                condition.conjunction = "AND";
                condition.group = String.valueOf(index);
                for (int j = 0; j < cnd.subjoin.size(); j++) {
                    SceneSubjoinBeanForV5 oldSubjoin = cnd.subjoin.get(j);
                    SceneBeanForV5.ConditionBean subCondition = new SceneBeanForV5().new ConditionBean();
                    subCondition.group = String.valueOf(index);
                    subCondition.grouped = grouped;
                    subCondition.left = oldSubjoin.key;
                    subCondition.right = oldSubjoin.value;
                    subCondition.opt = oldSubjoin.opt;
                    // Subjoins chain with AND; the last one is left without a conjunction.
                    if (j != cnd.subjoin.size() - 1) {
                        subCondition.conjunction = "AND";
                    }
                    conditions.add(subCondition);
                }
            }
        }
    }

    /**
     * 获取触发条件中的camera-db 的人脸识别 ID
     */
    public ArrayList<String> getTriggerMDBFaceIDList() {
        // Collects subjoin values under the face_user_id or user_id keys, but only from triggers
        // whose device in DeviceCenter is an MdbDevice; for groups, only the first contain list is
        // read. The result is null when there are no triggers and empty when nothing matches. The
        // order follows the triggers, and the V5 constructor uses only the first value.
        if (trigger == null || trigger.isEmpty()) {
            return null;
        }

        ArrayList<String> faceIdList = new ArrayList<String>();

        for (IntelligentBean triggerBean : trigger) {

            if (TYPE_GROUP.equals(triggerBean.dev_id)) {
                // 第一个子节点中放置的就是多级联动
                CndBean cndBean = triggerBean.cnd.get(0);
                ArrayList<IntelligentBean> subList = (ArrayList<IntelligentBean>) cndBean.val;

                for (IntelligentBean subBean : subList) {
                    DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(subBean.dev_id);
                    if (!(deviceBase instanceof MdbDevice)) {
                        continue;
                    }

                    for (CndBean cnd : subBean.cnd) {
                        if (cnd.subjoin == null) {
                            continue;
                        }

                        for (SceneSubjoinBeanForV5 bean : cnd.subjoin) {
                            if ("face_user_id".equals(bean.key)) {
                                // 可能会有多个用户触发，目前只判断第一个
                                faceIdList.add(bean.value);
                            }
                            if ("user_id".equals(bean.key)) {
                                // 可能会有多个用户触发，目前只判断第一个
                                faceIdList.add(bean.value);
                            }
                        }

                    }
                }
            } else {
                DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(triggerBean.dev_id);
                if (!(deviceBase instanceof MdbDevice)) {
                    continue;
                }

                for (CndBean cnd : triggerBean.cnd) {
                    if (cnd.subjoin == null) {
                        continue;
                    }

                    for (SceneSubjoinBeanForV5 bean : cnd.subjoin) {
                        if ("face_user_id".equals(bean.key)) {
                            // 可能会有多个用户触发，目前只判断第一个
                            faceIdList.add(bean.value);
                        }
                        if ("user_id".equals(bean.key)) {
                            // 可能会有多个用户触发，目前只判断第一个
                            faceIdList.add(bean.value);
                        }
                    }
                }
            }
        }

        return faceIdList;
    }

    /**
     * compare has a side effect. When both conditions share a group and only lhs has a dotted
     * left, their conjunctions are swapped and lhs is ordered first; in every other case it
     * returns 1.
     */
    class ConditionOrderComparator implements Comparator<SceneBeanForV5.ConditionBean> {

        @Override
        public int compare(SceneBeanForV5.ConditionBean lhs, SceneBeanForV5.ConditionBean rhs) {

            if (lhs.group != null && lhs.group.equals(rhs.group) && lhs.left.contains(".") && !rhs.left.contains(".")) {
                String temp = rhs.conjunction;
                rhs.conjunction = lhs.conjunction;
                lhs.conjunction = temp;
                return -1;
            }

            return 1;
        }
    }
}
