/*
 * Event payload carrying total and used SD capacity as ints.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.coredev.coap.message.EventPayload;

public class SdCapacity extends EventPayload {
    public int total_cap;
    public int used_cap;
}
