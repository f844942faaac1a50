/*
 * Wraps the visitor cloud endpoints as static asynchronous calls that report through a
 * ResultCallback: 200 with a result on success, otherwise a server status, an HTTP status, 1007
 * when the body is missing, or a code from HttpHelper.toErrorCode on transport failure.
 * Statistics, records and deletion go through the V4 service and unwrap an ApiResponse status.
 * Signed preview URLs go through the V5 service and come back as a bare list. A static per-path
 * cache holds signed URLs: getSignUrls reads it before asking the server, and requestSignUrls
 * fills it on each successful reply.
 */
package com.cydalin.business.visitor.cloud;

import com.cydalin.business.visitor.api.VisitorApi;
import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.DelRecordsReq;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordReq;
import com.cydalin.business.visitor.bean.SignCacheEntry;
import com.cydalin.business.visitor.bean.VisitorFileInfo;
import com.cydalin.business.visitor.bean.VisitorStat;
import com.cydalin.business.visitor.bean.VisitorStatReq;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitorCloudManager {
    /**
     * Maps a file path to its last signed URL and the time it was stored, shared by all callers.
     * Entries are only added or replaced here; expiry is judged by SignCacheEntry.isExpires when
     * read.
     */
    private static HashMap<String, SignCacheEntry> signCache = new HashMap<>();

    /**
     * Stamps the entry with the current wall-clock time so later reads can judge its age; a second
     * call for the same path replaces the earlier entry.
     */
    private static void cacheSign(String path, String sign) {
        SignCacheEntry entry = new SignCacheEntry();
        entry.setCreateTime(System.currentTimeMillis());
        entry.setPath(path);
        entry.setUrl(sign);
        signCache.put(path, entry);
    }

    /**
     * 获取统计数量
     */
    public static void getVisitorStat(VisitorStatReq req, ResultCallback<VisitorStat> callback) {

        // A new service proxy is built on every call, and success depends on the ApiResponse
        // status, not only the HTTP code.
        VisitorApi api = ApiServiceFactory.createServiceV4(VisitorApi.class, new ApiConfig.Builder().https(true).build());
        Call<ApiResponse<VisitorStat>> call = api.getVisitorStat(req);
        call.enqueue(new Callback<ApiResponse<VisitorStat>>() {
            @Override
            public void onResponse(Call<ApiResponse<VisitorStat>> call, Response<ApiResponse<VisitorStat>> rsp) {
                Logs.debug("VisitorCloudManager", rsp.toString());
                if (callback != null) {
                    ApiResponse<VisitorStat> response = rsp.body();
                    // Retrofit leaves body() null for a non-2xx HTTP reply, which lands in the
                    // else branch as 1007; a parsed body with status 500 reports 500.
                    if (response != null && response.status == 200) {
                        callback.onResultCallback(200, response.result);
                    } else {
                        int errorCode = response != null ? response.status : 1007;
                        Logs.debug("VisitorCloudManager", "stat on res error:" + errorCode);
                        callback.onResultCallback(errorCode, null);
                    }
                }
            }

            // Transport errors such as timeouts end here instead of in onResponse, and the
            // callback gets no result.
            @Override
            public void onFailure(Call<ApiResponse<VisitorStat>> call, Throwable t) {
                Logs.debug("VisitorCloudManager", "stat on fail error:" + HttpHelper.toErrorCode(t));
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                }
            }
        });
    }

    /**
     * 获取单个文件云存预览url
     */
    public static void getSignUrl(String fileName, ResultCallback<String> callback) {
        // Reuses the batch path with a one-element list, so the cache check and the request are
        // shared.
        List<String> files = new ArrayList<>();
        files.add(fileName);
        getSignUrls(files, new ResultCallback<HashMap<String, String>>() {
            @Override
            public void onResultCallback(int code, HashMap<String, String> result) {
                handleResult(code, result);
            }

            public void handleResult(int code, HashMap<String, String> pathUrl) {
                // A 200 reply that lacks this file still reports 200, with a null URL, because get
                // returns null for a missing key.
                boolean success = 200 == code && pathUrl != null;
                if (success) {
                    String sign = pathUrl.get(fileName);
                    if (callback != null) {
                        callback.onResultCallback(200, sign);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(code, null);
                    }
                }
            }
        });
    }

    /**
     * 批量处理云存文件获取预览url
     */
    public static void getSignUrls(List<String> files, ResultCallback<HashMap<String, String>> callback) {
        // A null or empty list never reaches the server and reports 1001.
        if (files == null || files.size() == 0) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        // All or nothing: if any file has no entry or an expired one, the loop stops and the whole
        // list is requested again. With [a, b] where only a is cached, the request asks for "a,b".
        boolean useCache = true;
        HashMap<String, String> cached = new HashMap<>();
        for (String file : files) {
            SignCacheEntry entry = signCache.get(file);
            if (entry == null || entry.isExpires()) {
                useCache = false;
                break;
            }
            cached.put(file, entry.getUrl());
        }
        if (useCache) {
            Logs.debug("VisitorCloudManager", "callback sign use cache:" + files);
            if (callback != null) {
                callback.onResultCallback(200, cached);
            }
        } else {
            // Joins the names with commas and no trailing comma: [a, b, c] becomes "a,b,c".
            StringBuilder path = new StringBuilder();
            for (int i = 0; i < files.size(); i++) {
                path.append(files.get(i));
                if (i != files.size() - 1) {
                    path.append(",");
                }
            }
            requestSignUrls(callback, path.toString());
        }
    }

    /**
     * Here success means HTTP 200 with a non-null list, because this reply has no ApiResponse
     * wrapper to carry a status.
     */
    private static void requestSignUrls(ResultCallback<HashMap<String, String>> callback, String path) {
        VisitorApi api = ApiServiceFactory.createServiceV5(VisitorApi.class, new ApiConfig.Builder().https(true).build());
        Call<List<VisitorFileInfo>> call = api.getSignUrl(path);
        call.enqueue(new Callback<List<VisitorFileInfo>>() {
            @Override
            public void onResponse(Call<List<VisitorFileInfo>> call, Response<List<VisitorFileInfo>> rsp) {
                List<VisitorFileInfo> results = rsp.body();
                if (results == null || rsp.code() != 200) {
                    Logs.debug("VisitorCloudManager", "sign on res error:" + rsp.code());
                    if (callback != null) {
                        callback.onResultCallback(rsp.code(), null);
                    }
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    // Every returned entry is both placed in the result map and cached. The map
                    // holds only what the server returned, so files it left out are absent, and a
                    // repeated filename keeps its last URL.
                    for (VisitorFileInfo info : results) {
                        map.put(info.filename, info.url);
                        cacheSign(info.filename, info.url);
                    }
                    if (callback != null) {
                        callback.onResultCallback(200, map);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<VisitorFileInfo>> call, Throwable t) {
                Logs.debug("VisitorCloudManager", "sign on fail error:" + HttpHelper.toErrorCode(t));
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                }
            }
        });
    }

    /**
     * 获取云存记录
     */
    public static void getVisitorRecords(GetCloudVisitorRecordReq req, ResultCallback<List<CloudVisitorRecord>> callback) {
        // With no callback nothing is reported, so no request is sent at all; getVisitorStat, by
        // contrast, still sends.
        if (callback == null) {
            return;
        }
        VisitorApi api = ApiServiceFactory.createServiceV4(VisitorApi.class, new ApiConfig.Builder().https(true).build());
        Call<ApiResponse<List<CloudVisitorRecord>>> call = api.getVisitorRecords(req);
        call.enqueue(new Callback<ApiResponse<List<CloudVisitorRecord>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<CloudVisitorRecord>>> call, Response<ApiResponse<List<CloudVisitorRecord>>> rsp) {
                ApiResponse<List<CloudVisitorRecord>> response = rsp.body();
                if (response != null && response.status == 200) {
                    callback.onResultCallback(200, response.result);
                } else {
                    int errorCode = response != null ? response.status : 1007;
                    Logs.debug("VisitorCloudManager", "records on res error:" + errorCode);
                    callback.onResultCallback(errorCode, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<CloudVisitorRecord>>> call, Throwable t) {
                Logs.debug("VisitorCloudManager", "records on fail error:" + HttpHelper.toErrorCode(t));
                callback.onResultCallback(HttpHelper.toErrorCode(t), null);
            }
        });
    }

    /**
     * 删除云存文件
     */
    public static void submitVisitorAction(DelRecordsReq req, ResultCallback<Boolean> callback) {
        if (callback == null) {
            return;
        }

        VisitorApi api = ApiServiceFactory.createServiceV4(VisitorApi.class, new ApiConfig.Builder().https(true).build());
        // The delete reply carries no data, so only the ApiResponse status is checked.
        Call<ApiResponse<Void>> call = api.deleteVisitorRecords(req);
        call.enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> rsp) {
                ApiResponse<Void> response = rsp.body();
                if (response != null && response.status == 200) {
                    // The Boolean mirrors the code: true only with 200, false with every error
                    // code, including transport failures.
                    callback.onResultCallback(200, true);
                } else {
                    int errorCode = response != null ? response.status : 1007;
                    Logs.debug("VisitorCloudManager", "on res error:" + errorCode);
                    callback.onResultCallback(errorCode, false);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                Logs.debug("VisitorCloudManager", "on fail error:" + HttpHelper.toErrorCode(t));
                callback.onResultCallback(HttpHelper.toErrorCode(t), false);
            }
        });
    }

}
