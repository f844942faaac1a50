/*
 * Holds the label text that a section row of the feedback list shows.
 */
package com.cydalin.ui.message.feedback.bean;

public class FeedbackSectionItem extends FeedbackItem {

    public String desc;
    public String createTime;
}
