package com.cydalin.business.facerecog.bean;

/**
 * Reply to adding a face to the stranger library: the new face's id and its status.
 */
public class FaceInfo2 {
    private String face_id;
    private int status;

    public String getFace_id() {
        return face_id;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "FaceInfo2{face_id='" + face_id + "', status=" + status + '}';
    }
}
