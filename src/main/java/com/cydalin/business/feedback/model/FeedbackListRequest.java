/*
 * JSON body for fetching feedback. The user token is read at construction, and newResPayload names
 * FeedbackListResponse as the matching response type.
 */
package com.cydalin.business.feedback.model;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.user.utils.TokenUtils;

public class FeedbackListRequest extends JsonRequest {

    public String app_id;
    public String user_token;

    public int message_id;
    public int step;

    public FeedbackListRequest() {
        user_token = TokenUtils.getUserToken();
    }

    @Override
    public JsonResult newResPayload() {
        return new FeedbackListResponse();
    }
}
