/*
 * Response type paired with FeedbackListRequest. It holds the message list, and toString prints
 * status, msg and result.
 */
package com.cydalin.business.feedback.model;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class FeedbackListResponse extends JsonResponse {

    public List<FeedbackMessage> result;

    @Override
    public String toString() {
        return "[status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
