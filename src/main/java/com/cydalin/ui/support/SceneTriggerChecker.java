/*
 * Inspects the scene that SceneManager currently holds. hasSupportedTrigger tells whether any
 * trigger condition on an MdbDevice maps to one of the SceneTrigger values in SUPPORTED_TRIGGERS.
 * hasSendSmsInstruction tells whether any of the scene's sendSms instructions carries the send_sms
 * control action. Both read the current scene afresh on each call, and both return false when
 * there is no scene or the list they need is empty.
 */
package com.cydalin.ui.support;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.ui.onekey.trigger.SceneTrigger;

import java.util.ArrayList;
import java.util.List;

public class SceneTriggerChecker {
    /**
     * Holds nine SceneTrigger values, filled once by the static block; List.contains tests
     * membership, so equals decides a match.
     */
    private static List<SceneTrigger> SUPPORTED_TRIGGERS = new ArrayList<>();

    static {
        SUPPORTED_TRIGGERS.add(SceneTrigger.MDB_3);
        SUPPORTED_TRIGGERS.add(SceneTrigger.MDB_5);
        SUPPORTED_TRIGGERS.add(SceneTrigger.MDB_6);

        SUPPORTED_TRIGGERS.add(SceneTrigger.MDB_3_V4);
        SUPPORTED_TRIGGERS.add(SceneTrigger.MDB_5_V4);
        SUPPORTED_TRIGGERS.add(SceneTrigger.MDB_6_V4);

        SUPPORTED_TRIGGERS.add(SceneTrigger.DOOR_BELL_2);
        SUPPORTED_TRIGGERS.add(SceneTrigger.DOOR_BELL_3);
        SUPPORTED_TRIGGERS.add(SceneTrigger.DOOR_BELL_4);
    }

    public static boolean hasSupportedTrigger() {
        ControlScene currentScene = SceneManager.getInstance().getCurrentScene();
        if (currentScene == null) {
            return false;
        }

        ArrayList<IntelligentBean> triggers = currentScene.getTrigger();
        if (CollectionUtils.isEmpty(triggers)) {
            return false;
        }

        for (IntelligentBean trigger : triggers) {
            if (trigger == null) {
                continue;
            }

            // Only triggers whose dev_id resolves to an MdbDevice are examined; unknown devices
            // and devices of other types are skipped.
            DeviceBase device = DeviceCenter.getInstance().getDevice(trigger.dev_id);
            if (!(device instanceof MdbDevice)) {
                continue;
            }

            ArrayList<CndBean> conditions = trigger.getCndList();
            if (CollectionUtils.isEmpty(conditions)) {
                continue;
            }

            for (CndBean condition : conditions) {
                if (condition == null) {
                    continue;
                }

                // Each condition's key, comparator and value are mapped, together with the
                // device's category, to a SceneTrigger. The first one found in the supported list
                // ends the search with true.
                SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(CategoryType.valueOf(device.category.id), condition.key, condition.cmp, condition.val);
                if (SUPPORTED_TRIGGERS.contains(sceneTrigger)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean hasSendSmsInstruction() {
        ControlScene currentScene = SceneManager.getInstance().getCurrentScene();
        if (currentScene == null) {
            return false;
        }

        List<Instruction> instructions = currentScene.getInstructionsBy("sendSms");
        if (CollectionUtils.isEmpty(instructions)) {
            return false;
        }

        for (Instruction instruction : instructions) {
            if (instruction == null) {
                continue;
            }

            // TextUtils.equals gives false for a null action, so such instructions are passed
            // over.
            if (TextUtils.equals("/ctrl/sys/send_sms", instruction.action)) {
                return true;
            }
        }

        return false;
    }
}
