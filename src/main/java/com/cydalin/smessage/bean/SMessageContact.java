/*
 * A conversation in memory and its conversion to and from the stored EzSMessageContact. The type
 * checks compare msgType with fixed literals. Both conversions copy only id, msgType, userId and
 * devId, which the stored form names targetUserId and targetDevId. The latest message goes neither
 * way, so it is set apart after conversion.
 */
package com.cydalin.smessage.bean;

import com.cydalin.spotmau.db.bean.EzSMessageContact;

/**
 * A conversation of the message centre: the customer service, the system, the home, a member
 * (userId) or a device (devId), with its latest message.
 */
public class SMessageContact {

    public Long id;
    public String msgType;
    public Integer userId;
    public String devId;
    public SMessage message;

    /**
     * Calling equals on the literal makes a null msgType give false instead of throwing.
     */
    public boolean isCustomContact() {
        return "costomer".equals(msgType);
    }

    public boolean isMemberContact() {
        return "member".equals(msgType);
    }

    public boolean isDeviceContact() {
        return "device".equals(msgType);
    }

    public EzSMessageContact transformToEzSMessageContact() {
        EzSMessageContact contact = new EzSMessageContact();
        contact.setId(id);
        contact.setMsgType(msgType);
        contact.setTargetUserId(userId);
        contact.setTargetDevId(devId);
        return contact;
    }

    /**
     * Overwrites the four mapped fields and leaves message as it was. A null contact throws
     * NullPointerException.
     */
    public void transformFromEzSMessageContact(EzSMessageContact contact) {
        id = contact.getId();
        msgType = contact.getMsgType();
        userId = contact.getTargetUserId();
        devId = contact.getTargetDevId();
    }

    @Override
    public String toString() {
        return "SMessageContact{msgType='" + msgType + "', userId=" + userId + ", devId='" + devId + "'}";
    }
}
