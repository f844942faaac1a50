/*
 * Implements the feedback service. Sending messages, listing them and uploading files go to the
 * server through Retrofit calls. The last-message summary and time are read from the local cache
 * in FeedbackController under the encoded user id. Each network method builds a fresh API client
 * per call and reports through ResultCallback: 200 with the result on success, otherwise an error
 * code with null. Results arrive asynchronously because every call is enqueued.
 */
package com.cydalin.business.feedback;

import android.text.TextUtils;

import com.cydalin.business.feedback.api.FeedbackApi;
import com.cydalin.business.feedback.controller.FeedbackController;
import com.cydalin.business.media.MediaUtils;
import com.cydalin.business.feedback.model.FeedbackListRequest;
import com.cydalin.business.feedback.model.FeedbackMessage;
import com.cydalin.business.feedback.model.FeedbackSendResult;
import com.cydalin.business.feedback.model.FileUploadResult;
import com.cydalin.business.feedback.model.SendFeedbackRequest;
import com.cydalin.business.h.deeplink.DeepLinkParser;
import com.cydalin.business.push.deeplink.bean.DeepLinkParseResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.Md5Util;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.main.AppConfig;
import com.cydalin.spotmau.main.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackServiceImpl implements FeedbackService {

    @Override
    public void sendFeedback(int message_id, String content_type, String content, final ResultCallback<FeedbackSendResult> callback) {
        SendFeedbackRequest request = new SendFeedbackRequest();
        request.app_id = AppContext.getInstance().getAppConfig().getAppId();
        request.content = content;
        request.content_type = content_type;
        // For a new conversation (-1) the field is not set, so it keeps its int default of 0; any
        // other value is sent as the id of the existing conversation.
        if (-1 != message_id)
            request.message_id = message_id;

        // A new service is created on every call, over HTTPS with the ocsApi settings.
        FeedbackApi api = ApiServiceFactory.createServiceV4(FeedbackApi.class,
                new ApiConfig.Builder().https(true).ocsApi().build());
        api.sendFeedback(request).enqueue(new Callback<ApiResponse<FeedbackSendResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<FeedbackSendResult>> call, Response<ApiResponse<FeedbackSendResult>> response) {
                ApiResponse<FeedbackSendResult> apiResponse = response.body();
                // A missing body counts as failure, and so does a body status other than 200. The
                // body status is passed on when there is a body, otherwise the HTTP response code.
                if (apiResponse == null || 200 != apiResponse.status) {
                    if (callback != null)
                        callback.onResultCallback(apiResponse != null ? apiResponse.status : response.code(), null);
                    return;
                }

                FeedbackSendResult result = apiResponse.result;
                if (callback != null)
                    callback.onResultCallback(200, result);
            }

            @Override
            public void onFailure(Call<ApiResponse<FeedbackSendResult>> call, Throwable throwable) {
                // Transport failures are turned into a code by HttpHelper.toErrorCode, and the
                // result is always null here.
                if (callback != null)
                    callback.onResultCallback(HttpHelper.toErrorCode(throwable), null);
            }
        });
    }

    @Override
    public void fetchFeedbackList(int message_id, int step, final ResultCallback<List<FeedbackMessage>> callback) {
        FeedbackListRequest request = new FeedbackListRequest();
        request.message_id = message_id;
        request.step = step;
        request.app_id = AppContext.getInstance().getAppConfig().getAppId();

        FeedbackApi api = ApiServiceFactory.createServiceV4(FeedbackApi.class,
                new ApiConfig.Builder().https(true).ocsApi().build());
        // Uses the same success rule as sendFeedback: a body with status 200 gives the list;
        // otherwise the body status, or the HTTP code when there is no body, is passed with null.
        api.listFeedbacks(request).enqueue(new Callback<ApiResponse<List<FeedbackMessage>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FeedbackMessage>>> call, Response<ApiResponse<List<FeedbackMessage>>> response) {
                ApiResponse<List<FeedbackMessage>> apiResponse = response.body();
                if (apiResponse == null || 200 != apiResponse.status) {
                    if (callback != null)
                        callback.onResultCallback(apiResponse != null ? apiResponse.status : response.code(), null);
                    return;
                }

                List<FeedbackMessage> result = apiResponse.result;
                if (callback != null)
                    callback.onResultCallback(200, result);
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FeedbackMessage>>> call, Throwable throwable) {
                if (callback != null)
                    callback.onResultCallback(HttpHelper.toErrorCode(throwable), null);
            }
        });
    }

    @Override
    public String getLastMessageSummary() {
        // The cache is keyed by the encoded user id, and the newest entry is the one with the
        // highest message_id.
        FeedbackMessage latestMessage = FeedbackController.getLatestReply(MediaUtils.getEncodedUserId());
        if (latestMessage == null) {
            // With no cached message a fixed greeting is shown, and unknown content types fall
            // back to the same greeting.
            return "您好，客服小秘书为您服务！";
        } else {
            if ("video".equals(latestMessage.content_type)) {
                return "[视频]";
            } else if ("image".equals(latestMessage.content_type)) {
                return "[图片]";
            } else if ("text".equals(latestMessage.content_type)) {
                if (!TextUtils.isEmpty(latestMessage.content)) {
                    // Turns each two-character sequence of a backslash followed by n into a real
                    // line break, so a stored a\nb becomes two lines, a and b.
                    String text = latestMessage.content.replace("\\n", "\n");
                    DeepLinkParser parser = new DeepLinkParser();
                    // If the parser recognises the text, its final string is shown; otherwise the
                    // text itself is shown.
                    DeepLinkParseResult result = parser.parse(text);
                    if (result != null)
                        return result.getFinalString();
                    else
                        return text;
                } else {
                    return "";
                }
            } else if ("score_req".equals(latestMessage.content_type)) {
                // An empty score_req is a pending rating request, while any content means the
                // rating was given.
                if (TextUtils.isEmpty(latestMessage.content)) {
                    return "请对我们的服务进行评价";
                } else {
                    return "[服务评价] 已评分！";
                }
            } else {
                return "您好，客服小秘书为您服务！";
            }
        }
    }

    @Override
    public long getLastMessageTime() {
        FeedbackMessage latestMessage = FeedbackController.getLatestReply(MediaUtils.getEncodedUserId());
        if (latestMessage == null) {
            return 0;
        } else {
            // ctime is parsed by DateUtils and returned as epoch milliseconds through
            // Date.getTime.
            return DateUtils.parseDate(latestMessage.ctime).getTime();
        }
    }

    /**
     * Signs the upload. access_key is the build sign key, and vc is the MD5 of the key, the file
     * name, "service" and the secret joined in that order, so for photo.jpg the hashed text is the
     * key, then photo.jpg, then service, then the secret. The "service" text matches the type form
     * field sent with the file.
     */
    private Map<String, String> buildQueryParams(String fileName) {
        AppConfig config = AppContext.getInstance().getAppConfig();
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("access_key", config.getBuildSignKey());
        queryParams.put("vc", Md5Util.md5OfString(config.getBuildSignKey() + fileName + "service" + config.getBuildSignSecret()));
        return queryParams;
    }

    @Override
    public void uploadFile(String filePath, final ResultCallback<String> callback) {
        File file = new File(filePath);
        if (!file.exists()) {
            // A missing local file is reported at once with code 1009, and no request is made.
            callback.onResultCallback(1009, null); // local file not exist
            return;
        }

        // Uploads go to the static host with API version 1.0.0, a write timeout of 30 and the
        // signed query parameters, using the V2 service factory rather than V4.
        ApiConfig config = new ApiConfig.Builder().baseUrl(AppContext.getInstance().getAppConfig().getStaticHost())
                .queryParams(buildQueryParams(file.getName())).apiVersion("1.0.0").writeTimeout(30L).build();

        // Builds a multipart form with a type field of service and a file part named after the
        // file, sent as multipart/octet-stream.
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        requestBody.addFormDataPart("type", "service");
        requestBody.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/octet-stream"), file));

        FeedbackApi feedbackApi = ApiServiceFactory.createServiceV2(FeedbackApi.class, config);
        feedbackApi.uploadFile(requestBody.build()).enqueue(new Callback<ApiResponse<FileUploadResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<FileUploadResult>> call, Response<ApiResponse<FileUploadResult>> response) {
                ApiResponse<FileUploadResult> apiResponse = response.body();
                if (apiResponse == null || 200 != apiResponse.status) {
                    if (callback != null)
                        callback.onResultCallback(apiResponse != null ? apiResponse.status : -1, null);
                    return;
                }

                FileUploadResult result = apiResponse.result;
                // Only the access path is passed on; check_sum and file_size are not returned.
                if (callback != null)
                    callback.onResultCallback(200, result.access_path);
            }

            @Override
            public void onFailure(Call<ApiResponse<FileUploadResult>> call, Throwable throwable) {
                if (callback != null)
                    callback.onResultCallback(HttpHelper.toErrorCode(throwable), null);
            }
        });
    }
}
