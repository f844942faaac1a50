/*
 * Device setting document read and written whole through the v5 setting endpoint; it holds only
 * the ring_call_users list of integers.
 */
package com.cydalin.spotmau.coredev.service.bean;

import java.util.List;

public class RingCallSettings {

    private List<Integer> ring_call_users;

    public List<Integer> getRing_call_users() {
        return ring_call_users;
    }

    public void setRing_call_users(List<Integer> ring_call_users) {
        this.ring_call_users = ring_call_users;
    }
}
