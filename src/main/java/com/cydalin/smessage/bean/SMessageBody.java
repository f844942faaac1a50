package com.cydalin.smessage.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The content of a message: title, text (with its format values), where tapping it goes (go) and
 * its origin.
 */
public class SMessageBody {

    /**
     * The text_format key that holds a recognised face's name. text_format keys are the
     * template's placeholders (the UI replaces each key by its value), and the face and visitor
     * texts name the person with "%username%".
     */
    public static final String FORMAT_FACE_NAME = "%username%";

    public Long id;

    @SerializedName("basic")
    public SMessageBasicInfo basicInfo = new SMessageBasicInfo();

    public String title;

    public String text;

    @SerializedName("text_format")
    public HashMap<String, Object> textFormat = new HashMap<>();

    public String go = "";

    public Integer sid;

    public Boolean box;

    public Long getId() {
        return id;
    }

    public SMessageBasicInfo getBasicInfo() {
        return basicInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public HashMap<String, Object> getTextFormat() {
        return textFormat;
    }

    public String getGo() {
        return go;
    }

    public Integer getSid() {
        return sid;
    }

    public Boolean getBox() {
        return box;
    }

    public SMessageBody createCopy() {
        SMessageBody copy = new SMessageBody();
        copy.id = id;
        copy.basicInfo = basicInfo == null ? null : basicInfo.createCopy();
        copy.title = title;
        copy.text = text;
        copy.textFormat = textFormat == null ? null : new HashMap<>(textFormat);
        copy.go = go;
        copy.sid = sid;
        copy.box = box;
        return copy;
    }

    @Override
    public String toString() {
        return "SMessageBody{id=" + id + ", basicInfo=" + basicInfo + ", title='" + title + "', text='" + text
                + "', go='" + go + "'}";
    }
}
