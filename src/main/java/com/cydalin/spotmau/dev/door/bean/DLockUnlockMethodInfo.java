/*
 * Records which unlock credentials belong to a lock privilege, as three lists of ids: passwords,
 * fingerprints and cards. isEmpty treats a null list and an empty list alike, and clone copies
 * each list. The Parcel code writes and reads the lists in a fixed order.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 该权限所有的开门的信息的相关对象
 */

public class DLockUnlockMethodInfo implements Parcelable,Cloneable{
    public ArrayList<Integer> pwdList;//根据当前的权限中保存的密码的id来进行保存的

    public ArrayList<Integer> fpList;//根据当前的权限中保存的指纹的id来进行保存的

    public ArrayList<Integer> cardList;//根据当前的权限中保存的门卡的id来进行保存的

    public DLockUnlockMethodInfo() {

    }

    @Override
    public DLockUnlockMethodInfo clone() {
        // Each non-null list gets a new ArrayList holding the same Integer ids, so adding or
        // removing ids on the copy leaves this object's lists unchanged. Null lists stay null.
        DLockUnlockMethodInfo info = new DLockUnlockMethodInfo();
        if (this.pwdList != null) {
            info.pwdList = new ArrayList<>(this.pwdList.size());
            info.pwdList.addAll(this.pwdList);
        }
        if (this.fpList != null) {
            info.fpList = new ArrayList<>(this.fpList.size());
            info.fpList.addAll(this.fpList);
        }
        if (this.cardList != null) {
            info.cardList = new ArrayList<>(this.cardList.size());
            info.cardList.addAll(this.cardList);
        }
        return info;
    }

    public boolean isEmpty() {
        // True only when none of the three lists holds an id; null and empty count the same.
        return (this.pwdList == null || this.pwdList.isEmpty()) && (this.fpList == null || this.fpList.isEmpty())
                && (this.cardList == null || this.cardList.isEmpty());
    }

    public void clean(){
        pwdList = null;
        fpList = null;
        cardList = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.pwdList);
        dest.writeList(this.fpList);
        dest.writeList(this.cardList);
    }

    protected DLockUnlockMethodInfo(Parcel in) {
        // Each list is allocated before reading, so after a Parcel round trip none of the three is
        // null; a list written as null arrives empty.
        this.pwdList = new ArrayList<Integer>();
        in.readList(this.pwdList, Integer.class.getClassLoader());
        this.fpList = new ArrayList<Integer>();
        in.readList(this.fpList, Integer.class.getClassLoader());
        this.cardList = new ArrayList<Integer>();
        in.readList(this.cardList, Integer.class.getClassLoader());
    }

    public static final Creator<DLockUnlockMethodInfo> CREATOR = new Creator<DLockUnlockMethodInfo>() {
        @Override
        public DLockUnlockMethodInfo createFromParcel(Parcel source) {
            return new DLockUnlockMethodInfo(source);
        }

        @Override
        public DLockUnlockMethodInfo[] newArray(int size) {
            return new DLockUnlockMethodInfo[size];
        }
    };
}
