/*
 * Holds one cloud visitor record, passes it between Android components as a Parcelable, and turns
 * it into a MediaData item. parseToMediaData copies the fields into a new MediaData and takes the
 * title from getShowTitle, which joins an event label and a media label picked by position from
 * one string array resource. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Equality rests on id alone.
 */
package com.cydalin.business.visitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalin.business.albumplayer.bean.MediaConvertible;
import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.core.R;
import com.cydalin.spotmau.family.manage.FamilyManager;

import java.util.Date;

public class CloudVisitorRecord implements Parcelable, MediaConvertible {
    /**
     * Event codes held in type; getShowTitle maps codes 1 to 7 onto entries 0 to 6 of the title
     * array, and any other code adds no event label.
     */
    public static final int TYPE_MOTION_DETECT = 1;
    public static final int TYPE_STAY_ALARM = 2;
    public static final int TYPE_RING = 3;
    public static final int TYPE_SCENE_CAPT = 4;
    public static final int TYPE_MANUAL_CAPT = 5;
    public static final int TYPE_BIO_ASSAY = 6;
    public static final int TYPE_LEAVE_MSG = 7;

    public static final int STORE_TYPE_NORMAL = 1;
    public static final int STORE_TYPE_CLOUD = 2;

    /**
     * Values of media_type; only MEDIA_TYPE_BOTH makes parseToMediaData use the video URL, while
     * MEDIA_TYPE_NONE and unknown values are handled like an image record.
     */
    public static final int MEDIA_TYPE_NONE = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_BOTH = 2;

    private static final String T_USER_NAME = "%username%";

    public String id;
    public int type;
    public String msg;          //信息
    public String username;     //用户名
    public int user_id;     //用户ID
    public int store_type;  //存储类型
    public int media_type;  //媒体类型 0=none,1=图片,2=视频
    public String image;
    public String video;
    public String device_image;
    public String device_video;
    public String ctime;    //创建时间
    public int cloud_store; //云存储
    public int device_store; //设备存储
    public long time_span; // 视频时长
    public long video_size; // 视频大小

    @Override
    public String toString() {
        return "CloudVisitorRecord{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", msg='" + msg + '\'' +
                ", username='" + username + '\'' +
                ", user_id=" + user_id +
                ", store_type=" + store_type +
                ", media_type=" + media_type +
                ", image='" + image + '\'' +
                ", video='" + video + '\'' +
                ", device_image='" + device_image + '\'' +
                ", device_video='" + device_video + '\'' +
                ", ctime='" + ctime + '\'' +
                ", cloud_store=" + cloud_store +
                ", device_store=" + device_store +
                ", time_span=" + time_span +
                ", video_size=" + video_size +
                '}';
    }
    /**
     * Builds a new MediaData on each call; the download, share and all-day flags are always on,
     * while the deletable and sign-faceable flags follow FamilyManager.isFamilyHead() at the time
     * of the call.
     */
    @Override
    public MediaData parseToMediaData() {
        MediaData data = new MediaData();
        data.setId(id);
        // A ctime that DateUtils cannot parse yields null, and the create time is then left unset.
        Date date = DateUtils.parseDate(ctime);
        if (null != date) {
            data.setCreateTime(date.getTime());
        }
        data.setTitle(getShowTitle());
        // With media_type 2 the video is the source and the image its thumbnail, with item type 5;
        // every other value, 0 included, uses the image as source with type 4 and no thumbnail.
        if (MEDIA_TYPE_BOTH == media_type) {
            data.setSourceUrl(video);
            data.setThumbnailUrl(image);
            data.setType(5);
            data.setSignFaceable(FamilyManager.isFamilyHead());
        } else {
            data.setSourceUrl(image);
            data.setType(4);
            data.setSignFaceable(FamilyManager.isFamilyHead());
        }
        data.setUsername(username);
        // Size and duration are copied whatever media_type is.
        data.setSize(video_size);
        data.setDuration(time_span);
        data.setDownloadable(true);
        data.setShareable(true);
        data.setAllDayable(true);
        data.setDeletable(FamilyManager.isFamilyHead());
        data.setStoreType(3);
        data.setDataType(1);
        return data;
    }

    /**
     * Needs the cloud_visitor_record_type array to hold at least nine entries: index type-1 for
     * types 1 to 7, then index 7 for both media or 8 for image only. For example, type 3 with
     * media_type 1 gives entry 2 followed by entry 8. Returns an empty string when the lookup
     * gives null.
     */
    public String getShowTitle() {
        String[] types = ResourceUtil.getStringArray(R.array.cloud_visitor_record_type);
        if (types == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // An unknown type appends nothing, so the title can be just the media label, or empty when
        // media_type is 0.
        switch (this.type) {
            case CloudVisitorRecord.TYPE_MOTION_DETECT:
                builder.append(types[0]);
                break;
            case CloudVisitorRecord.TYPE_STAY_ALARM:
                builder.append(types[1]);
                break;
            case CloudVisitorRecord.TYPE_RING:
                builder.append(types[2]);
                break;
            case CloudVisitorRecord.TYPE_SCENE_CAPT:
                builder.append(types[3]);
                break;
            case CloudVisitorRecord.TYPE_MANUAL_CAPT:
                builder.append(types[4]);
                break;
            case CloudVisitorRecord.TYPE_BIO_ASSAY:
                builder.append(types[5]);
                break;
            case CloudVisitorRecord.TYPE_LEAVE_MSG:
                builder.append(types[6]);
                break;
        }

        if (this.media_type == MEDIA_TYPE_BOTH) {
            builder.append(types[7]);
        } else if (this.media_type == MEDIA_TYPE_IMAGE) {
            builder.append(types[8]);
        }

        return builder.toString();
    }

    public CloudVisitorRecord() {
    }

    /**
     * Reads fields in the same order and with the same types as writeToParcel; Parcel data carries
     * no field names, so any mismatch shifts every later field.
     */
    protected CloudVisitorRecord(Parcel in) {
        id = in.readString();
        type = in.readInt();
        msg = in.readString();
        username = in.readString();
        user_id = in.readInt();
        store_type = in.readInt();
        media_type = in.readInt();
        image = in.readString();
        video = in.readString();
        device_image = in.readString();
        device_video = in.readString();
        ctime = in.readString();
        cloud_store = in.readInt();
        device_store = in.readInt();
        time_span = in.readLong();
        video_size = in.readLong();
    }

    /**
     * A new field must be written at the matching position here and read there in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(msg);
        dest.writeString(username);
        dest.writeInt(user_id);
        dest.writeInt(store_type);
        dest.writeInt(media_type);
        dest.writeString(image);
        dest.writeString(video);
        dest.writeString(device_image);
        dest.writeString(device_video);
        dest.writeString(ctime);
        dest.writeInt(cloud_store);
        dest.writeInt(device_store);
        dest.writeLong(time_span);
        dest.writeLong(video_size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when it rebuilds records from a Parcel, for example
     * from Intent extras.
     */
    public static final Creator<CloudVisitorRecord> CREATOR = new Creator<CloudVisitorRecord>() {
        @Override
        public CloudVisitorRecord createFromParcel(Parcel in) {
            return new CloudVisitorRecord(in);
        }

        @Override
        public CloudVisitorRecord[] newArray(int size) {
            return new CloudVisitorRecord[size];
        }
    };

    /**
     * Equal only when both ids are non-null and match, so a record with a null id is not even
     * equal to itself; every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CloudVisitorRecord) {
            CloudVisitorRecord record = (CloudVisitorRecord) o;
            if (record.id != null && this.id != null && record.id.equals(this.id)) {
                return true;
            }
        }

        return false;
    }
}
