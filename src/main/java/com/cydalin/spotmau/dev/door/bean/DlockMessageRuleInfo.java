/*
 * Describes one notification rule for a lock device: which event codes trigger it, which users are
 * told, in which time windows and by which delivery methods. The event codes are the OPEN_
 * constants, and MSG and APP hold two delivery method strings. Besides the Parcel writer and
 * reader, which must keep the same field order, the class offers only a readable toString.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 门锁消息规则信息
 */

public class DlockMessageRuleInfo implements Parcelable {
    /**
     * Event codes as held in msg_type_list; the values run consecutively from 100001 to 100005.
     */
    public final static int OPEN_CHECK = 100001;//锁反锁
    public final static int OPEN_THREAT = 100002;//胁迫开门
    public final static int OPEN_SUCCEED = 100003;//开锁成功
    public final static int OPEN_FAIL = 100004;//开锁失败
    public final static int OPEN_FALSE = 100005;//假开锁

    public final static String MSG = "SMS";
    public final static String APP = "APP";

    /**
     * Identifies the rule and is the first field written to the Parcel.
     */
    public int rule_id;                 //指定通知规则的id

    public String dev_id;
    /**
     * 指定的消息内容
     * 100001：锁反锁;
     * 100002: 胁迫开门
     * 100003: 开锁成功
     * 100004: 开锁失败
     * 100005: 假开锁
     */
    public ArrayList<Integer> msg_type_list;

    /**
     * 指定的通知的用户
     */
    public ArrayList<Integer> user_id_list;

    /**
     * 时间信息段
     */
    public ArrayList<DlockMessageTimeInfo> remind_time_list;

    /**
     * 消息发送的方式
     */
    public ArrayList<String> remind_methods;

    /**
     * 请求通知的用户的名称
     */
    public ArrayList<String> user_name_list;

    public DlockMessageRuleInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rule_id);
        dest.writeString(this.dev_id);
        // writeList stores each Integer through writeValue, and the reader decodes the entries
        // with the Integer class loader.
        dest.writeList(this.msg_type_list);
        dest.writeList(this.user_id_list);
        dest.writeTypedList(this.remind_time_list);
        dest.writeStringList(this.remind_methods);
        dest.writeStringList(this.user_name_list);
    }

    protected DlockMessageRuleInfo(Parcel in) {
        this.rule_id = in.readInt();
        this.dev_id = in.readString();
        // The two id lists are allocated before reading, so they are never null after a round
        // trip. The time, method and name lists are created by the Parcel and keep a written null
        // as null.
        this.msg_type_list = new ArrayList<Integer>();
        in.readList(this.msg_type_list, Integer.class.getClassLoader());
        this.user_id_list = new ArrayList<Integer>();
        in.readList(this.user_id_list, Integer.class.getClassLoader());
        this.remind_time_list = in.createTypedArrayList(DlockMessageTimeInfo.CREATOR);
        this.remind_methods = in.createStringArrayList();
        this.user_name_list = in.createStringArrayList();
    }

    @Override
    public String toString() {
        // dev_id is not included in this text.
        return "DlockMessageRuleInfo{, rule_id=" + rule_id + ", msg_type_list=" + msg_type_list + ", user_id_list=" + user_id_list + ", remind_time_list=" + remind_time_list + ", remind_methods=" + remind_methods + ", user_name_list=" + user_name_list + '}';
    }

    public static final Creator<DlockMessageRuleInfo> CREATOR = new Creator<DlockMessageRuleInfo>() {
        @Override
        public DlockMessageRuleInfo createFromParcel(Parcel source) {
            return new DlockMessageRuleInfo(source);
        }

        @Override
        public DlockMessageRuleInfo[] newArray(int size) {
            return new DlockMessageRuleInfo[size];
        }
    };
}
