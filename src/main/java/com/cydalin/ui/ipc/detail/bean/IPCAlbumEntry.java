/*
 * Holds one album item (a picture or a video clip) with its source url, size and timing. It moves
 * between Android components as a Parcel and converts itself into the album player's MediaData.
 * The private fields are set by the constructor or setters, while id, snapshot, duration and mTime
 * are public and set directly; all nine travel through the parcel.
 */
package com.cydalin.ui.ipc.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cydalin.business.albumplayer.bean.MediaConvertible;
import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;

/**
 * 相册单元实体
 */
public class IPCAlbumEntry implements Parcelable, MediaConvertible{

    /**
     * Item kinds stored in type; parseToMediaData maps TYPE_REMOTE_VIDEO and TYPE_SCENE_VIDEO to
     * video and every other value to picture.
     */
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_LOCAL_VIDEO = 1;
    public static final int TYPE_REMOTE_VIDEO = 2;
    public static final int TYPE_VISITOR_VIDEO = 3;
    public static final int TYPE_VISITOR_PIC = 4;
    public static final int TYPE_SCENE_VIDEO = 5;
    public static final int TYPE_SCENE_PIC = 6;

    /**
     * 相册单元标题
     */
    private String title;
    /**
     * 单元类型
     */
    private int type;
    /**
     * 单元的访问链接，数据源url
     */
    private String url;
    /**
     * 存储位置标记
     */
    private int storageLocationType;
    /**
     * 格式KB，如426
     */
    private long fileSize;

    public int id;

    public String snapshot;

    public long duration;

    public long mTime;

    public IPCAlbumEntry() {
    }

    public IPCAlbumEntry(String title, int type, String url, int storageLocationType, long fileSize) {
        this.title = title;
        this.type = type;
        this.url = url;
        this.storageLocationType = storageLocationType;
        this.fileSize = fileSize;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one place without the other shifts every later read.
     */
    protected IPCAlbumEntry(Parcel in) {
        title = in.readString();
        type = in.readInt();
        url = in.readString();
        storageLocationType = in.readInt();
        fileSize = in.readLong();
        id = in.readInt();
        snapshot = in.readString();
        duration = in.readLong();
        mTime = in.readLong();
    }

    public static final Creator<IPCAlbumEntry> CREATOR = new Creator<IPCAlbumEntry>() {
        @Override
        public IPCAlbumEntry createFromParcel(Parcel in) {
            return new IPCAlbumEntry(in);
        }

        @Override
        public IPCAlbumEntry[] newArray(int size) {
            return new IPCAlbumEntry[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStorageLocationType() {
        return storageLocationType;
    }

    public void setStorageLocationType(int storageLocationType) {
        this.storageLocationType = storageLocationType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Omits id, snapshot, duration and mTime.
     */
    @Override
    public String toString() {
        return "IPCAlbumEntry{" +
                "title='" + title + '\'' +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", storageLocationType=" + storageLocationType +
                ", fileSize=" + fileSize +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeInt(storageLocationType);
        dest.writeLong(fileSize);
        dest.writeInt(id);
        dest.writeString(snapshot);
        dest.writeLong(duration);
        dest.writeLong(mTime);
    }

    @Override
    public MediaData parseToMediaData() {

        MediaData mediaData = new MediaData();

        // The url doubles as the media id, so two entries with the same url share an id.
        mediaData.setId(url);

        mediaData.setCreateTime(mTime);

        mediaData.setTitle(title);

        //2图片，3视频
        if (type != TYPE_REMOTE_VIDEO && type != TYPE_SCENE_VIDEO) {
            // Reached for every type except remote and scene video, which take the else branch and
            // also get a thumbnail derived from the url by IpcDevice.getThumbFile.
            mediaData.setType(2);
        } else {
            mediaData.setType(3);
            mediaData.setThumbnailUrl(IpcDevice.getThumbFile(url));
        }

        mediaData.setSourceUrl(url);

        //1sd卡，0云端
        if (TextUtils.isEmpty(url) || !url.contains("/sdcard0")) {
            // Null or empty urls, and any url lacking "/sdcard0", count as store type 0; only a
            // url containing that path gets 1.
            mediaData.setStoreType(0);
        } else {
            mediaData.setStoreType(1);
        }

        // fileSize is kept in KB, so it is scaled to bytes: 426 becomes 436224.
        mediaData.setSize(fileSize * 1024);

        mediaData.setDuration(duration);

        // Only the family head may delete the item, as reported by FamilyManager at the moment of
        // conversion.
        mediaData.setDeletable(FamilyManager.isFamilyHead());

        return mediaData;
    }
}
