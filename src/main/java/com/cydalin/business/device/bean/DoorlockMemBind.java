/*
 * Parcelable pair of door-lock name and number strings, so the binding can travel inside Android
 * Parcels such as intent extras. writeToParcel writes dlockName then dlockNum, and the Parcel
 * constructor reads them back in that same order.
 */
package com.cydalin.business.device.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家庭成员绑定的门锁信息
 */

public class DoorlockMemBind implements Parcelable{
    public String dlockName;//门锁的名字
    public String dlockNum;//门锁的编号

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dlockName);
        dest.writeString(this.dlockNum);
    }

    public DoorlockMemBind() {
    }

    /**
     * Read order must match writeToParcel; swapping the two reads would put the number into the
     * name field.
     */
    protected DoorlockMemBind(Parcel in) {
        this.dlockName = in.readString();
        this.dlockNum = in.readString();
    }

    public static final Creator<DoorlockMemBind> CREATOR = new Creator<DoorlockMemBind>() {
        @Override
        public DoorlockMemBind createFromParcel(Parcel source) {
            return new DoorlockMemBind(source);
        }

        @Override
        public DoorlockMemBind[] newArray(int size) {
            return new DoorlockMemBind[size];
        }
    };
}
