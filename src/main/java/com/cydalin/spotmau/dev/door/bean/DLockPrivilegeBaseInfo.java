/*
 * Carries the core data of one lock privilege: its id, whether the current user is the creator,
 * display name and avatar, creation time, and three switches for enabling the privilege, remote
 * unlocking and back-locking. equals compares the identifying and switch fields and treats an
 * empty name or avatar the same as a null one. clean restores the defaults declared on the fields.
 * The Parcel writer and reader must keep the same field order.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 门锁权限基本信息
 */

public class DLockPrivilegeBaseInfo implements Parcelable,Cloneable{

    public int lock_id;//门锁的权限id

    public boolean isHead;//当前用户是否是创建者

    public String nickname;//精灵的用户名称

    public String avatar;//用户的头像url

    public long cTime;//创建的权限的信息的时间

    /**
     * Defaults to true, and clean sets it back to true rather than false.
     */
    public boolean enable = true;//表示该权限是否被禁用,默认为启用

    public boolean remoteLocking = false; //表示该权限远程开门功能是否被禁用

    /**
     * Boxed so that a third state, null, means not set; writeValue keeps that null through a
     * Parcel.
     */
    public Boolean backLocking = null; //表示该权限反锁开门功能是否被禁用

    public String avatarMd5;//头像的md5校验码

    public DLockPrivilegeBaseInfo() {

    }

    @Override
    public DLockPrivilegeBaseInfo clone() {
        DLockPrivilegeBaseInfo info;
        try {
            // Shallow field copy; the fields are primitives, Strings and a Boolean, all immutable,
            // so the copy is independent.
            info = (DLockPrivilegeBaseInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            info = new DLockPrivilegeBaseInfo();
        }
        return info;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DLockPrivilegeBaseInfo)) {
            return false;
        }

        DLockPrivilegeBaseInfo info = (DLockPrivilegeBaseInfo)obj;
        // avatarMd5 is not compared, so two objects that differ only in that checksum are equal.
        if (this.lock_id != info.lock_id || this.isHead != info.isHead
                || this.cTime != info.cTime || this.remoteLocking != info.remoteLocking
                || this.enable != info.enable) {
            return false;
        }

        if ((this.backLocking == null && info.backLocking != null) ||
                (this.backLocking != null && !this.backLocking.equals(info.backLocking))) {
            return false;
        }

        // TextUtils.isEmpty makes null and "" interchangeable: a null nickname equals an empty
        // one, while a non-empty nickname must match exactly. The avatar check below follows the
        // same rule.
        if ((TextUtils.isEmpty(this.nickname) && !TextUtils.isEmpty(info.nickname))||
                (!TextUtils.isEmpty(this.nickname) && !this.nickname.equals(info.nickname))) {
            return false;
        }
        if ((TextUtils.isEmpty(this.avatar) && !TextUtils.isEmpty(info.avatar)) ||
                (!TextUtils.isEmpty(this.avatar) && !this.avatar.equals(info.avatar))) {
            return false;
        }

        return true;
    }

    public void clean(){
        lock_id = 0;
        isHead = false;
        nickname = null;
        avatar = null;
        cTime = 0;
        enable = true;
        remoteLocking = false;
        backLocking = null;
        avatarMd5 = null;
    }

    /**
     * Only ids above zero count; 0 is the value after clean.
     */
    public boolean hasLockId(){
        return lock_id > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lock_id);
        dest.writeByte(this.isHead ? (byte) 1 : (byte) 0);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        // avatarMd5 is written before cTime, which differs from the declaration order; the reader
        // follows this same order.
        dest.writeString(this.avatarMd5);
        dest.writeLong(this.cTime);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.remoteLocking ? (byte) 1 : (byte) 0);
        dest.writeValue(this.backLocking);
    }

    protected DLockPrivilegeBaseInfo(Parcel in) {
        this.lock_id = in.readInt();
        this.isHead = in.readByte() != 0;
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.avatarMd5 = in.readString();
        this.cTime = in.readLong();
        this.enable = in.readByte() != 0;
        this.remoteLocking = in.readByte() != 0;
        this.backLocking = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<DLockPrivilegeBaseInfo> CREATOR = new Creator<DLockPrivilegeBaseInfo>() {
        @Override
        public DLockPrivilegeBaseInfo createFromParcel(Parcel source) {
            return new DLockPrivilegeBaseInfo(source);
        }

        @Override
        public DLockPrivilegeBaseInfo[] newArray(int size) {
            return new DLockPrivilegeBaseInfo[size];
        }
    };
}
