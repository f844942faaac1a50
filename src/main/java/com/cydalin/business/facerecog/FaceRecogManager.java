/*
 * Wraps the face recognition web service in one shared object. Each public method builds a service
 * through ApiServiceFactory, enqueues one asynchronous call and reports a status code plus data to
 * the optional ResultCallback. The code is HTTP 200 on success, the HTTP status or a code from the
 * error body otherwise, and HttpHelper.toErrorCode for transport failures. Loaded user faces,
 * stranger categories and stranger home faces are copied into in-memory lists, which later reads
 * return directly. Calls are not ordered against each other, so a cache holds whichever non-empty
 * response arrived last.
 */
package com.cydalin.business.facerecog;

import com.cydalin.business.facerecog.api.FaceRecogApi;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.business.facerecog.bean.FaceImageRequest;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.business.facerecog.bean.FaceInfo2;
import com.cydalin.business.facerecog.bean.FaceItem;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.business.facerecog.bean.StrangerFaceRequest;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.BaseResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaceRecogManager {

    /**
     * Null until the first non-empty response. getUserFaces empties it at the start of each
     * request, so getCachedUserFaces returns an empty list while a reload is in flight, and the
     * list stays empty if the reload fails or returns no faces.
     */
    private List<FaceInfo> userFaces = null;  // 缓存用户人脸数据
    /**
     * Filled by loadCategories. Unlike userFaces it is not cleared before a request, so a failed
     * or empty response leaves the previous categories in place.
     */
    private List<FaceCategoryInfo> categories;
    /**
     * Filled by getStrangerHomeFaces under the same rule as categories: it is replaced only on a
     * non-empty result, whatever day or scope was asked for.
     */
    private List<FaceItem> strangerFaces;

    /**
     * Private, so the only instance is the one built by SingletonHolder.
     */
    private FaceRecogManager() {
    }

    /**
     * The holder class is initialized, and the instance built, on the first call here.
     */
    public static FaceRecogManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Fetches the faces registered for userId. The callback receives the raw body with HTTP 200,
     * which may be null or empty, and null with any other status.
     */
    public void getUserFaces(int userId, final ResultCallback<List<FaceInfo>> callback) {
        if (userFaces != null) {
            userFaces.clear();
        }

        // createServiceV5 is called afresh for every request, with an ApiConfig that enables
        // HTTPS.
        ApiServiceFactory.createServiceV5(FaceRecogApi.class,
                new ApiConfig.Builder().https(true).build())
                .getUserFaces(userId)
                .enqueue(new Callback<List<FaceInfo>>() {
                    @Override
                    public void onResponse(Call<List<FaceInfo>> call, Response<List<FaceInfo>> response) {
                        if (HttpURLConnection.HTTP_OK == response.code()) {
                            List<FaceInfo> faceInfos = response.body();
                            if (faceInfos != null && !faceInfos.isEmpty()) {
                                // The existing list is refilled rather than replaced, so a
                                // reference taken earlier from getCachedUserFaces sees the new
                                // contents.
                                if (userFaces == null) {
                                    userFaces = new ArrayList<>();
                                } else {
                                    userFaces.clear();
                                }
                                userFaces.addAll(faceInfos);
                            }
                            // The callback gets HTTP 200 even when the body is null or empty, so
                            // success can arrive with no faces.
                            if (callback != null) {
                                callback.onResultCallback(HttpURLConnection.HTTP_OK, faceInfos);
                            }
                        } else if (callback != null) {
                            callback.onResultCallback(response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<FaceInfo>> call, Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    /**
     * Uploads one face image for userId, wrapped in a FaceImageRequest body. On success the
     * callback gets the parsed FaceRegisterInfo.
     */
    public void registerFace(int userId, String image, final ResultCallback<FaceRegisterInfo> callback) {
        FaceImageRequest faceImage = new FaceImageRequest(image);
        ApiServiceFactory.createServiceV5(FaceRecogApi.class,
                new ApiConfig.Builder().https(true).build())
                .registerFace(userId, faceImage)
                .enqueue(new Callback<FaceRegisterInfo>() {
                    @Override
                    public void onResponse(Call<FaceRegisterInfo> call, Response<FaceRegisterInfo> response) {
                        if (HttpURLConnection.HTTP_OK == response.code()) {
                            FaceRegisterInfo info = response.body();
                            if (callback != null) {
                                callback.onResultCallback(HttpURLConnection.HTTP_OK, info);
                            }
                        } else {
                            // Starts from the HTTP status and replaces it with errorCode from the
                            // JSON error body when HttpHelper.parseResponse returns an object. If
                            // reading the body throws IOException, the status code is kept and the
                            // error is only logged.
                            int errorCode = response.code();
                            try {
                                BaseResponse resobj = HttpHelper.parseResponse(response.errorBody().string());
                                if (resobj != null) {
                                    errorCode = resobj.errorCode;
                                }
                            } catch (IOException io_ex) {
                                Logs.error("FaceDetectManager", io_ex.toString());
                            }
                            if (callback != null) {
                                callback.onResultCallback(errorCode, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FaceRegisterInfo> call, Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    /**
     * Deletes several faces in one request by joining their ids with commas, e.g. ["f1", "f2",
     * "f3"] becomes "f1,f2,f3".
     */
    public void deleteUserFaces(int userId, List<String> faceIds, final ResultCallback<FaceRegisterInfo> callback) {
        if (faceIds != null && !faceIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < faceIds.size(); i++) {
                // A separator goes before every id except the first, so there is no leading or
                // trailing comma.
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(faceIds.get(i));
            }
            ApiServiceFactory.createServiceV5(FaceRecogApi.class,
                    new ApiConfig.Builder().https(true).build())
                    .deleteUserFaces(userId, sb.toString())
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Any HTTP status, not only 200, is passed through as the result code,
                            // so callers must check it for success.
                            if (callback != null) {
                                callback.onResultCallback(response.code(), null);
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            if (callback != null) {
                                callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                            }
                        }
                    });
        } else {
            // A null or empty id list makes no request and reports code 1001 at once.
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
        }
    }

    /**
     * Returns the cached list object itself, not a copy. It is null before any non-empty load, and
     * getUserFaces may clear or refill it later.
     */
    public List<FaceInfo> getCachedUserFaces() {
        return userFaces;
    }

    /**
     * Returns the cached category list as it stands; it is null until loadCategories has received
     * a non-empty list.
     */
    public List<FaceCategoryInfo> getCategories() {
        return categories;
    }

    /**
     * Loads the stranger face categories. When the list is non-empty it replaces the cached
     * categories in place before calling back.
     */
    public void loadCategories(final ResultCallback<List<FaceCategoryInfo>> callback) {
        ApiServiceFactory.createServiceV5(FaceRecogApi.class, new ApiConfig.Builder().https(true).build())
                .getStrangerCategories()
                .enqueue(new Callback<List<FaceCategoryInfo>>() {
                    @Override
                    public void onResponse(Call<List<FaceCategoryInfo>> call, Response<List<FaceCategoryInfo>> response) {
                        if (HttpURLConnection.HTTP_OK == response.code()) {
                            List<FaceCategoryInfo> categoryInfo = response.body();
                            if (categoryInfo != null && !categoryInfo.isEmpty()) {
                                if (categories == null) {
                                    categories = new ArrayList<>();
                                } else {
                                    categories.clear();
                                }
                                categories.addAll(categoryInfo);
                            }
                            if (callback != null) {
                                callback.onResultCallback(HttpURLConnection.HTTP_OK, categoryInfo);
                            }
                        } else if (callback != null) {
                            callback.onResultCallback(response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<FaceCategoryInfo>> call, Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    /**
     * Queries stranger faces, passing scope before day to the API method, and caches a non-empty
     * result in strangerFaces.
     */
    public void getStrangerHomeFaces(int day, String scope, final ResultCallback<List<FaceItem>> callback) {
        ApiServiceFactory.createServiceV5(FaceRecogApi.class, new ApiConfig.Builder().https(true).build())
        .getStrangerHomeFaces(scope, day)
        .enqueue(new Callback<List<FaceItem>>() {
            @Override
            public void onResponse(Call<List<FaceItem>> call, Response<List<FaceItem>> response) {
                if (HttpURLConnection.HTTP_OK == response.code()) {
                    List<FaceItem> faceItems = response.body();
                    if (faceItems != null && !faceItems.isEmpty()) {
                        if (strangerFaces == null) {
                            strangerFaces = new ArrayList<>();
                        } else {
                            strangerFaces.clear();
                        }
                        strangerFaces.addAll(faceItems);
                    }
                    if (callback != null) {
                        callback.onResultCallback(HttpURLConnection.HTTP_OK, faceItems);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<List<FaceItem>> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                }
            }
        });
    }

    /**
     * Deletes one stranger face, passing homeId first and id second to the API. The callback gets
     * the raw HTTP status with null data.
     */
    public void deleteStrangerFace(final String id, String homeId, final ResultCallback<String> callback) {
        ApiServiceFactory.createServiceV5(FaceRecogApi.class, new ApiConfig.Builder().https(true).build())
        .deleteStrangerFace(homeId, id)
        .enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(callback != null) {
                    callback.onResultCallback(response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                }
            }
        });
    }

    /**
     * Uses the same comma joining and 1001 shortcut as deleteUserFaces, with id as the first API
     * argument.
     */
    public void deleteStrangerFaces(final String id, List<String> faceIds, final ResultCallback<String> callback) {
        if (faceIds != null && !faceIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < faceIds.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(faceIds.get(i));
            }
            ApiServiceFactory.createServiceV5(FaceRecogApi.class, new ApiConfig.Builder().https(true).build())
                    .deleteStrangerFaces(id, sb.toString())
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if(callback != null) {
                                callback.onResultCallback(response.code(), null);
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            if (callback != null) {
                                callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
        }

    }

    /**
     * Builds a StrangerFaceRequest from the category, name and image id and posts it under id. On
     * success the callback receives only the face id from the FaceInfo2 body, or null if the body
     * is null.
     */
    public void addStrangerFace(long categoryId, String name, String imageId, String id, final ResultCallback<String> callback) {
        StrangerFaceRequest face = new StrangerFaceRequest();
        face.category_id = categoryId;
        face.name = name;
        face.image = imageId;
        ApiServiceFactory.createServiceV5(FaceRecogApi.class, new ApiConfig.Builder().https(true).build())
                .addStrangerFace(id, face)
                .enqueue(new Callback<FaceInfo2>() {
                    @Override
                    public void onResponse(Call<FaceInfo2> call, Response<FaceInfo2> response) {
                        if(HttpURLConnection.HTTP_OK == response.code()) {
                            if (callback != null) {
                                FaceInfo2 info = response.body();
                                callback.onResultCallback(HttpURLConnection.HTTP_OK, info != null? info.getFace_id() : null);
                            }
                        } else {
                            // Error handling mirrors registerFace: the error body's errorCode wins
                            // over the HTTP status when it can be parsed.
                            int errorCode = response.code();
                            try {
                                BaseResponse resobj = HttpHelper.parseResponse(response.errorBody().string());
                                if (resobj != null) {
                                    errorCode = resobj.errorCode;
                                }
                            } catch (IOException io_ex) {
                                Logs.error("FaceDetectManager", io_ex.toString());
                            }
                            if (callback != null) {
                                callback.onResultCallback(errorCode, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FaceInfo2> call, Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    /**
     * Holder idiom: the JVM initializes this nested class only when getInstance first reads
     * INSTANCE, so the manager is created lazily and once.
     */
    private static class SingletonHolder {
        public final static FaceRecogManager INSTANCE = new FaceRecogManager();
    }
}
