/*
 * Carries what to share from the caller to the share handler. Each static factory sets type and
 * only the fields that type uses, leaving the rest null, so readers should choose fields by
 * getType. The Parcel constructor and writeToParcel move all seven fields in one fixed order,
 * which lets the object travel in an Intent. A field added to one of them must be added to the
 * other at the same position.
 */
package com.cydalin.spotmau.third.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What to share and how: type 0 web page, 1 image, 2 video, 3 text (BaseShareHandler dispatches
 * on it). Passed to the share dialog as a Parcelable.
 */
public class ShareParams implements Parcelable {
    public static final int TYPE_WEBPAGE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TEXT = 3;

    private int type;
    private String title;
    private String summary;
    private String imageUrl;
    private String targetUrl;
    private String imagePath;
    private String videoPath;

    /**
     * Leaves type at 0, which reads as TYPE_WEBPAGE, and every string null.
     */
    public ShareParams() {
    }

    public static ShareParams createWebPagerShareParams(String title, String summary, String imageUrl, String targetUrl) {
        ShareParams params = new ShareParams();
        params.type = TYPE_WEBPAGE;
        params.title = title;
        params.summary = summary;
        params.imageUrl = imageUrl;
        params.targetUrl = targetUrl;
        return params;
    }

    public static ShareParams createImageShareParams(String title, String summary, String imagePath) {
        ShareParams params = new ShareParams();
        params.type = TYPE_IMAGE;
        params.title = title;
        params.summary = summary;
        params.imagePath = imagePath;
        return params;
    }

    /**
     * The video share also keeps imagePath, unlike the text share, and it keeps no imageUrl,
     * unlike the web-page share.
     */
    public static ShareParams createVideoShareParams(String title, String summary, String videoPath, String imagePath) {
        ShareParams params = new ShareParams();
        params.type = TYPE_VIDEO;
        params.title = title;
        params.summary = summary;
        params.videoPath = videoPath;
        params.imagePath = imagePath;
        return params;
    }

    public static ShareParams createTextShareParams(String title, String summary) {
        ShareParams params = new ShareParams();
        params.type = TYPE_TEXT;
        params.title = title;
        params.summary = summary;
        return params;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    protected ShareParams(Parcel in) {
        // Reads the fields back in exactly the order writeToParcel wrote them; a Parcel has no
        // field names, so a mismatch silently shifts values into the wrong fields.
        type = in.readInt();
        title = in.readString();
        summary = in.readString();
        imageUrl = in.readString();
        targetUrl = in.readString();
        imagePath = in.readString();
        videoPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(imageUrl);
        dest.writeString(targetUrl);
        dest.writeString(imagePath);
        dest.writeString(videoPath);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR through reflection to rebuild the object
     * from a Parcel, so renaming it or making it non-static breaks unparceling.
     */
    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel in) {
            return new ShareParams(in);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };
}
