/*
 * Holds the temporary user attached to a lock privilege: a status string drawn from four
 * constants, contact details, avatar and two ids. hasTemp decides whether a temporary user is
 * present, and clean returns to a new, empty state. clone and the Parcel code copy all eight
 * fields.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 门锁本地备份临时用户信息
 */

public class DLockTempInfo implements Parcelable, Cloneable {

    public static final String STATUS_NEW = "new";
    public static final String STATUS_APPROVE = "approve";
    public static final String STATUS_REJECT = "reject";
    public static final String STATUS_CANCEL = "cancel";

    /**
     * Starts as STATUS_NEW, and clean resets it to that value, not to null.
     */
    public String temp_status = STATUS_NEW;//临时用户的状态:"new"、"approve”、"reject"、"cancel"

    public String temp_name;//临时用户的的名称

    public String temp_phone;//临时用户的手机号码

    public String temp_email;//临时用户的email信息

    public String temp_avatar;//临时用户的头像

    public String temp_avatarMd5;//临时用户的头像的md5校验码

    public int temp_id;//临时用户的id

    public int invite_id;//共享密码的id

    public DLockTempInfo() {
    }

    @Override
    protected DLockTempInfo clone() {
        try {
            // Shallow copy; every field is a String or an int, so nothing that can change is
            // shared. An empty object is returned if cloning throws. Because the method is
            // declared protected, only this package and subclasses can call it.
            DLockTempInfo info = (DLockTempInfo) super.clone();
            return info;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return new DLockTempInfo();
    }


    public void clean() {
        temp_status = STATUS_NEW;
        temp_name = null;
        temp_phone = null;
        temp_email = null;
        temp_avatar = null;
        temp_avatarMd5 = null;
        temp_id = 0;
        invite_id = 0;
    }

    public boolean hasTemp() {
        // A temporary user is present if there is a positive id or a non-empty phone. For example,
        // temp_id 0 with phone "" gives false, while temp_id 0 with any non-empty phone gives
        // true.
        return temp_id > 0 || !TextUtils.isEmpty(temp_phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader below must take the six strings and the two ints in this same order.
        dest.writeString(this.temp_status);
        dest.writeString(this.temp_name);
        dest.writeString(this.temp_phone);
        dest.writeString(this.temp_email);
        dest.writeString(this.temp_avatar);
        dest.writeString(this.temp_avatarMd5);
        dest.writeInt(this.temp_id);
        dest.writeInt(this.invite_id);
    }

    protected DLockTempInfo(Parcel in) {
        this.temp_status = in.readString();
        this.temp_name = in.readString();
        this.temp_phone = in.readString();
        this.temp_email = in.readString();
        this.temp_avatar = in.readString();
        this.temp_avatarMd5 = in.readString();
        this.temp_id = in.readInt();
        this.invite_id = in.readInt();
    }

    public static final Creator<DLockTempInfo> CREATOR = new Creator<DLockTempInfo>() {
        @Override
        public DLockTempInfo createFromParcel(Parcel source) {
            return new DLockTempInfo(source);
        }

        @Override
        public DLockTempInfo[] newArray(int size) {
            return new DLockTempInfo[size];
        }
    };
}
