/*
 * Lists the kinds of recorded files, each with a numeric code and a broad media category (video,
 * image, local image or unknown). valueOf turns a code back into a kind, and getFileTypes supplies
 * the codes used as a file-type query parameter.
 */
package com.cydalin.spotmau.dev.ipc;

public enum IPCFileType {
    UNKNOWN(-1, MediaType.UNKNOWN),
    LocalCaptureImage(-2, MediaType.LocalImage),
    //常规录像
    NormalVideo(0x01, MediaType.Video),
    //告警录像
    AlarmVideo(0x02, MediaType.Video),
    //告警抓拍
    AlarmImage(0x03, MediaType.Image),
    //拍照
    CaptureImage(0x04, MediaType.Image),
    //录像
    CaptureVideo(0x05, MediaType.Video),
    //场景拍照
    SceneCaptureImage(0x06, MediaType.Image),
    //场景录像
    SceneCaptureVideo(0x07, MediaType.Video),
    //铃声录像
    RingVideo(0x08, MediaType.Video),
    //铃声抓拍
    RingImage(0x09, MediaType.Image),
    //PIR抓拍
    PirImage(0x0a, MediaType.Image),
    //PIR录像
    PirVideo(0x0b, MediaType.Video);

    public enum MediaType {
        UNKNOWN,
        Video,
        Image,
        LocalImage
    }

    public final int code;
    public final MediaType type;

    IPCFileType(int code, MediaType type) {
        this.code = code;
        this.type = type;
    }

    /**
     * Scans every constant in declaration order. Any code not listed, e.g. 0x0c, gives UNKNOWN.
     */
    public static IPCFileType valueOf(int code) {
        for (IPCFileType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * 查询的时候，用作查询文件类型的参数。
     * 所有有效的文件类型。
     */
    public static int[] getFileTypes() {
        // Returns a new array of codes 0x01 to 0x07. The ring and PIR kinds and the two negative
        // codes are not included.
        return new int[]{
                NormalVideo.code,
                AlarmVideo.code,
                AlarmImage.code,
                CaptureImage.code,
                CaptureVideo.code,
                SceneCaptureImage.code,
                SceneCaptureVideo.code
        };
    }

    /**
     * Produces text such as IPCFileType{code=4, type=Image} for CaptureImage.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("IPCFileType{");
        sb.append("code=").append(code);
        sb.append(", type=").append(type);
        sb.append('}');
        return sb.toString();
    }
}
