/*
 * One lock user: use counters, a validity window and status, fingerprint slots, details of the
 * bound account, and a nickname with its pinyin and initial. The class is Parcelable so it can
 * move between Android components, with writeToParcel and the Parcel constructor sharing one fixed
 * field order. It is also Cloneable through a shallow field copy.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DlockUserInfo implements Parcelable,Cloneable{
    public static final int LOCK_NOT_SET = 0;
    public static final int LOCK_IS_SET = 1;

    /**
     * Values for status; a new instance starts with LOCK_STATUS_VAIL, which is 1.
     */
    public static final int LOCK_STATUS_INVAIL = 0;
    public static final int LOCK_STATUS_VAIL = 1;//默认可用状态

    public static final int LOCK_ALWAY = 0;
    public static final int LOCK_ONLY_ONCE = 1;
    /**
     * Default for start_time and end_time, so -1 in either marks a time that was never set.
     */
    public static final int LOCK_NO_TIME = -1;

    public int user_id;
    public int count;
    public long start_time = LOCK_NO_TIME;
    public long end_time = LOCK_NO_TIME;
    public long ctime;
    public int status = LOCK_STATUS_VAIL;
    /**
     * Boxed so null can stand for unset; it is parcelled with writeValue and readValue so the null
     * survives.
     */
    public Integer unlock_multi_lock = null;
    public int pwd_count;
    public int fp1;
    public int fp2;
    public int fp3;
    public int fingp_count;
    public int mc_count;
    public int bind_user_id;
    //用户名称
    public String bind_username;
    //头像地址
    public String bind_avatar;
    //头像在图片服务器的key
    public String bind_md5_file;
    //手机号
    public String bind_user_phone;
    //邮箱地址
    public String bind_user_email;

    public String nickname;
    public String pinyin;//昵称全拼
    public String initial;//昵称首字母

    public DlockUserInfo() {

    }

    @Override
    public String toString() {
        // fingp_count is left out of the printed text although it is parcelled.
        return "DlockUserInfo{" +
                "user_id=" + user_id +
                ", count=" + count +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", ctime=" + ctime +
                ", status=" + status +
                ", unlock_multi_lock=" + unlock_multi_lock +
                ", pwd_count=" + pwd_count +
                ", fp1=" + fp1 +
                ", fp2=" + fp2 +
                ", fp3=" + fp3 +
                ", mc_count=" + mc_count +
                ", bind_user_id=" + bind_user_id +
                ", bind_username='" + bind_username + '\'' +
                ", bind_avatar='" + bind_avatar + '\'' +
                ", bind_md5_file='" + bind_md5_file + '\'' +
                ", bind_user_phone='" + bind_user_phone + '\'' +
                ", bind_user_email='" + bind_user_email + '\'' +
                ", nickname='" + nickname + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", initial='" + initial + '\'' +
                '}';
    }

    @Override
    public Object clone(){
        Object object = null;
        try {
            // Object.clone copies every field; Strings and the Integer are shared, which is
            // harmless because both are immutable. The class implements Cloneable, so no exception
            // is thrown here; the empty catch would only leave the result null. Callers must cast
            // the returned Object.
            object = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return object;
    }

    /********************* Parcelable ************************/
    protected DlockUserInfo(Parcel in) {
        // The order is two longs, status, the nullable unlock_multi_lock, ctime, then nine ints
        // and eight strings; it differs from declaration order and must stay identical to
        // writeToParcel.
        start_time = in.readLong();
        end_time = in.readLong();
        status = in.readInt();
        unlock_multi_lock = (Integer) in.readValue(Integer.class.getClassLoader());
        ctime = in.readLong();
        user_id = in.readInt();
        count = in.readInt();
        pwd_count = in.readInt();
        fingp_count = in.readInt();
        mc_count = in.readInt();
        bind_user_id = in.readInt();
        fp1 = in.readInt();
        fp2 = in.readInt();
        fp3 = in.readInt();
        bind_username = in.readString();
        bind_avatar = in.readString();
        bind_md5_file = in.readString();
        bind_user_phone = in.readString();
        bind_user_email = in.readString();
        nickname = in.readString();
        pinyin = in.readString();
        initial = in.readString();
    }

    public static final Creator<DlockUserInfo> CREATOR = new Creator<DlockUserInfo>() {
        @Override
        public DlockUserInfo createFromParcel(Parcel in) {
            return new DlockUserInfo(in);
        }

        @Override
        public DlockUserInfo[] newArray(int size) {
            return new DlockUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be written here and read at the same position in the Parcel
        // constructor, or every later value is read into the wrong field.
        dest.writeLong(start_time);
        dest.writeLong(end_time);
        dest.writeInt(status);
        dest.writeValue(unlock_multi_lock);
        dest.writeLong(ctime);
        dest.writeInt(user_id);
        dest.writeInt(count);
        dest.writeInt(pwd_count);
        dest.writeInt(fingp_count);
        dest.writeInt(mc_count);
        dest.writeInt(bind_user_id);
        dest.writeInt(fp1);
        dest.writeInt(fp2);
        dest.writeInt(fp3);
        dest.writeString(bind_username);
        dest.writeString(bind_avatar);
        dest.writeString(bind_md5_file);
        dest.writeString(bind_user_phone);
        dest.writeString(bind_user_email);
        dest.writeString(nickname);
        dest.writeString(pinyin);
        dest.writeString(initial);
    }
}
