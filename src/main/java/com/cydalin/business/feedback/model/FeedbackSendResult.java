/*
 * Fields returned by the server after a feedback message is sent.
 */
package com.cydalin.business.feedback.model;

public class FeedbackSendResult {

    public int message_id;
    public String user_id;
    public String image_url;
    public String ctime;

}
