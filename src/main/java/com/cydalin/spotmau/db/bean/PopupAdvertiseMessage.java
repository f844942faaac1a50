/*
 * Holds one advertisement message as plain fields with getters and setters and no logic;
 * DaoSession registers it with PopupAdvertiseMessageDao. Unlike the other fields, the read flag is
 * a primitive that starts false.
 */
package com.cydalin.spotmau.db.bean;

/**
 * 广告消息
 * */
 public class PopupAdvertiseMessage {

    private Long id;

    /**
     * A primitive initialised to false, so it is never null: the no-argument constructor gives an
     * unread message, and the full constructor overwrites it with its last argument.
     */
    private boolean isRead = false;

    private Long msgId;

    private Integer homeId;

    private Integer userId;

    /**
     * Fields named with underscores keep those names in their accessors, such as getEnterprise_id,
     * so any code that maps properties by name must use them as spelled.
     */
    private String enterprise_id;

    private String baseType;

    private String action;

    private String expireTime;

    private String createTime;

    private String activity_android;

    private String activity_ios;

    private String click;

    private String client_type;

    private String develop_ident;

    /**
     * images and url are single Strings stored as given, with no validation or splitting here.
     */
    private String images;

    private String url;

    /**
     * A String, not a boolean; this class does not parse it, so which values count as fixed is
     * decided by whoever reads it.
     */
    private String is_fixed;

    private String platform;

    /**
     * Leaves every object field null and isRead false.
     */
    public PopupAdvertiseMessage() {
    }


    /**
     * Parameter order differs from field order: isRead, declared second, comes last, after
     * platform; most parameters are Strings, so a positional call that shifts one still compiles
     * and stores values in the wrong fields.
     */
    public PopupAdvertiseMessage(Long id, Long msgId, Integer homeId, Integer userId, String enterprise_id, String baseType, String action, String expireTime, String createTime, String activity_android, String activity_ios, String click, String client_type, String develop_ident, String images, String url, String is_fixed, String platform,boolean isRead) {
        this.id = id;
        this.msgId = msgId;
        this.homeId = homeId;
        this.userId = userId;
        this.enterprise_id = enterprise_id;
        this.baseType = baseType;
        this.action = action;
        this.expireTime = expireTime;
        this.createTime = createTime;
        this.activity_android = activity_android;
        this.activity_ios = activity_ios;
        this.click = click;
        this.client_type = client_type;
        this.develop_ident = develop_ident;
        this.images = images;
        this.url = url;
        this.is_fixed = is_fixed;
        this.platform = platform;
        this.isRead = isRead;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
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

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }



    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }




    public String getActivity_android() {
        return activity_android;
    }

    public void setActivity_android(String activity_android) {
        this.activity_android = activity_android;
    }

    public String getActivity_ios() {
        return activity_ios;
    }

    public void setActivity_ios(String activity_ios) {
        this.activity_ios = activity_ios;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getClient_type() {
        return client_type;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public String getDevelop_ident() {
        return develop_ident;
    }

    public void setDevelop_ident(String develop_ident) {
        this.develop_ident = develop_ident;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String getIs_fixed() {
        return is_fixed;
    }

    public void setIs_fixed(String is_fixed) {
        this.is_fixed = is_fixed;
    }
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns the primitive directly, so unlike EzSMessage.getRead it needs no null check when
     * used in a condition.
     */
    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

}
