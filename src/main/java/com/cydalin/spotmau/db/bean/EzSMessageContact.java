package com.cydalin.spotmau.db.bean;

/**
 * A message contact (a family member or a device) of one user in one home.
 */
public class EzSMessageContact {

    private Long id;
    private Integer homeId;
    private Integer userId;
    private String msgType;
    private Integer targetUserId;
    private String targetDevId;
    private String name;
    private String lastTime;

    public EzSMessageContact() {
    }

    public EzSMessageContact(Long id, Integer homeId, Integer userId, String msgType, Integer targetUserId, String targetDevId, String name, String lastTime) {
        this.id = id;
        this.homeId = homeId;
        this.userId = userId;
        this.msgType = msgType;
        this.targetUserId = targetUserId;
        this.targetDevId = targetDevId;
        this.name = name;
        this.lastTime = lastTime;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
}
