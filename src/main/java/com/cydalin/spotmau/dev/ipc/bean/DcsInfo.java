package com.cydalin.spotmau.dev.ipc.bean;

/**
 * DCS data, extends {@link IpcStatus}
 */
public class DcsInfo extends IpcStatus {
    /**
     * DCS status
     */
    public int dcs;
}
