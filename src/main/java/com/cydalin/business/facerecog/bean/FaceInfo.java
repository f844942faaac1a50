/*
 * One entry of a user's face library as the server returns it, including its processing status.
 */
package com.cydalin.business.facerecog.bean;

public class FaceInfo {
    public static final int STATUS_ING = 0;         // 处理中
    public static final int STATUS_ALREADY = 1;     // 已完成
    public static final int STATUS_ERR = 2;         // 出错

    public String id;
    public String url;

    /**
     * Holds the server's value unchecked; compare it with the STATUS_ constants above.
     */
    public int status;

    @Override
    public String toString() {
        return "FaceInfo{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", status=" + status +
                '}';
    }
}
