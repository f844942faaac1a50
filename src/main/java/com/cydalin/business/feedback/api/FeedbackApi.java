/*
 * Retrofit endpoints for feedback, all sent as POST. Send and list carry request objects as the
 * body, while upload takes a ready-built RequestBody, which FeedbackServiceImpl fills with a
 * multipart form. Paths are resolved against the base URL of the ApiConfig the client was created
 * with.
 */
package com.cydalin.business.feedback.api;

import com.cydalin.business.feedback.model.FeedbackListRequest;
import com.cydalin.business.feedback.model.FeedbackMessage;
import com.cydalin.business.feedback.model.FeedbackSendResult;
import com.cydalin.business.feedback.model.FileUploadResult;
import com.cydalin.business.feedback.model.SendFeedbackRequest;
import com.cydalin.core.http.model.ApiResponse;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.POST;

public interface FeedbackApi {

    @POST("/v1/app/feedback/send/")
    Call<ApiResponse<FeedbackSendResult>> sendFeedback(@retrofit2.http.Body SendFeedbackRequest request);

    @POST("/v1/app/feedback/list/")
    Call<ApiResponse<List<FeedbackMessage>>> listFeedbacks(@retrofit2.http.Body FeedbackListRequest request);

    @POST("/file/upload_by_type/")
    Call<ApiResponse<FileUploadResult>> uploadFile(@retrofit2.http.Body RequestBody body);
}
