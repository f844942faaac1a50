/*
 * Describes one time window for lock notifications as begin and end strings plus a flag for
 * skipping holidays. It is Parcelable so that a rule can carry a list of these windows.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 门锁-指定通知时间段
 */

public class DlockMessageTimeInfo implements Parcelable {
    /**
     * By default the window spans the whole day, written as text with an offset; nothing here
     * parses or checks the strings.
     */
    public String begin_time = "00:00:00+08:00";

    public String end_time = "23:59:59+08:00";

    public boolean skip_holidays = false;

    public DlockMessageTimeInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader must take both strings and then the flag byte in this order; the flag is
        // stored as 1 or 0.
        dest.writeString(this.begin_time);
        dest.writeString(this.end_time);
        dest.writeByte(this.skip_holidays ? (byte) 1 : (byte) 0);
    }

    protected DlockMessageTimeInfo(Parcel in) {
        this.begin_time = in.readString();
        this.end_time = in.readString();
        this.skip_holidays = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "DlockMessageTimeInfo{" +
                "begin_time='" + begin_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", skip_holidays=" + skip_holidays +
                '}';
    }

    public static final Creator<DlockMessageTimeInfo> CREATOR = new Creator<DlockMessageTimeInfo>() {
        @Override
        public DlockMessageTimeInfo createFromParcel(Parcel source) {
            return new DlockMessageTimeInfo(source);
        }

        @Override
        public DlockMessageTimeInfo[] newArray(int size) {
            return new DlockMessageTimeInfo[size];
        }
    };
}
