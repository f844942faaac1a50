/*
 * JSON body for sending feedback. The user token is read when it is constructed, and sendFeedback
 * sets the other fields.
 */
package com.cydalin.business.feedback.model;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.spotmau.user.utils.TokenUtils;

public class SendFeedbackRequest extends JsonRequest {

    public String app_id;
    public String user_token;

    public String content_type;
    public String content;
    public int message_id;

    public SendFeedbackRequest() {
        user_token = TokenUtils.getUserToken();
    }
}
