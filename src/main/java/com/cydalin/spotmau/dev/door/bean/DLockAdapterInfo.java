/*
 * Groups the five parts of one lock privilege record (base privilege data, bound user,
 * authorization time, temporary user and unlock methods) so the record can be copied as a unit and
 * passed in an Android Parcel. Each part serializes itself, and the outer writer and the protected
 * Parcel constructor chain them in the same fixed order.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 门锁本地备份的数据结构
 */

public class DLockAdapterInfo implements Parcelable,Cloneable{

    /**
     * Each part starts as a freshly constructed default object, so an instance made with the
     * public constructor has no null part.
     */
    public DLockPrivilegeBaseInfo base = new DLockPrivilegeBaseInfo();//权限的基本的信息
    public DLockBindInfo bind = new DLockBindInfo();//关联的用户的额信息
    public DLockAuthTimeInfo time = new DLockAuthTimeInfo();//关于权限时间的相关信息
    public DLockTempInfo temp = new DLockTempInfo();//相关临时的用户的信息
    public DLockUnlockMethodInfo unlockMethod = new DLockUnlockMethodInfo();//统计每个权限所有的开门方法

    public DLockAdapterInfo(){

    }

    @Override
    public DLockAdapterInfo clone() {
        // Copies part by part through each part's own clone, so changes to the copy's fields or
        // lists leave this record untouched.
        DLockAdapterInfo info = new DLockAdapterInfo();
        info.base = this.base.clone();
        info.bind = this.bind.clone();
        info.time = this.time.clone();
        info.temp = this.temp.clone();
        info.unlockMethod = this.unlockMethod.clone();
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order base, bind, time, temp, unlockMethod must match the read order in the
        // Parcel constructor below.
        dest.writeParcelable(this.base, flags);
        dest.writeParcelable(this.bind, flags);
        dest.writeParcelable(this.time, flags);
        dest.writeParcelable(this.temp, flags);
        dest.writeParcelable(this.unlockMethod, flags);
    }

    protected DLockAdapterInfo(Parcel in) {
        // A part written as null is read back as null here, replacing the default object.
        this.base = in.readParcelable(DLockPrivilegeBaseInfo.class.getClassLoader());
        this.bind = in.readParcelable(DLockBindInfo.class.getClassLoader());
        this.time = in.readParcelable(DLockAuthTimeInfo.class.getClassLoader());
        this.temp = in.readParcelable(DLockTempInfo.class.getClassLoader());
        this.unlockMethod = in.readParcelable(DLockUnlockMethodInfo.class.getClassLoader());
    }

    public static final Creator<DLockAdapterInfo> CREATOR = new Creator<DLockAdapterInfo>() {
        @Override
        public DLockAdapterInfo createFromParcel(Parcel source) {
            return new DLockAdapterInfo(source);
        }

        @Override
        public DLockAdapterInfo[] newArray(int size) {
            return new DLockAdapterInfo[size];
        }
    };
}
