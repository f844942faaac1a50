/*
 * One privilege time window: start and end timestamps, an optional use count, a holiday flag, a
 * list of valid weekdays and a name. Instances can be copied with clone, compared with equals, and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, or values land in the wrong fields.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 权限时间段信息
 *
 */
public class DlockPrivilegeTimeInfo implements Parcelable, Cloneable{
    //权限-起始时间戳
    public long begin_time;
    //权限-结束时间戳
    public long end_time;
    //权限使用限制
    public Integer count = null;
    /**
     * Compared by equals and parcelled as a single byte, 1 for true and 0 for false.
     */
    public boolean skip_holiday_valid = false;
    /**
     * equals treats a null list and an empty list alike; after unparcelling the list is never
     * null.
     */
    public ArrayList<Integer> week_valid;
    public String name;

    public DlockPrivilegeTimeInfo() {
    }

    @Override
    public String toString() {
        return "DlockPrivilegeTimeInfo{" +
                "begin_time=" + begin_time +
                ", end_time=" + end_time +
                ", count=" + count +
                ", skip_holiday_valid=" + skip_holiday_valid +
                ", week_valid=" + week_valid +
                '}';
    }

    @Override
    public DlockPrivilegeTimeInfo clone() {
        DlockPrivilegeTimeInfo clone = new DlockPrivilegeTimeInfo();
        clone.begin_time = begin_time;
        clone.end_time = end_time;
        // Sharing the Integer reference is enough because Integer is immutable.
        clone.count = count;
        clone.skip_holiday_valid = skip_holiday_valid;
        clone.name = name;
        // The list itself is copied, so later edits to the clone's weekdays do not reach this
        // instance; a null list stays null in the clone.
        if (week_valid != null) {
            clone.week_valid = new ArrayList<>(week_valid.size());
            clone.week_valid.addAll(week_valid);
        }

        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        // name is not compared, so two windows that differ only in name are equal.
        if (obj == null || !(obj instanceof DlockPrivilegeTimeInfo)) {
            return false;
        }

        DlockPrivilegeTimeInfo target = (DlockPrivilegeTimeInfo)obj;

        if (begin_time != target.begin_time || end_time != target.end_time || skip_holiday_valid != target.skip_holiday_valid) {
            return false;
        }

        // count
        if ((count == null && target.count != null) || (count != null && !count.equals(target.count))) {
            return false;
        }


        // week_valid
        boolean isNe = week_valid == null || week_valid.isEmpty();
        // Treating null and empty the same keeps an object with a null list equal to one whose
        // list is empty, such as an unparcelled copy.
        boolean isNes = target.week_valid == null || target.week_valid.isEmpty();

        if (isNe && isNes) {
            // 都是空的交给上面的判断了

        } else if (isNe || isNes) {
            // 其中一个为空，另一个不为空 直接fasle
            return false;

        } else if (week_valid.size() != target.week_valid.size()) {
            // 个数不一样 false
            return false;

        } else {
            // Membership is checked only after sizes match: [1,1,2] and [1,2,2] both have size 3
            // and every element of the first is in the second, so they compare equal; order does
            // not matter, e.g. [1,3] equals [3,1].
            for (Integer i : week_valid) {
                if (!target.week_valid.contains(i)) {
                    // 另外一个不包含 break 并且false
                    return false;
                }
            }
        }

        return true;
    }

    /********************* Parcelable - 实现 ************************/
    protected DlockPrivilegeTimeInfo(Parcel in) {
        begin_time = in.readLong();
        end_time = in.readLong();
        // readValue restores null as well as a number, which a plain readInt could not; it pairs
        // with writeValue in writeToParcel.
        count = (Integer) in.readValue(Integer.class.getClassLoader());
        skip_holiday_valid = in.readByte() != 0;

        // The list is created before readList fills it, so an unparcelled instance always has a
        // non-null week_valid.
        week_valid = new ArrayList<>();
        in.readList(week_valid, Integer.class.getClassLoader());

        name = in.readString();
    }


    public static final Creator<DlockPrivilegeTimeInfo> CREATOR = new Creator<DlockPrivilegeTimeInfo>() {
        @Override
        public DlockPrivilegeTimeInfo createFromParcel(Parcel in) {
            return new DlockPrivilegeTimeInfo(in);
        }

        @Override
        public DlockPrivilegeTimeInfo[] newArray(int size) {
            return new DlockPrivilegeTimeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; a new field has to be added at
        // the same position in both.
        dest.writeLong(begin_time);
        dest.writeLong(end_time);
        dest.writeValue(count);
        dest.writeByte((byte) (skip_holiday_valid ? 1 : 0));
        dest.writeList(week_valid);
        dest.writeString(name);
    }
}
