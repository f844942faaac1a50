package com.cydalin.smessage.bean;

import java.util.List;

/**
 * Which unread messages to count or clear: a message type with its member or device, and go
 * values.
 */
public class UnreadQueryParams {

    public String msgType;
    public Integer targetUserId;
    public String targetDeviceId;
    public List<String> customGoValue;
}
