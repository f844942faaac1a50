/*
 * Plain holder for a titled explanation: a title, descriptive text and a drawable resource id, set
 * together in the constructor and each replaceable through its setter.
 */
package com.cydalin.ui.device.bean;

public class DeclareInfo {
    private String declareTitle;//标题
    private String declareText;//说明文字
    private int declareDrawableId;//说明图标

    /**
     * Arguments are title, text and drawable id, in that order; none of them is checked for null.
     */
    public DeclareInfo(String title, String text, int drawableId){
        this.declareTitle = title;
        this.declareText = text;
        this.declareDrawableId = drawableId;
    }

    public String getDeclareText() {
        return declareText;
    }

    public void setDeclareText(String declareText) {
        this.declareText = declareText;
    }

    public int getDeclareDrawableId() {
        return declareDrawableId;
    }

    public void setDeclareDrawableId(int declareDrawableId) {
        this.declareDrawableId = declareDrawableId;
    }

    public String getDeclareTitle() {
        return declareTitle;
    }

    public void setDeclareTitle(String declareTitle) {
        this.declareTitle = declareTitle;
    }
}
