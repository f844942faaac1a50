package com.cydalin.business.facerecog.bean;

/**
 * A stranger face of a home, as /v5/facerecog/stranger/home/{homeId} lists it. status is one of
 * FaceInfo's (0 processing, 1 done, 2 error). showCheckbox and checkboxStatus are the list's own
 * selection state, not sent by the server.
 */
public class FaceItem {
    private String face_id;
    private String image;
    private String name;
    private int status;
    private transient boolean showCheckbox;
    private transient boolean checkboxStatus;

    public String getFace_id() {
        return face_id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public boolean isCheckboxStatus() {
        return checkboxStatus;
    }

    public void setCheckboxStatus(boolean checkboxStatus) {
        this.checkboxStatus = checkboxStatus;
    }
}
