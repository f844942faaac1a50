/*
 * Carries the cloud visitor filter between Android components as a Parcelable: a group type, event
 * type codes, face user ids, stranger category ids and a start and end time. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them; the three lists go
 * through writeList and come back into new ArrayLists.
 */
package com.cydalin.business.visitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VisitorCloudFilterParams implements Parcelable {

    public int groupType;
    public List<Integer> types;
    public List<Integer> faceUserIds;
    public List<Integer> strangerCategoryIds;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        return "VisitorCloudFilterParams{" +
                "groupType=" + groupType +
                ", types=" + types +
                ", faceUserIds=" + faceUserIds +
                ", strangerCategoryIds=" + strangerCategoryIds +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    public VisitorCloudFilterParams() {

    }


    /**
     * Each list is created before readList fills it, so after unparceling every list is non-null,
     * and a list that was null when written comes back empty.
     */
    protected VisitorCloudFilterParams(Parcel in) {
        groupType = in.readInt();
        types = new ArrayList<>();
        // The Integer class loader suffices here because the lists hold only Integer values.
        in.readList(types, Integer.class.getClassLoader());

        faceUserIds = new ArrayList<>();
        in.readList(faceUserIds, Integer.class.getClassLoader());

        strangerCategoryIds = new ArrayList<>();
        in.readList(strangerCategoryIds, Integer.class.getClassLoader());

        startTime = in.readLong();
        endTime = in.readLong();
    }

    /**
     * Must keep the order the Parcel constructor reads: the int, the three lists, then the two
     * longs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupType);
        dest.writeList(types);
        dest.writeList(faceUserIds);
        dest.writeList(strangerCategoryIds);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VisitorCloudFilterParams> CREATOR = new Creator<VisitorCloudFilterParams>() {
        @Override
        public VisitorCloudFilterParams createFromParcel(Parcel in) {
            return new VisitorCloudFilterParams(in);
        }

        @Override
        public VisitorCloudFilterParams[] newArray(int size) {
            return new VisitorCloudFilterParams[size];
        }
    };

}
