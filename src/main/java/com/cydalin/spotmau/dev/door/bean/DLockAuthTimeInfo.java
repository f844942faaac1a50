/*
 * Describes how long a lock privilege stays valid: unlimited, limited to a number of uses, or
 * limited to a list of time windows. The mode in auth_type decides which other field matters:
 * auth_count for COUNT, and auth_timeList for TIME. equals compares only the fields that the mode
 * uses. clean resets to the unlimited default, clone deep-copies the time windows, and the Parcel
 * code carries the mode as an int, with -1 standing for null.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 授权时间的信息
 */

public class DLockAuthTimeInfo implements Parcelable,Cloneable {
    public DLockAuthType auth_type = DLockAuthType.ALWAYS;//权限的类型,默认value为0

    /**
     * Boxed so that "not set" (null) is kept apart from zero; writeValue keeps the null through a
     * Parcel.
     */
    public Integer auth_count;//auth_type 为 count时需要设置的内容

    public ArrayList<DlockPrivilegeTimeInfo> auth_timeList;//auth_type 为 time时需要设置的内容

    public DLockAuthTimeInfo() {

    }

    /**
     * value is the int written to a Parcel, and reading indexes values() with that int, so each
     * value must stay equal to the constant's position (ALWAYS 0, COUNT 1, TIME 2).
     */
    public enum DLockAuthType implements Parcelable{
        ALWAYS(0),//从来不限制
        COUNT(1),//按次数计数
        TIME(2);//时间限定

        private int value;
        private DLockAuthType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static final Creator<DLockAuthType> CREATOR = new Creator<DLockAuthType>() {
            @Override
            public DLockAuthType createFromParcel(Parcel source) {
                return DLockAuthType.values()[source.readInt()];
            }

            @Override
            public DLockAuthType[] newArray(int size) {
                return new DLockAuthType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }


    }

    public void clean(){
        auth_type = DLockAuthType.ALWAYS;
        auth_count = null;
        auth_timeList = null;
    }

    @Override
    public DLockAuthTimeInfo clone() {
        DLockAuthTimeInfo info = new DLockAuthTimeInfo();
        // Integer is immutable, so sharing the reference is enough.
        info.auth_count = this.auth_count;
        switch (this.auth_type){
            case ALWAYS:
                info.auth_type = DLockAuthType.ALWAYS;
                break;
            case COUNT:
                info.auth_type = DLockAuthType.COUNT;
                break;
            case TIME:
                info.auth_type = DLockAuthType.TIME;
                break;
        }
        // A null list stays null in the copy; otherwise every time window is cloned, so editing
        // the copy's windows does not touch this object.
        if (this.auth_timeList != null) {
            info.auth_timeList = new ArrayList<>(this.auth_timeList.size());
            for(DlockPrivilegeTimeInfo timeInfo : this.auth_timeList) {
                info.auth_timeList.add(timeInfo.clone());
            }
        }

        return info;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DLockAuthTimeInfo)) return false;

        DLockAuthTimeInfo info = (DLockAuthTimeInfo)obj;
        // The comparison deepens with the mode: ALWAYS checks only the type, COUNT adds
        // auth_count, and TIME adds auth_count and the time windows. For example, two COUNT values
        // with auth_count 3 are equal even if their time lists differ.
        if (this.auth_type != info.auth_type) {
            return false;
        }
        if (this.auth_type == DLockAuthType.ALWAYS) return true;

        // Null-safe count check: null matches only null, and otherwise Integer.equals decides.
        if ((this.auth_count == null && info.auth_count != null) ||
                (this.auth_count != null && !this.auth_count.equals(info.auth_count))) {
            return false;
        }

        if (this.auth_type == DLockAuthType.COUNT) return true;

        // Windows are compared pairwise in order, so the same windows in another order are
        // unequal. If either list is null the result is false.
        if (this.auth_type == DLockAuthType.TIME && info.auth_timeList != null && this.auth_timeList != null
                && info.auth_timeList.size() == this.auth_timeList.size()) {
            for(int i = 0; i < this.auth_timeList.size(); i ++) {
                if (!this.auth_timeList.get(i).equals(info.auth_timeList.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, which matches getValue for the three constants; -1 marks a null
        // type.
        dest.writeInt(this.auth_type == null ? -1 : this.auth_type.ordinal());
        dest.writeValue(this.auth_count);
        dest.writeTypedList(this.auth_timeList);
    }

    protected DLockAuthTimeInfo(Parcel in) {
        int tmpAuth_type = in.readInt();
        // Maps -1 back to null and any other int to the constant at that position.
        this.auth_type = tmpAuth_type == -1 ? null : DLockAuthType.values()[tmpAuth_type];
        this.auth_count = (Integer) in.readValue(Integer.class.getClassLoader());
        this.auth_timeList = in.createTypedArrayList(DlockPrivilegeTimeInfo.CREATOR);
    }

    public static final Creator<DLockAuthTimeInfo> CREATOR = new Creator<DLockAuthTimeInfo>() {
        @Override
        public DLockAuthTimeInfo createFromParcel(Parcel source) {
            return new DLockAuthTimeInfo(source);
        }

        @Override
        public DLockAuthTimeInfo[] newArray(int size) {
            return new DLockAuthTimeInfo[size];
        }
    };
}
