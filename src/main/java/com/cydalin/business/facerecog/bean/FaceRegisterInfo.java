/*
 * Reply to registering a face, holding the new face's id and its status code.
 */
package com.cydalin.business.facerecog.bean;

public class FaceRegisterInfo {
    public String face_id;
    public int status;

    @Override
    public String toString() {
        return "FaceRegisterInfo{" +
                "face_id='" + face_id + '\'' +
                ", status=" + status +
                '}';
    }
}
