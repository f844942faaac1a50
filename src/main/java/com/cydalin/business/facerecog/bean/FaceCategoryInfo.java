/*
 * Passes a stranger-face category between screens as a Parcelable; the Parcel constructor and
 * writeToParcel both use the order id, name, icon.
 */
package com.cydalin.business.facerecog.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stranger-face category of /v5/facerecog/stranger/category: its id, name and icon url.
 */
public class FaceCategoryInfo implements Parcelable {
    private int id;
    private String name;
    private String icon;

    /**
     * Leaves id at 0 and both strings null.
     */
    public FaceCategoryInfo() {
    }

    public FaceCategoryInfo(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Must stay in step with writeToParcel; swapping the two string reads would put the name into
     * icon.
     */
    protected FaceCategoryInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild categories from a parcel.
     */
    public static final Creator<FaceCategoryInfo> CREATOR = new Creator<FaceCategoryInfo>() {
        @Override
        public FaceCategoryInfo createFromParcel(Parcel in) {
            return new FaceCategoryInfo(in);
        }

        @Override
        public FaceCategoryInfo[] newArray(int size) {
            return new FaceCategoryInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // Prints null strings as "null".
        return "FaceCategoryInfo{id=" + id + ", name='" + name + "', icon='" + icon + "'}";
    }
}
