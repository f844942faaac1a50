/*
 * Request asking for a firmware upgrade of a given type, forced or not; its reply object is a
 * plain JsonResult.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class FirmUpgradeReqPayload extends JsonPayload {
    public static final String TYPE_FOR_IPC = "firmware";
    /**
     * Both type constants hold the same string, so either one produces the same request.
     */
    public static final String TYOE_FOR_CBOX = "firmware";

    public static final int UPGRADE_FORCE = 1;
    public static final int UPGRADE_NOT_FORCE = 0;

    public String type;

    /**
     * Meant to hold UPGRADE_FORCE (1) or UPGRADE_NOT_FORCE (0); the constructor stores whatever
     * int it is given.
     */
    public int is_force;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    public FirmUpgradeReqPayload(String type, int is_force) {
        super();
        this.type = type;
        this.is_force = is_force;
    }

    @Override
    public String toString() {
        return "FirmUpgradeReqPayload [type=" + type + ", is_force=" + is_force + "]";
    }

}
