/*
 * Holds the user a lock privilege is linked to: id, name, phone, email, and avatar with its
 * checksum. hasBind treats a positive id as linked, and clean returns to the unlinked state. clone
 * and the Parcel code copy all six fields.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑定的用户的信息的相关信息
 */

public class DLockBindInfo implements Parcelable,Cloneable{

    /**
     * This is 0 after clean, and hasBind counts only values above zero as a link.
     */
    public int bind_id;//关联的用户的id

    public String bind_name;//关联的用户名称

    public String bind_phone;//关联的用户的手机号

    public String bind_email;//关联的用户的邮箱

    public String bind_avatar;//关联的用户的头像的url

    public String bind_avatarMd5;//关联的用户的头像的md5校验码

    public DLockBindInfo(){

    }

    @Override
    public DLockBindInfo clone() {
        DLockBindInfo info;
        try {
            // Copies field by field; the other fields are Strings, which are immutable, so the
            // copy shares nothing that can change. Falls back to an empty object if cloning
            // throws.
            info = (DLockBindInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            info = new DLockBindInfo();
        }
        return info;
    }

    public void clean() {
        bind_id = 0;
        bind_name = null;
        bind_phone = null;
        bind_email = null;
        bind_avatar = null;
        bind_avatarMd5 = null;
    }

    public boolean hasBind() {
        return bind_id > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the fields in exactly this write order.
        dest.writeInt(this.bind_id);
        dest.writeString(this.bind_name);
        dest.writeString(this.bind_phone);
        dest.writeString(this.bind_email);
        dest.writeString(this.bind_avatar);
        dest.writeString(this.bind_avatarMd5);
    }

    protected DLockBindInfo(Parcel in) {
        this.bind_id = in.readInt();
        this.bind_name = in.readString();
        this.bind_phone = in.readString();
        this.bind_email = in.readString();
        this.bind_avatar = in.readString();
        this.bind_avatarMd5 = in.readString();
    }

    public static final Creator<DLockBindInfo> CREATOR = new Creator<DLockBindInfo>() {
        @Override
        public DLockBindInfo createFromParcel(Parcel source) {
            return new DLockBindInfo(source);
        }

        @Override
        public DLockBindInfo[] newArray(int size) {
            return new DLockBindInfo[size];
        }
    };
}
