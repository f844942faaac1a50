/*
 * Reply body with two int fields and a msg string, all printed by toString in bracketed form.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

/**
 *  微团事件通知应答
 */
public class MucNotificationResPayload extends JsonResult {

    public int ec;

    public int dec;

    public String msg;

    @Override
    public String toString() {
        return "MucNotificationResPayload [ec=" + ec + ", dec=" + dec + ", msg=" + msg + "]";
    }

}
