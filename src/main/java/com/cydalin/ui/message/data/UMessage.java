/*
 * Display model of one message, filled by toUMessage, with its day label written later by
 * fillDateLabels.
 */
package com.cydalin.ui.message.data;

public class UMessage {
    public long id;
    public long baseId;  //权威id
    public Type type; // 消息类型
    public String deviceId; // 对应设备id
    public String title; // 消息标题
    public String content; // 消息内容
    public long createTime;  //消息的创建时间
    public String createTimeText;  //消息的创建时间
    public String dateLabel; // 日期分隔标签
    public int operatorId;
    public int operatorIdAlt;
    public String notifyText;
    public boolean unread;
    public boolean expired; // media past the cloud-storage period, found when its image fails

    public MediaType mediaType;
    /**
     * The URL fields start empty rather than null.
     */
    public String capInfo = "";
    public String displayUrl = "";
    public String mediaUrl = ""; // 附带用户Token的媒体地址

    public enum MediaType {
        NONE(0),
        IMAGE(1),
        VIDEO(2);

        public int value;
        MediaType(int value){
            this.value = value;
        }

        public static MediaType getMediaType(int value){
            for(MediaType type: values()){
                // Matches on ordinal, not on the value field. The two agree only while the
                // constants stay in order 0, 1, 2, and unknown numbers give NONE.
                if(type.ordinal() == value){
                    return type;
                }
            }

            return NONE;
        }
    }
}
