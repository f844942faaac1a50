/*
 * Holds one stored message record as plain fields, with a getter and setter for each and no logic
 * of its own. DaoSession registers this class with EzSMessageDao, which is the only link to
 * storage shown; instances are filled either through the all-arguments constructor or through the
 * no-argument constructor followed by setters.
 */
package com.cydalin.spotmau.db.bean;

public class EzSMessage  {

    /**
     * Every field uses a boxed type, so each can be null to mean no value, distinct from zero or
     * false; code reading one into int, long or boolean must check for null first, or unboxing
     * throws NullPointerException.
     */
    private Long id;
    /**
     * A separate field from id; nothing in this class relates or checks the two values.
     */
    private Long msgId;
    private Integer homeId;
    private Integer userId;
    private String baseType;
    /**
     * Both times are kept as raw Strings with no parsing, so no format is enforced here, and
     * comparing two of them as Strings orders them correctly only if every writer used one
     * fixed-width, sortable layout.
     */
    private String expireTime;
    private String createTime;
    /**
     * Fields prefixed body and bodyBasic hold the message body's values as flat fields on this
     * object rather than in a nested object, so copying a body means setting each of them.
     */
    private Long bodyId;
    private Integer bodyBasicHomeId;
    private String bodyBasicDevId;
    private Integer bodyBasicZoneId;
    private Integer bodyBasicOperatorId;
    private Integer bodyBasicOperatorType;
    private String bodyTitle;
    private String bodyText;
    private String bodyTextFormat;
    private String bodyGo;
    private Integer bodySid;
    private Boolean bodyBox;
    private String exMsgType;
    private String exMsgSubType;
    private String ex;
    private String customGoValue;
    /**
     * Boolean, not boolean, so a message built with the no-argument constructor has read null, not
     * false.
     */
    private Boolean read;

    /**
     * Arguments are assigned strictly by position in field order; many neighbours share a type
     * (bodyTitle, bodyText, bodyTextFormat and bodyGo are all String), so a caller that swaps two
     * of them still compiles and silently stores values in the wrong fields.
     */
    public EzSMessage(Long id, Long msgId, Integer homeId, Integer userId, String baseType, String expireTime, String createTime, Long bodyId, Integer bodyBasicHomeId, String bodyBasicDevId, Integer bodyBasicZoneId, Integer bodyBasicOperatorId, Integer bodyBasicOperatorType, String bodyTitle, String bodyText, String bodyTextFormat, String bodyGo, Integer bodySid, Boolean bodyBox, String exMsgType, String exMsgSubType, String ex, String customGoValue, Boolean read) {
        this.id = id;
        this.msgId = msgId;
        this.homeId = homeId;
        this.userId = userId;
        this.baseType = baseType;
        this.expireTime = expireTime;
        this.createTime = createTime;
        this.bodyId = bodyId;
        this.bodyBasicHomeId = bodyBasicHomeId;
        this.bodyBasicDevId = bodyBasicDevId;
        this.bodyBasicZoneId = bodyBasicZoneId;
        this.bodyBasicOperatorId = bodyBasicOperatorId;
        this.bodyBasicOperatorType = bodyBasicOperatorType;
        this.bodyTitle = bodyTitle;
        this.bodyText = bodyText;
        this.bodyTextFormat = bodyTextFormat;
        this.bodyGo = bodyGo;
        this.bodySid = bodySid;
        this.bodyBox = bodyBox;
        this.exMsgType = exMsgType;
        this.exMsgSubType = exMsgSubType;
        this.ex = ex;
        this.customGoValue = customGoValue;
        this.read = read;
    }

    /**
     * Leaves every field null; callers fill it through the setters, or the object stays an empty
     * record.
     */
    public EzSMessage() {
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

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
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

    public Long getBodyId() {
        return bodyId;
    }

    public void setBodyId(Long bodyId) {
        this.bodyId = bodyId;
    }

    public Integer getBodyBasicHomeId() {
        return bodyBasicHomeId;
    }

    public void setBodyBasicHomeId(Integer bodyBasicHomeId) {
        this.bodyBasicHomeId = bodyBasicHomeId;
    }

    public String getBodyBasicDevId() {
        return bodyBasicDevId;
    }

    public void setBodyBasicDevId(String bodyBasicDevId) {
        this.bodyBasicDevId = bodyBasicDevId;
    }

    public Integer getBodyBasicZoneId() {
        return bodyBasicZoneId;
    }

    public void setBodyBasicZoneId(Integer bodyBasicZoneId) {
        this.bodyBasicZoneId = bodyBasicZoneId;
    }

    public Integer getBodyBasicOperatorId() {
        return bodyBasicOperatorId;
    }

    public void setBodyBasicOperatorId(Integer bodyBasicOperatorId) {
        this.bodyBasicOperatorId = bodyBasicOperatorId;
    }

    public Integer getBodyBasicOperatorType() {
        return bodyBasicOperatorType;
    }

    public void setBodyBasicOperatorType(Integer bodyBasicOperatorType) {
        this.bodyBasicOperatorType = bodyBasicOperatorType;
    }

    public String getBodyTitle() {
        return bodyTitle;
    }

    public void setBodyTitle(String bodyTitle) {
        this.bodyTitle = bodyTitle;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getBodyTextFormat() {
        return bodyTextFormat;
    }

    public void setBodyTextFormat(String bodyTextFormat) {
        this.bodyTextFormat = bodyTextFormat;
    }

    public String getBodyGo() {
        return bodyGo;
    }

    public void setBodyGo(String bodyGo) {
        this.bodyGo = bodyGo;
    }

    public Integer getBodySid() {
        return bodySid;
    }

    public void setBodySid(Integer bodySid) {
        this.bodySid = bodySid;
    }

    /**
     * May return null as well as true or false; a plain if (getBodyBox()) throws
     * NullPointerException when it is null.
     */
    public Boolean getBodyBox() {
        return bodyBox;
    }

    public void setBodyBox(Boolean bodyBox) {
        this.bodyBox = bodyBox;
    }

    public String getExMsgType() {
        return exMsgType;
    }

    public void setExMsgType(String exMsgType) {
        this.exMsgType = exMsgType;
    }

    public String getExMsgSubType() {
        return exMsgSubType;
    }

    public void setExMsgSubType(String exMsgSubType) {
        this.exMsgSubType = exMsgSubType;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    /**
     * Returns null when read was never set; Boolean.TRUE.equals(getRead()) reads it as a plain yes
     * or no without risking unboxing.
     */
    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getCustomGoValue() {
        return customGoValue;
    }

    public void setCustomGoValue(String customGoValue) {
        this.customGoValue = customGoValue;
    }

}
