package com.cydalin.business.advert.bean;

import java.util.List;

/**
 * One advert or banner entry of get-recommend-ad. go says what a tap does: "activity" opens the
 * screen named by activity_android, "url" the in-app web page at url, anything else url in the
 * browser; an empty go does nothing. image is the banner picture, images the splash pictures.
 */
public class Banner {
    private int id;
    private String go;
    private String url;
    private String activity_android;
    private String image;
    private List<String> images;

    public int getId() {
        return id;
    }

    public String getGo() {
        return go;
    }

    public String getUrl() {
        return url;
    }

    public String getActivityAndroid() {
        return activity_android;
    }

    public String getImage() {
        return image;
    }

    public List<String> getImages() {
        return images;
    }

    @Override
    public String toString() {
        return "Banner{id=" + id + ", go='" + go + "', url='" + url + "', activity_android='"
                + activity_android + "', image='" + image + "', images=" + images + '}';
    }
}
