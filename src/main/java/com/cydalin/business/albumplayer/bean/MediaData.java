/*
 * Carries one album-player item between screens as a Parcelable and serves as its own
 * MediaConvertible form. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. The six permission and state flags are packed into one boolean array
 * at the end, so any field that is added or moved must change both places together.
 */
package com.cydalin.business.albumplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the album player. type: 2 picture, 3 video, 4 event picture, 5 event video, 6
 * message media. storeType: 0 cloud, 1 SD card, 3 cloud record. dataType 1 marks a cloud visitor
 * record. createTime is in ms, duration as the source gives it, size in bytes.
 */
public class MediaData implements Parcelable, MediaConvertible {
    private String id;
    private String devId;
    private String title;
    private String username;
    private int type;
    private int dataType;
    private int storeType;
    private String sourceUrl;
    private String thumbnailUrl;
    private long createTime;
    private long duration;
    private long size;
    private boolean deletable;
    private boolean downloadable;
    private boolean shareable;
    private boolean allDayable;
    private boolean signFaceable;
    private boolean outDate;

    /**
     * Leaves every field at its default for code that fills the item through its setters.
     */
    public MediaData() {
    }

    /**
     * Reads must mirror writeToParcel field for field; a mismatch shifts every later value into
     * the wrong field.
     */
    protected MediaData(Parcel in) {
        id = in.readString();
        devId = in.readString();
        title = in.readString();
        username = in.readString();
        type = in.readInt();
        dataType = in.readInt();
        storeType = in.readInt();
        sourceUrl = in.readString();
        thumbnailUrl = in.readString();
        createTime = in.readLong();
        duration = in.readLong();
        size = in.readLong();
        // Parcel.readBooleanArray throws when this length differs from the written array's length,
        // and both sides use six.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        deletable = flags[0];
        downloadable = flags[1];
        shareable = flags[2];
        allDayable = flags[3];
        signFaceable = flags[4];
        outDate = flags[5];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(devId);
        dest.writeString(title);
        dest.writeString(username);
        dest.writeInt(type);
        dest.writeInt(dataType);
        dest.writeInt(storeType);
        dest.writeString(sourceUrl);
        dest.writeString(thumbnailUrl);
        dest.writeLong(createTime);
        dest.writeLong(duration);
        dest.writeLong(size);
        // The order here fixes each flag's index when it is read back: deletable at 0 through
        // outDate at 5.
        dest.writeBooleanArray(new boolean[]{deletable, downloadable, shareable, allDayable,
                signFaceable, outDate});
    }

    /**
     * A page is already in the player's form.
     */
    @Override
    public MediaData parseToMediaData() {
        // Returns the same object, not a copy, so changes made through the result change this
        // item.
        return this;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild items, and arrays of them, from a parcel.
     */
    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * This and the flags below travel in the parcel as one boolean array, in the order set in
     * writeToParcel.
     */
    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public boolean isAllDayable() {
        return allDayable;
    }

    public void setAllDayable(boolean allDayable) {
        this.allDayable = allDayable;
    }

    public boolean isSignFaceable() {
        return signFaceable;
    }

    public void setSignFaceable(boolean signFaceable) {
        this.signFaceable = signFaceable;
    }

    /**
     * The last flag, at index 5 of the parcelled array.
     */
    public boolean isOutDate() {
        return outDate;
    }

    public void setOutDate(boolean outDate) {
        this.outDate = outDate;
    }
}
