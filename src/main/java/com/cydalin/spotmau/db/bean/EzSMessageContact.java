/*
 * Holds one row of the s_message_contact table as nullable fields with getters and setters, which
 * EzSMessageContactDao fills from cursor rows and reads back when binding statements.
 */
package com.cydalin.spotmau.db.bean;

/**
 * A message contact (a family member or a device) of one user in one home.
 */
public class EzSMessageContact {

    private Long id;
    /**
     * homeId, userId and targetUserId are Integer, so each of them can be null and is then stored
     * as SQL NULL.
     */
    private Integer homeId;
    private Integer userId;
    private String msgType;
    private Integer targetUserId;
    private String targetDevId;

    public EzSMessageContact() {
    }

    /**
     * Parameter order matches the column order that EzSMessageContactDao.readEntity passes by
     * position. The three Integer parameters could be swapped without a compile error, so they
     * must be kept aligned with the columns.
     */
    public EzSMessageContact(Long id, Integer homeId, Integer userId, String msgType, Integer targetUserId, String targetDevId) {
        this.id = id;
        this.homeId = homeId;
        this.userId = userId;
        this.msgType = msgType;
        this.targetUserId = targetUserId;
        this.targetDevId = targetDevId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getHomeId() {
        return homeId;
    }

    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public Integer getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(Integer targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetDevId() {
        return targetDevId;
    }

    public void setTargetDevId(String targetDevId) {
        this.targetDevId = targetDevId;
    }
}
