/*
 * Builds the display text the scene screens show for stored scene actions and triggers.
 * buildExecuteInfo looks a device up in DeviceCenter by the wrapper's id and, depending on the
 * device category, turns each Instruction into ExecuteChild rows and a devStatus summary, most
 * often joined with "/". It relies on parseChannelIndex to read channel numbers and on
 * formatDuration for times. buildSystemMessageInfo labels the app-notice and SMS actions, and
 * buildTriggerDescription joins one description per condition of an IntelligentBean, adding a user
 * name for MDB and door-lock devices. All methods are static and the class holds no fields, so the
 * only shared state is DeviceCenter's device registry.
 */
package com.cydalin.ui.smartctrl.scene;

import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.TimeReqPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.TimePayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.AttrsReqPayload;
import com.cydalin.spotmau.dev.curtain.payload.CloseReqPayload;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.bean.PowerSavingInfo;
import com.cydalin.spotmau.dev.outlet.bean.ChannelsRequest;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.switcher2.SwitchChannelsReq;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.OnekeyExecuteGroupBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.scene.util.SceneIds;
import com.cydalin.ui.onekey.execute.SceneExecute;
import com.cydalin.ui.onekey.trigger.SceneTrigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SceneUIUtils {
    // The channel index follows a two-character prefix, e.g. "xx3" -> 3
    private static int parseChannelIndex(String key) {
        // -1 is the failure result for every rejected key, so callers must test for a non-negative
        // index. For example, "ab" is too short and returns here, while "abc" passes the length
        // check but fails to parse and also yields -1.
        int index = -1;
        if (key == null || key.isEmpty() || key.trim().length() < 3) {
            Logs.debug("SceneUIUtils", "switcher's channelName is empty");
            return index;
        }
        key = key.trim();
        try {
            // The key is trimmed first, so the substring starts right after the two prefix
            // characters. Integer.parseInt accepts a sign, so "ab-2" yields -2, which the callers'
            // index >= 0 checks then reject.
            index = Integer.parseInt(key.substring(2, key.length()));
            return index;
        } catch (Exception e) {
            Logs.debug("SceneUIUtils", "switcher's index can not parse to int");
            return index;
        }
    }

    /**
     * Returns null only for a null wrapper. An unknown device id yields an empty bean, and an
     * unhandled category leaves only the identity fields set. Most branches iterate
     * wrapper.instructions without a null check, so callers should pass a non-null list.
     */
    public static OnekeyExecuteGroupBean buildExecuteInfo(ControlScene.InstructionWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        ArrayList<Instruction> instructions = wrapper.instructions;
        // This buffer is shared by the sensor, curtain, IPC, LED and lock branches, and each of
        // them builds devStatus in it.
        StringBuffer buffer = new StringBuffer();
        // When the device is not registered, nothing below runs and the bare bean is returned.
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(wrapper.devId);
        OnekeyExecuteGroupBean executeGroupBean = new OnekeyExecuteGroupBean();
        if (deviceBase != null) {
            executeGroupBean.devId = deviceBase.id;
            executeGroupBean.devName = deviceBase.name;
            executeGroupBean.productId = deviceBase.productId;
            executeGroupBean.categoryId = deviceBase.category.id;
            switch (deviceBase.category) {
                case Switcher: {
                    SwitcherDevice switcher = (SwitcherDevice) deviceBase;
                    executeGroupBean.executeChildList = new ArrayList<>();
                    String status = "";
                    // Each light instruction replaces this child, so only the last light action in
                    // the list is shown.
                    OnekeyExecuteGroupBean.ExecuteChild lightChild = null;
                    for (Instruction instruction : instructions) {
                        if (instruction == null) {
                            continue;
                        }
                        // Actions that map to no SwitchExecute are skipped and add nothing to the
                        // list or the status.
                        SceneExecute.SwitchExecute execute = SceneExecute.SwitchExecute.getExecute(instruction.action);
                        if (execute == null) {
                            continue;
                        }
                        if (execute != SceneExecute.SwitchExecute.CLOSE_LIGHT
                                && execute != SceneExecute.SwitchExecute.OPEN_LIGHT) {
                            // The payload names the channels this instruction drives, for example
                            // ["ab0","ab2"]. Each name becomes one child.
                            String[] channels = ((SwitchChannelsReq) new SwitchChannelsReq(null)
                                    .fromJson(instruction.payload)).channels;
                            for (String channel : channels) {
                                int index = parseChannelIndex(channel);
                                // Both ends of the range are inclusive: index 0 up to
                                // getChannelNumber(). Channels outside it are dropped silently.
                                if (index >= 0 && index <= switcher.getChannelNumber()) {
                                    OnekeyExecuteGroupBean.ExecuteChild child = new OnekeyExecuteGroupBean.ExecuteChild();
                                    // The childId is the execute's channel key followed by the
                                    // index, and the comparator below parses it again with
                                    // parseChannelIndex.
                                    child.childId = execute.chanelKey + String.valueOf(index);
                                    child.childStatus = execute.channelState;
                                    // Channel names are shown 1-based
                                    child.childName = execute.channelName + (index + 1);
                                    child.action = execute.action;
                                    executeGroupBean.executeChildList.add(child);
                                }
                            }
                            continue;
                        }
                        lightChild = new OnekeyExecuteGroupBean.ExecuteChild();
                        lightChild.childId = execute.chanelKey;
                        lightChild.childStatus = execute.channelState;
                        lightChild.childName = execute.channelName;
                        lightChild.action = execute.action;
                    }
                    if (!executeGroupBean.executeChildList.isEmpty()) {
                        // Sorting by the parsed number puts index 10 after index 2, where a string
                        // sort would not. The status is built after sorting, so its parts follow
                        // the same order as the list.
                        Collections.sort(executeGroupBean.executeChildList,
                                new Comparator<OnekeyExecuteGroupBean.ExecuteChild>() {
                                    @Override
                                    public int compare(OnekeyExecuteGroupBean.ExecuteChild lhs,
                                            OnekeyExecuteGroupBean.ExecuteChild rhs) {
                                        return Integer.compare(parseChannelIndex(lhs.childId), parseChannelIndex(rhs.childId));
                                    }
                                });
                        for (OnekeyExecuteGroupBean.ExecuteChild child : executeGroupBean.executeChildList) {
                            status = status + child.childStatus + "/";
                        }
                    }
                    // The light control always goes after the channels
                    if (lightChild != null) {
                        executeGroupBean.executeChildList.add(lightChild);
                        status = status + lightChild.childStatus + "/";
                    }
                    // Drops the trailing separator, so "s1/s2/" becomes "s1/s2". An empty status
                    // stays empty.
                    executeGroupBean.devStatus = status.length() > 1 ? status.substring(0, status.length() - 1) : status;
                    break;
                }
                case Outlet: {
                    OutletDevice outlet = (OutletDevice) deviceBase;
                    // This product id is handled differently from other outlets: it shows a single
                    // child taken from the first instruction.
                    if (2403 == outlet.productId) {
                        if (instructions == null || instructions.isEmpty()) {
                            Logs.debug("SceneUIUtils", "2403 instructions is null");
                            break;
                        }
                        // Only the first instruction is read, and any further instructions are
                        // ignored for this product.
                        Instruction instruction0 = instructions.get(0);
                        if (instruction0 == null || TextUtils.isEmpty(instruction0.action)) {
                            Logs.debug("SceneUIUtils", "2403 instruction0 is null");
                            break;
                        }
                        SceneExecute.OutletExecute execute = SceneExecute.OutletExecute.getExecute(instruction0.action);
                        if (execute != null) {
                            OnekeyExecuteGroupBean.ExecuteChild child = new OnekeyExecuteGroupBean.ExecuteChild();
                            // Here the childId is the action string itself, not a channel key plus
                            // an index.
                            child.childId = execute.action;
                            child.childName = execute.channelName;
                            child.childStatus = execute.statusText;
                            child.action = instruction0.action;
                            executeGroupBean.executeChildList = new ArrayList<>();
                            executeGroupBean.executeChildList.add(child);
                            executeGroupBean.devStatus = child.childStatus;
                        }
                        break;
                    }
                    executeGroupBean.executeChildList = new ArrayList<>();
                    // USB ports count as channels, so the valid index range covers outlet channels
                    // plus USB channels.
                    int usb_num = outlet.getUsbChannelNumber();
                    int total_num = outlet.getChannelNumber() + usb_num;
                    // This check runs before the night light is counted, so an outlet with no
                    // outlet or USB channels returns an empty list even if it has a night light.
                    if (total_num <= 0) {
                        Logs.debug("SceneUIUtils", "outlet channelNum is 0");
                        break;
                    }
                    if (outlet.isHasNightLight()) {
                        total_num++;
                    }
                    String status = "";
                    OnekeyExecuteGroupBean.ExecuteChild lightChild = null;
                    // Unlike the switcher branch, nothing is sorted here. Children and status
                    // parts keep the payload order as they are appended.
                    for (Instruction instruction : instructions) {
                        if (instruction == null) {
                            continue;
                        }
                        SceneExecute.OutletExecute execute = SceneExecute.OutletExecute.getExecute(instruction.action);
                        if (execute == null) {
                            continue;
                        }
                        if (execute != SceneExecute.OutletExecute.CLOSE_LIGHT
                                && execute != SceneExecute.OutletExecute.OPEN_LIGHT) {
                            String[] channels = ((ChannelsRequest) new ChannelsRequest(null)
                                    .fromJson(instruction.payload)).channels;
                            for (String channel : channels) {
                                int index = parseChannelIndex(channel);
                                // The first channels are the USB ports
                                String childName = usb_num != 0 && index <= usb_num ? "USB" : "插座";
                                // The upper bound total_num includes the extra slot added for a
                                // night light, and the bound is inclusive.
                                if (index >= 0 && index <= total_num) {
                                    OnekeyExecuteGroupBean.ExecuteChild child = new OnekeyExecuteGroupBean.ExecuteChild();
                                    child.childId = execute.chanelKey + String.valueOf(index);
                                    child.childStatus = execute.channelState;
                                    child.childName = childName;
                                    child.action = execute.action;
                                    executeGroupBean.executeChildList.add(child);
                                    status = status + child.childStatus + "/";
                                }
                            }
                            continue;
                        }
                        lightChild = new OnekeyExecuteGroupBean.ExecuteChild();
                        lightChild.childId = execute.chanelKey;
                        lightChild.childStatus = execute.channelState;
                        lightChild.childName = execute.channelName;
                        lightChild.action = execute.action;
                    }
                    if (lightChild != null) {
                        executeGroupBean.executeChildList.add(lightChild);
                        status = status + lightChild.childStatus + "/";
                    }
                    executeGroupBean.devStatus = status.length() > 1 ? status.substring(0, status.length() - 1) : status;
                    break;
                }
                case SensorDoorContact:
                case SensorInfrared:
                    // Status texts are joined with no separator, and each action is expected to
                    // resolve to an execute, since its statusText is read directly.
                    for (Instruction instruction : instructions) {
                        if (instruction != null) {
                            buffer.append(SceneExecute.InfraredExecute.getExecuteByAction(instruction.action).statusText);
                        }
                    }
                    executeGroupBean.devStatus = buffer.toString();
                    break;
                case Curtain:
                    for (Instruction instruction : instructions) {
                        // Only closing-path actions add text. The stored action carries a leading
                        // "/" that the CoapPath value lacks, so one is prepended before comparing.
                        if (("/" + CoapPath.REQ_CTRL_CLOSING.getPath()).equals(instruction.action)) {
                            CloseReqPayload closePayload = (CloseReqPayload) new CloseReqPayload(0)
                                    .fromJson(instruction.payload);
                            int openPercent;
                            if (closePayload != null) {
                                // The payload holds a closing percentage, which is turned into an
                                // opening one. percent 30 gives openPercent 70 and the text
                                // "打开70%", percent 100 gives 0 and the fully-closed text, and a
                                // null parse also falls back to fully closed.
                                openPercent = 100 - closePayload.percent;
                            } else {
                                openPercent = 0;
                            }
                            buffer.append(openPercent == 0 ? "完全关闭"
                                    : 100 == openPercent ? "完全打开" : "打开" + openPercent + "%");
                        }
                    }
                    executeGroupBean.devStatus = buffer.toString();
                    break;
                case IPC:
                case MDB: {
                    executeGroupBean.executeChildList = new ArrayList<>();
                    for (Instruction instruction : instructions) {
                        if (instruction == null) {
                            continue;
                        }
                        OnekeyExecuteGroupBean.ExecuteChild child = new OnekeyExecuteGroupBean.ExecuteChild();
                        // The statusText resolved here is the default. The checks below replace it
                        // with a suffixed form for video captures, custom voices and power saving.
                        SceneExecute.IpcExecute ipcExecute = SceneExecute.IpcExecute.getIpcExecute(instruction.action,
                                instruction.payload);
                        child.childId = instruction.action;
                        child.childName = ipcExecute.nameText;
                        child.childStatus = ipcExecute.statusText;
                        long duration = 0L;
                        // Both of these video variants carry the length in TimeReqPayload.time,
                        // while V4 uses TimePayload.t. A 90 second clip gives "(1分30秒)". A missing
                        // payload leaves duration at 0, and formatDuration then returns an empty
                        // string, giving "()".
                        if (ipcExecute == SceneExecute.IpcExecute.CAPT_VIDEO
                                || ipcExecute == SceneExecute.IpcExecute.CAPT_VIDEO_V3) {
                            TimeReqPayload timeReqPayload = (TimeReqPayload) JsonUtils.fromJson(instruction.payload,
                                    TimeReqPayload.class);
                            if (timeReqPayload != null) {
                                duration = timeReqPayload.time;
                            }
                            child.childStatus = ipcExecute.statusText + "(" + formatDuration(duration) + ")";
                        } else if (ipcExecute == SceneExecute.IpcExecute.CAPT_VIDEO_V4) {
                            TimePayload timePayload = (TimePayload) JsonUtils.fromJson(instruction.payload,
                                    TimePayload.class);
                            if (timePayload != null) {
                                duration = timePayload.t;
                            }
                            child.childStatus = ipcExecute.statusText + "(" + formatDuration(duration) + ")";
                        }
                        // The voice name comes from the instruction's extra map. With no extra or
                        // an empty name, the default statusText stays in place.
                        if ((ipcExecute == SceneExecute.IpcExecute.CUSTOM_VOICE_V3
                                || ipcExecute == SceneExecute.IpcExecute.CUSTOM_VOICE_V4) && instruction.extra != null) {
                            String voiceName = instruction.extra.get("voice_name");
                            if (!TextUtils.isEmpty(voiceName)) {
                                child.childStatus = ipcExecute.statusText + "(" + voiceName + ")";
                            }
                        }
                        if (ipcExecute == SceneExecute.IpcExecute.MODE_SAVING_V3) {
                            AttrsReqPayload attrsPayload = (AttrsReqPayload) JsonUtils.fromJson(instruction.payload,
                                    AttrsReqPayload.class);
                            // The power_saving attribute value is serialized back to JSON and
                            // parsed as PowerSavingInfo. A missing payload or attribute gives
                            // null, which keeps the default status.
                            PowerSavingInfo savingInfo = attrsPayload == null || attrsPayload.getAttr("power_saving") == null
                                    ? null : (PowerSavingInfo) JsonUtils.fromJson(
                                    JsonUtils.toJson(attrsPayload.getAttr("power_saving").getAttrValue()),
                                    PowerSavingInfo.class);
                            if (savingInfo != null) {
                                child.childStatus = ipcExecute.statusText + "(" + formatDuration(savingInfo.time.intValue()) + ")";
                            }
                        }
                        child.action = instruction.action;
                        buffer.append(child.childStatus);
                        buffer.append("/");
                        executeGroupBean.executeChildList.add(child);
                    }
                    String status = buffer.toString();
                    // Strips the trailing "/". With no non-null instructions the buffer is empty
                    // and devStatus is left unset.
                    if (status.length() > 0) {
                        executeGroupBean.devStatus = status.substring(0, status.length() - 1);
                    }
                    break;
                }
                case LedLight:
                    for (Instruction instruction : instructions) {
                        // LED status texts are concatenated with no separator. Unlike the lock and
                        // IPC branches, null instructions are not skipped here.
                        buffer.append(SceneExecute.LedExecute.getLedExecute(instruction.action, instruction.payload).statusText);
                    }
                    executeGroupBean.devStatus = buffer.toString();
                    break;
                case DoorLock:
                case DoorLockYW:
                    executeGroupBean.executeChildList = new ArrayList<>();
                    for (Instruction instruction : instructions) {
                        if (instruction == null) {
                            continue;
                        }
                        OnekeyExecuteGroupBean.ExecuteChild child = new OnekeyExecuteGroupBean.ExecuteChild();
                        // The lock execute is resolved from both the action and the payload, and
                        // its name and status fill the child directly.
                        SceneExecute.LockExecute lockExecute = SceneExecute.LockExecute.getLockExecute(instruction.action,
                                instruction.payload);
                        child.childId = instruction.action;
                        child.childName = lockExecute.nameText;
                        child.childStatus = lockExecute.statusText;
                        child.action = instruction.action;
                        buffer.append(lockExecute.statusText);
                        buffer.append("/");
                        executeGroupBean.executeChildList.add(child);
                    }
                    if (buffer.length() > 0) {
                        // Deletes the final "/" in place, so "a/b/" becomes "a/b". With no
                        // instructions, devStatus stays unset.
                        executeGroupBean.devStatus = buffer.delete(buffer.length() - 1, buffer.length()).toString();
                    }
                    break;
                default:
                    break;
            }
        }
        return executeGroupBean;
    }

    /**
     * Returns null when either argument is null. For the two system actions it replaces devName
     * and sets action and devStatus. Any other action returns only the device's identity fields,
     * with action left unset.
     */
    public static OnekeyExecuteGroupBean buildSystemMessageInfo(Instruction instruction, DeviceBase deviceBase) {
        OnekeyExecuteGroupBean executeGroupBean = null;
        if (!(deviceBase == null || instruction == null)) {
            executeGroupBean = new OnekeyExecuteGroupBean();
            executeGroupBean.devId = deviceBase.id;
            executeGroupBean.devName = deviceBase.name;
            executeGroupBean.productId = deviceBase.productId;
            executeGroupBean.categoryId = deviceBase.category.id;
            if ("/ctrl/sys/send_notice".equals(instruction.action)) {
                executeGroupBean.action = instruction.action;
                executeGroupBean.devName = "App消息系统";
                executeGroupBean.devStatus = "发送APP消息";
            } else if ("/ctrl/sys/send_sms".equals(instruction.action)) {
                executeGroupBean.action = instruction.action;
                executeGroupBean.devName = "短信系统";
                executeGroupBean.devStatus = "发送手机短信";
            }
        }
        return executeGroupBean;
    }

    /**
     * Converts a count of seconds into compact day, hour, minute and second text and drops zero
     * parts, so 3600 gives "1时" and 125 gives "2分5秒". 60 is special-cased to "1分", and zero or
     * negative input gives an empty string.
     */
    public static String formatDuration(long duration) {
        if (duration <= 0) {
            return "";
        }

        if (duration < 60) {
            return duration + "秒";
        } else if (duration == 60) {
            return "1分";
        }

        StringBuffer sb = new StringBuffer();
        long hour = duration / 3600;
        long minutes = (duration - hour * 3600) / 60;
        // Because 3600 is a multiple of 60, duration % 60 equals the seconds left after removing
        // whole hours and minutes.
        long seconds = duration % 60;

        long day = hour / 24;
        // Seconds are never shown once the duration reaches a day. For 90061 seconds, hour is 25,
        // minutes is 1 and day is 1, so the result is "1天1时1分". 86400 gives only "1天", because
        // both the minutes and hour % 24 are 0.
        if (day > 0) { // 大于一天
            sb.append(day + "天");
            if (minutes == 0) {
                long hour_sub_day = hour % 24;
                if (hour_sub_day == 0) {
                    return sb.toString();
                }
                return sb.append(hour_sub_day + "时").toString();
            } else {
                // When minutes are non-zero the hours are always written, even when they are 0:
                // 86460 gives "1天0时1分".
                return day + "天" + hour % 24 + "时" + minutes + "分";
            }
        }

        if (hour > 0) { // 大于一小时
            sb.append(hour + "时");
            // Non-zero seconds force the minutes to be written, even when they are 0: 3601 gives
            // "1时0分1秒", while 7200 gives just "2时".
            if (seconds == 0) {
                if (minutes == 0) {
                    return sb.toString();
                }
                return sb.append(minutes + "分").toString();
            } else {
                return sb.append(minutes + "分").append(seconds + "秒").toString();
            }
        } else { // 一小时内
            // With no whole hour, any zero part is left out. 120 gives "2分", while an exact 60 was
            // already returned above.
            return (minutes == 0 ? "" : (minutes + "分")) +
                    (seconds == 0 ? "" : (seconds + "秒"));
        }
    }

    /**
     * Returns an empty string when the bean is null, when it has no conditions, or when its device
     * is not registered. Otherwise the conditions' descriptions are joined with "/".
     */
    public static String buildTriggerDescription(IntelligentBean intelligentBean) {
        if (intelligentBean == null || intelligentBean.cnd == null || intelligentBean.cnd.isEmpty()) {
            return "";
        }

        DeviceCenter deviceCenter = DeviceCenter.getInstance();
        DeviceBase deviceBase = deviceCenter.getDevice(intelligentBean.dev_id);
        if (deviceBase == null) {
            return "";
        }

        if (deviceBase instanceof SwitcherDevice) {
            // This sorts the caller's own cnd list in place, so the stored condition order changes
            // for switcher devices.
            Collections.sort(intelligentBean.cnd, new SceneIds.CndKeyComparator());
        }

        SceneTrigger trigger;
        StringBuilder stringBuilder = new StringBuilder();
        // One name is kept for the whole bean. If several conditions carry __USER_NAME__, the last
        // one seen wins, and it is applied once after the loop.
        String trigger_user_name = null;

        for (int j = 0; j < intelligentBean.cnd.size(); j++) {
            CndBean cnd = intelligentBean.cnd.get(j);
            // Conditions missing a key or a value are skipped and add no description.
            if (cnd == null || cnd.key == null || cnd.val == null) {
                continue;
            }
            // The trigger is first looked up from the category, key, comparator and value, and the
            // MDB and door-lock branches may then replace it based on the subjoin entries.
            trigger = SceneTrigger.getSceneTrigger(deviceBase.category, cnd.key, cnd.cmp, cnd.val);
            switch (deviceBase.category) {
                case MDB:
                    if (cnd.subjoin != null) {
                        for (SceneSubjoinBeanForV5 subjoinBean : cnd.subjoin) {
                            // face_result "1" selects the MDB_6 trigger and "2" selects MDB_5,
                            // each in its V4 form when isCoapV4 holds. Any other value keeps the
                            // trigger found above.
                            if ("face_result".equals(subjoinBean.key)) {
                                if ("1".equals(subjoinBean.value)) {
                                    if (isCoapV4(deviceBase)) {
                                        trigger = SceneTrigger.MDB_6_V4;
                                    } else {
                                        trigger = SceneTrigger.MDB_6;
                                    }
                                } else if ("2".equals(subjoinBean.value)) {
                                    if (isCoapV4(deviceBase)) {
                                        trigger = SceneTrigger.MDB_5_V4;
                                    } else {
                                        trigger = SceneTrigger.MDB_5;
                                    }
                                }
                            }
                            if ("__USER_NAME__".equals(subjoinBean.key)) {
                                trigger_user_name = subjoinBean.value;
                            }
                        }
                    }
                    break;
                case DoorLock:
                case DoorLockYW:
                    // The instanceof check guards the cast below. When a privilege_id entry is
                    // present, it switches to the exact-user trigger whatever its value.
                    if (cnd.subjoin != null && deviceBase instanceof DoorLock) {
                        for (SceneSubjoinBeanForV5 subjoinBean : cnd.subjoin) {
                            if ("privilege_id".equals(subjoinBean.key)) {
                                trigger = SceneTrigger.getSceneTriggerExactUser((DoorLock) deviceBase);
                            }
                            if ("__USER_NAME__".equals(subjoinBean.key)) {
                                trigger_user_name = subjoinBean.value;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // A null trigger adds nothing, so conditions whose key maps to no trigger are left out
            // of the text.
            if (trigger != null) {
                stringBuilder.append(trigger.getTriggerDesc(cnd.cmp, cnd.val));
                stringBuilder.append("/");
            }
        }

        // Removes the separator after the last description before the user name is attached.
        if (stringBuilder.length() > 1) {
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }

        // The user name follows the description for MDB and precedes it for door locks
        if (!TextUtils.isEmpty(trigger_user_name)) {
            switch (deviceBase.category) {
                case MDB:
                    stringBuilder.append(trigger_user_name);
                    break;
                case DoorLock:
                case DoorLockYW:
                    // For door locks the name is placed at the very start, in front of all joined
                    // descriptions.
                    stringBuilder.insert(0, trigger_user_name);
                    break;
                default:
                    break;
            }
        }

        return stringBuilder.toString();
    }


    static private boolean isCoapV4(DeviceBase deviceBase) {
        // Selects the _V4 variants of the MDB face triggers when the device reports the COAP_V4
        // protocol version.
        return deviceBase.getCoapVer() == DeviceBase.COAP_V4;
    }
}
