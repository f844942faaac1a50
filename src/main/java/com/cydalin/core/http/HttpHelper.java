/*
 * Builds Retrofit instances whose OkHttp clients are configured per API flavour, and holds the
 * process-wide state those clients read. buildRetrofit takes a base URL from buildBaseUrl and a
 * client from buildClient, which adds one interceptor by version: 4 signs the body with an MD5 of
 * key, secret, version and body; 5 sends the auth token; 2 appends configured query params. Each
 * interceptor sets User-Agent, logs, and passes its result code to checkUnauthorized, which calls
 * the registered listener on 401. init must run first, since appConfig and logger are dereferenced
 * without checks; token, user id and session key are read at request time.
 */
package com.cydalin.core.http;

import android.net.ParseException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.cydalin.common.util.Md5Util;
import com.cydalin.core.http.logger.HttpLogListener;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.core.http.model.BaseResponse;
import com.cydalin.spotmau.main.AppConfig;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;

import retrofit2.Retrofit;

public class HttpHelper {
    /**
     * Read at request time by buildSignedParams; held in an AtomicReference so a value set on one
     * thread is seen by OkHttp's worker threads.
     */
    public static final AtomicReference<String> sessionKey = new AtomicReference<>(null);
    /**
     * Sent as the _uid query parameter by the version 4 and 5 interceptors.
     */
    public static final AtomicReference<String> userId = new AtomicReference<>(null);
    /**
     * Sent in the Authorization header by AuthInterceptor; private, so only setAuthToken changes
     * it.
     */
    private static final AtomicReference<String> authToken = new AtomicReference<>(null);
    /**
     * Fallback charset for request bodies and the charset used to read response bodies in
     * SignatureInterceptor.
     */
    private static final Charset utf8Charset = Charset.forName("UTF-8");
    /**
     * Source of hosts, user agent and the signing key and secret; null until init.
     */
    private static AppConfig appConfig;
    private static HttpLogListener logger;
    /**
     * Optional; checkUnauthorized does nothing while it is null.
     */
    private static UnauthorizedListener unauthorizedListener;

    /**
     * Plain static assignment with no synchronization, so call it at startup before any client is
     * built or request sent.
     */
    public static void init(AppConfig config, HttpLogListener listener) {
        appConfig = config;
        logger = listener;
    }

    /**
     * When set, every API is reached at this base URL (scheme, host and port) instead of its
     * configured host, e.g. a server on this machine.
     */
    private static volatile String serverOverride;

    /**
     * Takes effect only for Retrofit instances built afterwards, since buildBaseUrl reads it at
     * build time; null restores the configured hosts.
     */
    public static void setServerOverride(String baseUrl) {
        serverOverride = baseUrl;
    }

    private static String buildBaseUrl(ApiConfig config) {
        // The override is returned as given, with no scheme added.
        if (serverOverride != null) {
            return serverOverride;
        }
        StringBuilder baseUrlBuilder = new StringBuilder();
        baseUrlBuilder.append(config.isHttps() ? "Https://" : "Http://");
        if (!TextUtils.isEmpty(config.getBaseUrl())) {
            baseUrlBuilder.append(config.getBaseUrl());
        } else if (config.getBaseUrlType() == 1) {
            baseUrlBuilder.append(appConfig.getOcsApiHost());
        } else if (config.getBaseUrlType() == 2) {
            baseUrlBuilder.append(appConfig.getUcHost());
        } else {
            baseUrlBuilder.append(appConfig.getApiHost());
        }
        return baseUrlBuilder.toString();
    }

    /**
     * Builds a fresh client on every call, so services created separately share no connection
     * pool.
     */
    private static OkHttpClient buildClient(ApiConfig config, int apiVer) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        Interceptor interceptor = null;
        // apiVer -1, used by createService, and any other unlisted value get no custom
        // interceptor.
        switch (apiVer) {
            case 4:
                interceptor = new SignatureInterceptor(config.getApiVersion());
                // Version 4 clients keep at most 5 idle connections, each evicted after 5 seconds
                // idle.
                clientBuilder.connectionPool(new ConnectionPool(5, 5, TimeUnit.SECONDS));
                break;
            case 5:
                interceptor = new AuthInterceptor(config);
                break;
            case 2:
                interceptor = new QueryParamInterceptor(config);
        }
        if (interceptor != null) {
            clientBuilder.addInterceptor(interceptor);
        }
        // Zero or negative timeouts leave OkHttp's defaults in place.
        if (config.getConnectTimeout() > 0) {
            clientBuilder.connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS);
        }
        if (config.getReadTimeout() > 0) {
            clientBuilder.readTimeout(config.getReadTimeout(), TimeUnit.SECONDS);
        }
        if (config.getWriteTimeout() > 0) {
            clientBuilder.writeTimeout(config.getWriteTimeout(), TimeUnit.SECONDS);
        }
        // Added after the custom interceptor, so it logs the rewritten request and sees the
        // response before that interceptor inspects it.
        if (config.isDebug()) {
            HttpLoggingInterceptor logInterceptor =
                    new HttpLoggingInterceptor(logger);
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(logInterceptor);
        }
        return clientBuilder.build();
    }

    public static Retrofit buildRetrofit(ApiConfig config, int apiVer) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(HttpHelper.buildClient(config, apiVer))
                .baseUrl(buildBaseUrl(config))
                .addConverterFactory(config.getConverterFactory());
        // Service interfaces with RxJava 2 return types need this adapter; others rely on
        // Retrofit's built-in ones.
        if (config.isRxJava()) {
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }

        return retrofitBuilder.build();
    }

    /**
     * Maps a failure to an int code: HTTP exceptions from either adapter take the code from
     * errorCodeFromResponse, connection failure gives 1002, socket timeout 1000, JSON or parse
     * errors 1007, anything else -1.
     */
    public static int toErrorCode(Throwable e) {
        if (e instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException) {
            return errorCodeFromResponse(((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) e).response());
        } else if (e instanceof retrofit2.HttpException) {
            return errorCodeFromResponse(((retrofit2.HttpException) e).response());
        } else if (e instanceof ConnectException) {
            return 1002;
        } else if (e instanceof SocketTimeoutException) {
            return 1000;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            return 1007;
        }
        return -1;
    }

    /**
     * Starts from the HTTP status and replaces it with the errorCode of a parsable error body;
     * reading the body consumes it, so it cannot be read again. On failure the status is kept,
     * e.g. a 500 with an HTML body returns 500.
     */
    private static int errorCodeFromResponse(retrofit2.Response<?> response) {
        int code = response.code();
        try {
            ResponseBody body = response.errorBody();
            if (body != null) {
                String errStr = body.string();
                BaseResponse baseResponse = parseResponse(errStr);
                if (baseResponse != null) {
                    code = baseResponse.errorCode;
                }
            }
        } catch (Exception e) {
            logger.logDebug("HttpHelper", e.toString());
        }
        return code;
    }

    /**
     * Returns null on malformed JSON and, per Gson, on empty input; parse exceptions are logged
     * rather than thrown.
     */
    public static BaseResponse parseResponse(String errStr) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(errStr, BaseResponse.class);
        } catch (Exception e2) {
            logger.logDebug("HttpHelper", "parse error body error:" + e2.toString());
        }
        return null;
    }

    public static String getUserAgent() {
        return appConfig.getUserAgent();
    }

    /**
     * Query parameters for version 4 requests: app_id, ver, lang, and vc, the signature from
     * computeSign over the exact body text sent.
     */
    public static Map<String, String> buildCommonParams(String version, String postStr) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("app_id", appConfig.getBuildSignKey());
        paramsMap.put("ver", version);
        paramsMap.put("lang", appConfig.getNetworkName());
        String sign = computeSign(appConfig.getBuildSignKey(),
                appConfig.getBuildSignSecret(), version, postStr);
        paramsMap.put("vc", sign);
        return paramsMap;
    }

    /**
     * vc here is the MD5 of sign key, session key, timestamp and sign secret joined; the timestamp
     * is not put in the map, and a null session key joins as the text null. Example: key k, no
     * session key, timestamp 100, secret s hashes knull100s.
     */
    public static Map<String, String> buildSignedParams(String version, long timeStamp) {
        Map<String, String> params = new HashMap<>();
        params.put("app_key", appConfig.getBuildSignKey());
        String sign = Md5Util.md5OfString(appConfig.getBuildSignKey() + getSessionKey() + timeStamp + appConfig.getBuildSignSecret());
        params.put("vc", sign);
        params.put("version", version);
        return params;
    }

    /**
     * Plain concatenation, e.g. key k, secret s, version 4 and body {} hash the string ks4{}.
     */
    public static String computeSign(String appKey, String secret, String ver, String postStr) {
        String preSign = appKey + secret + ver + postStr;
        return Md5Util.md5OfString(preSign);
    }

    /**
     * Only 401 reaches the listener; every other code is ignored.
     */
    private static void checkUnauthorized(int code) {
        if (HttpURLConnection.HTTP_UNAUTHORIZED == code) {
            onUnauthorized();
        }
    }

    /**
     * Replaces any previous listener; null turns notification off.
     */
    public static void setUnauthorizedListener(UnauthorizedListener listener) {
        unauthorizedListener = listener;
    }

    private static void onUnauthorized() {
        if (unauthorizedListener != null) {
            unauthorizedListener.onUnauthorized();
        }
    }

    public static void setAuthToken(String token) {
        HttpHelper.authToken.set(token);
    }

    public static void setUserId(String userId) {
        HttpHelper.userId.set(userId);
    }

    public static void setSessionKey(String sessionKey) {
        HttpHelper.sessionKey.set(sessionKey);
    }

    public static String getSessionKey() {
        return sessionKey.get();
    }

    public static String getUserId() {
        return userId.get();
    }

    public static String getAuthToken() {
        return HttpHelper.authToken.get();
    }

    /**
     * Version 4 interceptor: signs each request over its body, adds the common and _uid query
     * params, then reads the response body's status to get the result code.
     */
    private static class SignatureInterceptor implements Interceptor {
        /**
         * Sent as ver and mixed into the signature.
         */
        private String apiVersion;

        public SignatureInterceptor(String apiVersion) {
            this.apiVersion = apiVersion;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originRequest = chain.request();
            logger.logWithTag("HttpHelper", "start req V4:" + originRequest.url());
            Request.Builder requestBuilder = originRequest.newBuilder();
            requestBuilder.header("User-Agent", getUserAgent());

            HttpUrl.Builder paramsUrlBuilder = originRequest.url().newBuilder();
            // Body text signed when the request has none.
            String postStr = "{}";
            RequestBody postRequestBody = originRequest.body();
            // A contentLength of -1 (unknown length) also takes the else branch, so such a body is
            // replaced by {} and {} is what gets signed.
            if (postRequestBody != null && postRequestBody.contentLength() > 0) {
                Buffer buffer = new Buffer();
                postRequestBody.writeTo(buffer);
                Charset charset = utf8Charset;
                MediaType contentType = postRequestBody.contentType();
                if (contentType != null) {
                    // Uses the content type's declared charset if any, else UTF-8.
                    charset = contentType.charset(utf8Charset);
                }
                postStr = buffer.readString(charset);
            } else {
                // Any request without a known non-empty body, a GET included, is sent as a POST
                // with JSON body {}, so the server receives exactly the text that was signed.
                requestBuilder.post(RequestBody.create(MediaType.parse("application/json"), "{}"));
            }
            Map<String, String> params = HttpHelper.buildCommonParams(apiVersion, postStr);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramsUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            // With no user id set, the parameter is added without a value.
            paramsUrlBuilder.addQueryParameter("_uid", getUserId());
            requestBuilder.url(paramsUrlBuilder.build());
            Request newRequest = requestBuilder.build();
            try {
                Response response = chain.proceed(newRequest);
                int errorCode = response.code();
                String errorMsg = "";
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String errorBody = null;
                    try {
                        // read a copy so the body stays consumable downstream
                        BufferedSource source = responseBody.source();
                        // Buffers the entire response body in memory; reading a clone leaves the
                        // original buffer intact for Retrofit's converter.
                        source.request(Long.MAX_VALUE);
                        Buffer buffer = source.buffer();
                        errorBody = buffer.clone().readString(utf8Charset);
                        Gson gson = new Gson();
                        // If the body is not JSON, or is empty so Gson returns null, the catch
                        // logs it and the HTTP status stays the code.
                        ApiResponse apiResponse = gson.fromJson(errorBody, ApiResponse.class);
                        // The body status overrides the HTTP code, so a body status of 401
                        // triggers the listener even on HTTP 200, and an HTTP 401 with another
                        // body status does not.
                        errorCode = apiResponse.status;
                        errorMsg = apiResponse.msg;
                    } catch (Exception e) {
                        logger.logDebug("HttpHelper", "parse code error:" + e.toString() + "#data:" + errorBody);
                    }
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    logger.logWithTag("HttpHelper", "req V4 result:" + newRequest.url() + "#" + errorCode + "#" + errorMsg);
                } else {
                    logger.logWithTag("HttpHelper", "req V4 result:" + newRequest.url() + "#" + errorCode);
                }
                checkUnauthorized(errorCode);
                return response;
            } catch (Exception e) {
                // Computed only for the log line; the original exception is rethrown unchanged.
                int errCode = toErrorCode(e);
                logger.logWithTag("HttpHelper", "req V4 error:" + newRequest.url() + "#" + e + "#code:" + errCode);
                throw e;
            }
        }
    }

    /**
     * Version 5 interceptor: adds the auth header and _uid, and checks the HTTP status alone for
     * 401.
     */
    private static class AuthInterceptor implements Interceptor {
        private ApiConfig config;

        public AuthInterceptor(ApiConfig config) {
            this.config = config;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originRequest = chain.request();
            logger.logWithTag("HttpHelper", "start req V5:" + originRequest.url());
            Request.Builder requestBuilder = originRequest.newBuilder();
            requestBuilder.header("User-Agent", getUserAgent());
            // With no token set, the header value ends in the text null, since string
            // concatenation renders null that way.
            requestBuilder.header("Authorization", "Spotmau " + authToken.get());
            HttpUrl.Builder paramsUrlBuilder = originRequest.url().newBuilder();
            paramsUrlBuilder.addQueryParameter("_uid", getUserId());
            requestBuilder.url(paramsUrlBuilder.build());
            Request newRequest = requestBuilder.build();
            try {
                Response response = chain.proceed(newRequest);
                logger.logWithTag("HttpHelper", "req V5 result:" + newRequest.url() + "#" + response.code());
                checkUnauthorized(response.code());
                return response;
            } catch (Exception e) {
                int errCode = toErrorCode(e);
                logger.logDebug("HttpHelper", "req V5 error:" + newRequest.url() + "#" + e + "#code:" + errCode);
                throw e;
            }
        }
    }

    /**
     * Version 2 interceptor: appends the config's query params and checks the HTTP status for 401;
     * it adds no auth header or _uid.
     */
    private static class QueryParamInterceptor implements Interceptor {
        private ApiConfig config;

        public QueryParamInterceptor(ApiConfig config) {
            this.config = config;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originRequest = chain.request();
            logger.logWithTag("HttpHelper", "start req VF:" + originRequest.url());
            Request.Builder requestBuilder = originRequest.newBuilder();
            requestBuilder.header("User-Agent", getUserAgent());
            HttpUrl.Builder paramsUrlBuilder = originRequest.url().newBuilder();
            if (config.getQueryParams() != null) {
                // addQueryParameter appends, so a key already in the URL ends up twice rather than
                // replaced.
                for (Map.Entry<String, String> entry : config.getQueryParams().entrySet()) {
                    paramsUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            requestBuilder.url(paramsUrlBuilder.build());
            Request newRequest = requestBuilder.build();
            try {
                Response response = chain.proceed(newRequest);
                logger.logWithTag("HttpHelper", "req VF result:" + newRequest.url() + "#" + response.code());
                checkUnauthorized(response.code());
                return response;
            } catch (Exception e) {
                int errCode = toErrorCode(e);
                logger.logDebug("HttpHelper", "req VF error:" + newRequest.url() + "#" + e + "#code:" + errCode);
                throw e;
            }
        }
    }
}
