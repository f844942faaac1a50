package com.cydalin.smessage.bean;

/**
 * Which stored messages to delete: a message type with its member or device.
 */
public class DeleteQueryParams {

    public String msgType;
    public Integer targetUserId;
    public String targetDeviceId;
}
